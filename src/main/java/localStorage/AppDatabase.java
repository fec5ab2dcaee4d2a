package localStorage;

import android.database.sqlite.SQLiteDatabase;

import persistence.BaseDatabase;

/**
 * The app's local database: the logged-in user.
 */
public class AppDatabase extends BaseDatabase {
    private UserDataDao userDataDao;

    @Override
    protected int version() {
        return 1;
    }

    @Override
    protected void createTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `userData` (`id` INTEGER PRIMARY KEY NOT NULL, `firstName` TEXT,"
                + " `lastName` TEXT, `fullName` TEXT, `phoneNumber` TEXT, `nationalCode` TEXT, `birthdate` TEXT,"
                + " `verificationStatus` INTEGER, `fingerPrint_status` INTEGER)");
    }

    public synchronized UserDataDao userDataDao() {
        if (userDataDao == null) {
            userDataDao = new UserDataDao(this);
        }
        return userDataDao;
    }
}
