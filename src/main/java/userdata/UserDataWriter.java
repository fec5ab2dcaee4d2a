/*
 * Room adapter that deletes or updates one Local_UserData row in the userData table, with the
 * choice fixed by operation at construction. createQuery supplies the SQL and bind fills its
 * placeholders from the entity, so both follow the same operation value.
 */
package userdata;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import localStorage.Local_UserData;

public final class UserDataWriter extends EntityDeletionOrUpdateAdapter<Local_UserData> {
    // 0 deletes the row, any other value updates it
    public final int operation;

    @Override
    public final String createQuery() {
        if (this.operation == 0) {
            return "DELETE FROM `userData` WHERE `id` = ?";
        } else {
            // Ten placeholders: the nine columns plus the id in WHERE. The same id is bound first
            // and last, so the row keeps its key. OR ABORT stops the statement on a constraint
            // violation.
            return "UPDATE OR ABORT `userData` SET `id` = ?,`firstName` = ?,`lastName` = ?,`fullName` = ?,`phoneNumber` = ?,`nationalCode` = ?,`birthdate` = ?,`verificationStatus` = ?,`fingerPrint_status` = ? WHERE `id` = ?";
        }
    }

    public UserDataWriter(RoomDatabase __db, int operation) {
        super(__db);
        this.operation = operation;
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, Local_UserData value) {
        // Both branches call bindUserData, which does the branching by operation itself.
        if (this.operation == 0) {
            bindUserData(statement, value);
        } else {
            bindUserData(statement, value);
        }
    }

    public final void bindUserData(SupportSQLiteStatement statement, Local_UserData _data) {
        if (this.operation == 0) {
            // The delete statement has a single placeholder, the row id.
            statement.bindLong(1, _data.id);
        } else {
            statement.bindLong(1, _data.id);
            if (_data.firstName == null) {
                statement.bindNull(2);
            } else {
                statement.bindString(2, _data.firstName);
            }

            if (_data.lastName == null) {
                statement.bindNull(3);
            } else {
                statement.bindString(3, _data.lastName);
            }

            if (_data.fullName == null) {
                statement.bindNull(4);
            } else {
                statement.bindString(4, _data.fullName);
            }

            if (_data.phoneNumber == null) {
                statement.bindNull(5);
            } else {
                statement.bindString(5, _data.phoneNumber);
            }

            if (_data.nationalCode == null) {
                statement.bindNull(6);
            } else {
                statement.bindString(6, _data.nationalCode);
            }

            if (_data.birthdate == null) {
                statement.bindNull(7);
            } else {
                statement.bindString(7, _data.birthdate);
            }

            // A missing verificationStatus is stored as NULL rather than a number.
            if (_data.verificationStatus == null) {
                statement.bindNull(8);
            } else {
                statement.bindLong(8, _data.verificationStatus);
            }

            // SQLite has no boolean type, so the flag is stored as 1 for true, 0 for false and
            // NULL when unset.
            final Integer _tmp;
            if (_data.fingerPrintStatus == null) {
                _tmp = null;
            } else {
                _tmp = _data.fingerPrintStatus ? 1 : 0;
            }
            if (_tmp == null) {
                statement.bindNull(9);
            } else {
                statement.bindLong(9, _tmp);
            }
            statement.bindLong(10, _data.id);
        }
    }
}
