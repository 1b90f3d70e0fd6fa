// Stand-in for ActiveAndroid's Update: UPDATE on a model's table, see Set.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Update {
    private final Class<? extends Model> mTable;

    public Update(Class<? extends Model> table) {
        mTable = table;
    }

    /** set is the SQL after SET, for example "enabled = ?", with args bound to its placeholders. */
    public Set set(String set, Object... args) {
        return new Set(mTable, set, args);
    }
}
