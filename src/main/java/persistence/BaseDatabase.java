package persistence;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * A SQLite database made by a {@link DatabaseBuilder}: its subclass gives the schema.
 */
public abstract class BaseDatabase {
    private SQLiteOpenHelper helper;
    private boolean allowMainThreadQueries;

    /** The schema's version. */
    protected abstract int version();

    /** Creates the schema's tables. */
    protected abstract void createTables(SQLiteDatabase db);

    final void open(Context context, String name, DatabaseBuilder builder) {
        allowMainThreadQueries = builder.allowMainThreadQueries;
        helper = new SQLiteOpenHelper(context, name, null, version()) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                createTables(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                if (builder.requireMigration) {
                    throw new IllegalStateException("No migration from " + oldVersion + " to " + newVersion);
                }
                recreate(db);
            }

            @Override
            public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                if (!builder.allowDestructiveMigrationOnDowngrade) {
                    throw new IllegalStateException("No migration from " + oldVersion + " to " + newVersion);
                }
                recreate(db);
            }
        };
    }

    private void recreate(SQLiteDatabase db) {
        List<String> tables = new ArrayList<>();
        try (Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'android_%' AND name NOT LIKE 'sqlite_%'", null)) {
            while (cursor.moveToNext()) {
                tables.add(cursor.getString(0));
            }
        }
        for (String table : tables) {
            db.execSQL("DROP TABLE IF EXISTS `" + table + "`");
        }
        createTables(db);
    }

    /** The open database; off the main thread unless main-thread queries are allowed. */
    public final SQLiteDatabase getDatabase() {
        if (!allowMainThreadQueries && Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot access database on the main thread");
        }
        return helper.getWritableDatabase();
    }
}
