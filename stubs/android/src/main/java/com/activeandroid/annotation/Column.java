// Stand-in for ActiveAndroid's @Column: marks a Model field as a table column, with optional
// single-column or grouped UNIQUE constraints and their SQLite ON CONFLICT action.
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    enum ConflictAction { ROLLBACK, ABORT, FAIL, IGNORE, REPLACE }

    String name();

    boolean unique() default false;

    /** Action for unique(), and for the groups that have no entry in onUniqueConflicts. */
    ConflictAction onUniqueConflict() default ConflictAction.ABORT;

    /** Columns sharing a group name form one UNIQUE (...) constraint. */
    String[] uniqueGroups() default {};

    /** Action per entry of uniqueGroups, by position. */
    ConflictAction[] onUniqueConflicts() default {};
}
