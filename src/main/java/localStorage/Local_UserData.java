/*
 * Row type of the userData table, keyed by id, which UserDataDao fills from and writes to columns
 * named like its fields.
 */
package localStorage;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * The logged-in user, a row of the userData table.
 */
@Entity(tableName = "userData")
public class Local_UserData {
    @PrimaryKey
    public int id;
    public String firstName;
    public String lastName;
    public String fullName;
    public String phoneNumber;
    public String nationalCode;
    public String birthdate;
    /** 1 once the identity is verified. */
    public Integer verificationStatus;
    /**
     * The column name differs from the field name, and UserDataDao reads and writes it by this
     * column name.
     */
    @ColumnInfo(name = "fingerPrint_status")
    public Boolean fingerPrintStatus;
}
