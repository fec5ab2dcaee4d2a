package persistence;

import android.database.sqlite.SQLiteStatement;

/**
 * Writes one entity with a statement: its subclass gives the SQL and binds the entity's values.
 */
public abstract class StatementAdapter {
    public final BaseDatabase database;

    public StatementAdapter(BaseDatabase database, int flags) {
        this.database = database;
    }

    public abstract String createQuery();

    public abstract void bind(SQLiteStatement statement, Object value);

    /** Runs the statement for value; returns the number of rows changed. */
    public final int handle(Object value) {
        SQLiteStatement statement = database.getDatabase().compileStatement(createQuery());
        try {
            bind(statement, value);
            return statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }
}
