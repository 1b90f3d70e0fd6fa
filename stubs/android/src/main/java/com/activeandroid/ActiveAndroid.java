// Stand-in for ActiveAndroid's entry point: opens the SQLite database described by a
// Configuration (one table per model class) and exposes its transactions.
package com.activeandroid;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.activeandroid.serializer.TypeSerializer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ActiveAndroid {
    private static SQLiteOpenHelper sHelper;
    private static final Map<Class<?>, TypeSerializer> sSerializers = new HashMap<>();

    private ActiveAndroid() {
    }

    /** loggingEnabled is accepted and ignored. */
    public static synchronized void initialize(Configuration configuration, boolean loggingEnabled) {
        dispose();
        for (Class<? extends TypeSerializer> type : configuration.typeSerializers) {
            try {
                TypeSerializer serializer = type.getDeclaredConstructor().newInstance();
                sSerializers.put(serializer.getDeserializedType(), serializer);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }
        final List<Class<? extends Model>> models = configuration.modelClasses;
        sHelper = new SQLiteOpenHelper(configuration.context, configuration.databaseName, null,
                configuration.databaseVersion) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (Class<? extends Model> model : models) {
                    db.execSQL(TableInfo.of(model).createSql());
                }
            }

            /** Creates the tables that are missing; existing tables are kept as they are. */
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // On an upgrade ActiveAndroid also runs the numbered SQL migration scripts from
                // the app's assets, but this stub runs none.
                onCreate(db);
            }
        };
    }

    public static synchronized void dispose() {
        if (sHelper != null) {
            sHelper.close();
            sHelper = null;
        }
        sSerializers.clear();
    }

    public static synchronized SQLiteDatabase getDatabase() {
        return sHelper.getWritableDatabase();
    }

    static synchronized TypeSerializer getSerializer(Class<?> type) {
        return sSerializers.get(type);
    }

    public static void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        getDatabase().endTransaction();
    }
}
