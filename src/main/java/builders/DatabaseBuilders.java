package builders;

import android.content.Context;

import persistence.BaseDatabase;
import persistence.DatabaseBuilder;

public final class DatabaseBuilders {

    public static DatabaseBuilder create(Context context, Class<? extends BaseDatabase> databaseClass, String name) {
        return new DatabaseBuilder(context.getApplicationContext(), databaseClass, name);
    }
}
