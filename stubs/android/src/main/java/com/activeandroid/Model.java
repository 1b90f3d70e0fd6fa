// Stand-in for ActiveAndroid's Model: base class of a stored row, identified by its "Id" column.
package com.activeandroid;

import java.io.Serializable;
import java.util.List;

public abstract class Model implements Serializable {
    private Long mId;

    public final Long getId() {
        return mId;
    }

    final void setId(Long id) {
        mId = id;
    }

    /** Inserts the row when it has no id yet, otherwise updates the row with this id. */
    public final Long save() {
        TableInfo table = TableInfo.of(getClass());
        List<String> columns = table.getColumnNames();
        Object[] values = table.getValues(this);
        StringBuilder sql = new StringBuilder();
        if (mId == null) {
            sql.append("INSERT INTO ").append(Sql.quote(table.getName())).append(" (");
            for (int i = 0; i < columns.size(); i++) {
                sql.append(i == 0 ? "" : ", ").append(Sql.quote(columns.get(i)));
            }
            sql.append(") VALUES (");
            for (int i = 0; i < columns.size(); i++) {
                sql.append(i == 0 ? "?" : ", ?");
            }
            mId = Sql.insert(sql.append(')').toString(), values);
        } else {
            sql.append("UPDATE ").append(Sql.quote(table.getName())).append(" SET ");
            for (int i = 0; i < columns.size(); i++) {
                sql.append(i == 0 ? "" : ", ").append(Sql.quote(columns.get(i))).append(" = ?");
            }
            sql.append(" WHERE \"Id\" = ?");
            Object[] args = new Object[values.length + 1];
            System.arraycopy(values, 0, args, 0, values.length);
            args[values.length] = mId;
            Sql.execute(sql.toString(), args);
        }
        return mId;
    }

    public final void delete() {
        Sql.execute("DELETE FROM " + Sql.quote(TableInfo.of(getClass()).getName()) + " WHERE \"Id\" = ?",
                new Object[]{mId});
    }

    /** Two instances are equal when they are the same stored row: same class and same id. */
    @Override
    public boolean equals(Object o) {
        return this == o || (mId != null && o != null && o.getClass() == getClass() && mId.equals(((Model) o).mId));
    }

    @Override
    public int hashCode() {
        return 31 * getClass().hashCode() + (mId == null ? 0 : mId.hashCode());
    }
}
