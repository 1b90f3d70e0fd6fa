// Stand-in helper for ActiveAndroid's statement execution: runs SQL on the open database with the
// values bound as parameters (booleans as 1/0, enums by name, models by id, serializer types serialized).
package com.activeandroid;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteQuery;
import android.database.sqlite.SQLiteStatement;

import com.activeandroid.serializer.TypeSerializer;

public final class Sql {
    private Sql() {
    }

    public static String quote(String identifier) {
        return '"' + identifier.replace("\"", "\"\"") + '"';
    }

    public static Cursor query(String sql, final Object[] args) {
        return ActiveAndroid.getDatabase().rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
            @Override
            public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
                bind(query, args);
                return new SQLiteCursor(driver, editTable, query);
            }
        }, sql, null, null);
    }

    public static long queryLong(String sql, Object[] args) {
        try (SQLiteStatement statement = ActiveAndroid.getDatabase().compileStatement(sql)) {
            bind(statement, args);
            return statement.simpleQueryForLong();
        }
    }

    /** Returns the number of rows changed. */
    public static int execute(String sql, Object[] args) {
        try (SQLiteStatement statement = ActiveAndroid.getDatabase().compileStatement(sql)) {
            bind(statement, args);
            return statement.executeUpdateDelete();
        }
    }

    /** Returns the new row id. */
    static long insert(String sql, Object[] args) {
        try (SQLiteStatement statement = ActiveAndroid.getDatabase().compileStatement(sql)) {
            bind(statement, args);
            return statement.executeInsert();
        }
    }

    /**
     * Long and Double values are bound here as SQLite integers and reals. ActiveAndroid's From
     * instead passes its arguments to rawQuery as strings.
     */
    private static void bind(SQLiteProgram program, Object[] args) {
        for (int i = 0; i < args.length; i++) {
            Object value = toSql(args[i]);
            if (value == null) {
                program.bindNull(i + 1);
            } else if (value instanceof Long) {
                program.bindLong(i + 1, (Long) value);
            } else if (value instanceof Double) {
                program.bindDouble(i + 1, (Double) value);
            } else if (value instanceof byte[]) {
                program.bindBlob(i + 1, (byte[]) value);
            } else {
                program.bindString(i + 1, value.toString());
            }
        }
    }

    private static Object toSql(Object value) {
        if (value == null) {
            return null;
        }
        TypeSerializer serializer = ActiveAndroid.getSerializer(value.getClass());
        if (serializer != null) {
            return toSql(serializer.serialize(value));
        } else if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        } else if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        } else if (value instanceof Float || value instanceof Double) {
            return ((Number) value).doubleValue();
        } else if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        } else if (value instanceof Model) {
            return ((Model) value).getId();
        }
        return value;
    }
}
