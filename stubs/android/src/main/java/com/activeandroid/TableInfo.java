// Stand-in for ActiveAndroid's table metadata: the table and columns of a Model class, read from
// its @Table/@Column annotations, and the conversion of rows back into model instances.
package com.activeandroid;

import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.activeandroid.serializer.TypeSerializer;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TableInfo {
    private static final Map<Class<?>, TableInfo> sTables = new HashMap<>();
    private static final List<Class<?>> INTEGER_TYPES = Arrays.<Class<?>>asList(int.class, Integer.class,
            long.class, Long.class, short.class, Short.class, byte.class, Byte.class, boolean.class, Boolean.class);
    private static final List<Class<?>> REAL_TYPES = Arrays.<Class<?>>asList(float.class, Float.class,
            double.class, Double.class);

    private final Class<? extends Model> mType;
    private final String mName;
    private final Map<String, Field> mColumns = new LinkedHashMap<>();

    private TableInfo(Class<? extends Model> type) {
        mType = type;
        mName = type.getAnnotation(Table.class).name();
        for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column != null) {
                    field.setAccessible(true);
                    mColumns.put(column.name(), field);
                }
            }
        }
    }

    public static synchronized TableInfo of(Class<? extends Model> type) {
        TableInfo table = sTables.get(type);
        if (table == null) {
            table = new TableInfo(type);
            sTables.put(type, table);
        }
        return table;
    }

    public String getName() {
        return mName;
    }

    List<String> getColumnNames() {
        return new ArrayList<>(mColumns.keySet());
    }

    Object[] getValues(Model model) {
        Object[] values = new Object[mColumns.size()];
        int i = 0;
        for (Field field : mColumns.values()) {
            try {
                values[i++] = field.get(model);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        return values;
    }

    /** CREATE TABLE with the "Id" key, one column per @Column and the UNIQUE constraints. */
    String createSql() {
        // The key column is always named "Id" in this stub. ActiveAndroid reads that name from the
        // id attribute of @Table, which only defaults to "Id".
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(Sql.quote(mName))
                .append(" (\"Id\" INTEGER PRIMARY KEY AUTOINCREMENT");
        Map<String, List<String>> groups = new LinkedHashMap<>();
        Map<String, Column.ConflictAction> groupActions = new HashMap<>();
        for (Map.Entry<String, Field> entry : mColumns.entrySet()) {
            Column column = entry.getValue().getAnnotation(Column.class);
            sql.append(", ").append(Sql.quote(entry.getKey())).append(' ').append(sqlType(entry.getValue().getType()));
            if (column.unique()) {
                sql.append(" UNIQUE ON CONFLICT ").append(column.onUniqueConflict());
            }
            String[] names = column.uniqueGroups();
            for (int i = 0; i < names.length; i++) {
                if (!groups.containsKey(names[i])) {
                    groups.put(names[i], new ArrayList<String>());
                    groupActions.put(names[i], i < column.onUniqueConflicts().length
                            ? column.onUniqueConflicts()[i] : column.onUniqueConflict());
                }
                groups.get(names[i]).add(Sql.quote(entry.getKey()));
            }
        }
        for (Map.Entry<String, List<String>> group : groups.entrySet()) {
            sql.append(", UNIQUE (").append(String.join(", ", group.getValue())).append(") ON CONFLICT ")
                    .append(groupActions.get(group.getKey()));
        }
        return sql.append(')').toString();
    }

    private static String sqlType(Class<?> type) {
        TypeSerializer serializer = ActiveAndroid.getSerializer(type);
        if (serializer != null) {
            type = serializer.getSerializedType();
        }
        if (INTEGER_TYPES.contains(type) || Model.class.isAssignableFrom(type)) {
            return "INTEGER";
        } else if (REAL_TYPES.contains(type)) {
            return "REAL";
        } else if (type == byte[].class) {
            return "BLOB";
        }
        return "TEXT";
    }

    /** A new instance filled from the cursor's current row; a NULL leaves a primitive field at its default. */
    public <T extends Model> T load(Cursor cursor) {
        try {
            // Each call builds a new instance, unlike ActiveAndroid, which reuses a cached
            // instance for an id it has already loaded. Two queries here give distinct objects
            // that are equal only through Model.equals.
            Constructor<? extends Model> constructor = mType.getDeclaredConstructor();
            constructor.setAccessible(true);
            Model model = constructor.newInstance();
            model.setId(cursor.getLong(cursor.getColumnIndexOrThrow("Id")));
            for (Map.Entry<String, Field> entry : mColumns.entrySet()) {
                Field field = entry.getValue();
                Object value = read(cursor, cursor.getColumnIndexOrThrow(entry.getKey()), field.getType());
                if (value != null || !field.getType().isPrimitive()) {
                    field.set(model, value);
                }
            }
            @SuppressWarnings("unchecked")
            T result = (T) model;
            return result;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (cursor.isNull(index)) {
            return null;
        }
        TypeSerializer serializer = ActiveAndroid.getSerializer(type);
        if (serializer != null) {
            return serializer.deserialize(read(cursor, index, serializer.getSerializedType()));
        } else if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        } else if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        } else if (type == short.class || type == Short.class) {
            return cursor.getShort(index);
        } else if (type == byte.class || type == Byte.class) {
            return (byte) cursor.getInt(index);
        } else if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) != 0;
        } else if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        } else if (type == double.class || type == Double.class) {
            return cursor.getDouble(index);
        } else if (type == byte[].class) {
            return cursor.getBlob(index);
        } else if (type.isEnum()) {
            return Enum.valueOf((Class) type, cursor.getString(index));
        } else if (Model.class.isAssignableFrom(type)) {
            // Each referenced row is queried again here, with none of the cache lookup
            // ActiveAndroid does first.
            return new Select().from(type.asSubclass(Model.class)).where("Id = ?", cursor.getLong(index)).executeSingle();
        }
        return cursor.getString(index);
    }
}
