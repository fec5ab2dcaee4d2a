/*
 * Room database holding the single userData table, which it hands out through one lazily made
 * UserDataDao.
 */
package localStorage;

import androidx.room.Database;
import androidx.room.RoomDatabase;

/**
 * The app's local database: the logged-in user.
 */
@Database(entities = Local_UserData.class, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    private UserDataDao userDataDao;

    /**
     * Synchronized, so concurrent first calls still share one UserDataDao built on this database.
     */
    public synchronized UserDataDao userDataDao() {
        if (userDataDao == null) {
            userDataDao = new UserDataDao(this);
        }
        return userDataDao;
    }
}
