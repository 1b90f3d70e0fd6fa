// Stand-in for ActiveAndroid's Set: runs an UPDATE built by Update on every row of the table.
package com.activeandroid.query;

import com.activeandroid.Model;
import com.activeandroid.Sql;
import com.activeandroid.TableInfo;

public final class Set {
    private final Class<? extends Model> mTable;
    private final String mSet;
    private final Object[] mArgs;

    Set(Class<? extends Model> table, String set, Object[] args) {
        mTable = table;
        mSet = set;
        mArgs = args;
    }

    public void execute() {
        Sql.execute("UPDATE " + Sql.quote(TableInfo.of(mTable).getName()) + " SET " + mSet, mArgs);
    }
}
