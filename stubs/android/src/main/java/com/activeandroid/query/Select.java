// Stand-in for ActiveAndroid's Select: starts a SELECT query, see From.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {
    private boolean mDistinct;

    /** All columns; this is what every Select reads anyway. */
    public Select all() {
        return this;
    }

    public Select distinct() {
        mDistinct = true;
        return this;
    }

    public From from(Class<? extends Model> table) {
        return new From(table, false, mDistinct);
    }
}
