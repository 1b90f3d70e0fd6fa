// Stand-in for ActiveAndroid's From: the table, WHERE clauses, order and limit of a Select or
// Delete, run with the clause arguments bound as SQL parameters.
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.Model;
import com.activeandroid.Sql;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class From {
    private final TableInfo mTable;
    private final boolean mDelete;
    private final boolean mDistinct;
    private final StringBuilder mWhere = new StringBuilder();
    private final List<Object> mArgs = new ArrayList<>();
    private String mOrderBy;
    private Integer mLimit;

    From(Class<? extends Model> table, boolean delete, boolean distinct) {
        mTable = TableInfo.of(table);
        mDelete = delete;
        mDistinct = distinct;
    }

    /** Adds a condition; several where/and conditions must all hold. */
    public From where(String clause, Object... args) {
        mWhere.append(mWhere.length() == 0 ? " WHERE (" : " AND (").append(clause).append(')');
        mArgs.addAll(Arrays.asList(args));
        return this;
    }

    public From and(String clause, Object... args) {
        return where(clause, args);
    }

    public From orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    public From limit(int limit) {
        mLimit = limit;
        return this;
    }

    private String table() {
        return " FROM " + Sql.quote(mTable.getName()) + mWhere;
    }

    private String select(Integer limit) {
        return "SELECT " + (mDistinct ? "DISTINCT " : "") + "*" + table()
                + (mOrderBy != null ? " ORDER BY " + mOrderBy : "")
                + (limit != null ? " LIMIT " + limit : "");
    }

    /** The matching rows as models; for a Delete, deletes the matching rows and returns null. */
    public <T extends Model> List<T> execute() {
        if (mDelete) {
            Sql.execute("DELETE" + table(), mArgs.toArray());
            return null;
        }
        return load(select(mLimit));
    }

    /** The first matching row, or null when none matches. */
    public <T extends Model> T executeSingle() {
        List<T> rows = load(select(1));
        return rows.isEmpty() ? null : rows.get(0);
    }

    public boolean exists() {
        return Sql.queryLong("SELECT EXISTS(SELECT 1" + table() + ")", mArgs.toArray()) != 0;
    }

    public int count() {
        return (int) Sql.queryLong("SELECT COUNT(*)" + table(), mArgs.toArray());
    }

    private <T extends Model> List<T> load(String sql) {
        List<T> rows = new ArrayList<>();
        try (Cursor cursor = Sql.query(sql, mArgs.toArray())) {
            while (cursor.moveToNext()) {
                rows.add(mTable.<T>load(cursor));
            }
        }
        return rows;
    }
}
