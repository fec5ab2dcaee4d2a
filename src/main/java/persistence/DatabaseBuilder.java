package persistence;

import android.content.Context;

/**
 * Settings of a database to open; build() opens it.
 */
public final class DatabaseBuilder {
    public final Context context;
    public final Class<? extends BaseDatabase> databaseClass;
    public final String name;
    public boolean allowMainThreadQueries;
    /** When false, an older schema is dropped and made anew. */
    public boolean requireMigration = true;
    public boolean allowDestructiveMigrationOnDowngrade;

    public DatabaseBuilder(Context context, Class<? extends BaseDatabase> databaseClass, String name) {
        this.context = context;
        this.databaseClass = databaseClass;
        this.name = name;
    }

    public BaseDatabase build() {
        BaseDatabase database;
        try {
            database = databaseClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + databaseClass.getName(), e);
        }
        database.open(context, name, this);
        return database;
    }
}
