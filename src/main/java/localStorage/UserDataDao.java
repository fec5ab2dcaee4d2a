/*
 * Maps userData rows to Local_UserData objects and back by column name. Reads go through a query
 * cursor and inserts through the writable database. Updates and deletes are passed to
 * UserDataWriter with an operation number, and its count is returned.
 */
package localStorage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import userdata.UserDataWriter;

/**
 * Reads and writes the userData table.
 */
public final class UserDataDao {
    private final AppDatabase database;

    UserDataDao(AppDatabase database) {
        this.database = database;
    }

    /**
     * Builds a new list with one object per row; an empty table gives an empty list. Columns are
     * looked up by name, so a missing column throws IllegalArgumentException.
     */
    public List<Local_UserData> getAll() {
        List<Local_UserData> users = new ArrayList<>();
        // The try-with-resources closes the cursor even when a column lookup throws.
        try (Cursor c = database.query("SELECT * FROM `userData`", null)) {
            while (c.moveToNext()) {
                Local_UserData user = new Local_UserData();
                user.id = c.getInt(c.getColumnIndexOrThrow("id"));
                user.firstName = c.getString(c.getColumnIndexOrThrow("firstName"));
                user.lastName = c.getString(c.getColumnIndexOrThrow("lastName"));
                user.fullName = c.getString(c.getColumnIndexOrThrow("fullName"));
                user.phoneNumber = c.getString(c.getColumnIndexOrThrow("phoneNumber"));
                user.nationalCode = c.getString(c.getColumnIndexOrThrow("nationalCode"));
                user.birthdate = c.getString(c.getColumnIndexOrThrow("birthdate"));
                int status = c.getColumnIndexOrThrow("verificationStatus");
                // Checked with isNull first so a stored null stays null rather than being read as
                // a number.
                user.verificationStatus = c.isNull(status) ? null : c.getInt(status);
                int fingerPrint = c.getColumnIndexOrThrow("fingerPrint_status");
                // The flag is stored as an integer; any nonzero value reads as true and 0 as
                // false.
                user.fingerPrintStatus = c.isNull(fingerPrint) ? null : c.getInt(fingerPrint) != 0;
                users.add(user);
            }
        }
        return users;
    }

    /** Stores user, in place of any row with its id. */
    public void insert(Local_UserData user) {
        ContentValues values = new ContentValues();
        values.put("id", user.id);
        values.put("firstName", user.firstName);
        values.put("lastName", user.lastName);
        values.put("fullName", user.fullName);
        values.put("phoneNumber", user.phoneNumber);
        values.put("nationalCode", user.nationalCode);
        values.put("birthdate", user.birthdate);
        values.put("verificationStatus", user.verificationStatus);
        values.put("fingerPrint_status", user.fingerPrintStatus);
        // CONFLICT_REPLACE makes a row with an existing id overwrite that row; the returned row id
        // is discarded.
        database.getOpenHelper().getWritableDatabase().insert("userData", SQLiteDatabase.CONFLICT_REPLACE, values);
    }

    public int update(Local_UserData user) {
        // Operation 1 here and 0 in delete select what UserDataWriter does; its int result is
        // returned unchanged.
        return new UserDataWriter(database, 1).handle(user);
    }

    public int delete(Local_UserData user) {
        return new UserDataWriter(database, 0).handle(user);
    }
}
