/*
 * Stores badge counts keyed by a uid and a badge type in an ActiveAndroid table; type and uid form
 * one unique group with REPLACE, so saving a pair that already exists replaces its row. The type
 * is written as the enum's name, and every query compares against that same text.
 */
package ru.evdedor.dating.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.io.Serializable;
import java.util.List;

@Table(name = "InAppBadgeModel")
public class InAppBadgeModel extends Model implements Serializable {

    /**
     * Stored as toString text, so renaming a constant leaves saved rows unmatched.
     */
    public enum Type {
        CONVERSATION,
        MESSAGE
    }

    @Column(name = "type", uniqueGroups = "group1", onUniqueConflict = Column.ConflictAction.REPLACE,
            onUniqueConflicts = Column.ConflictAction.REPLACE)
    public String type;

    @Column(name = "uid", uniqueGroups = "group1", onUniqueConflict = Column.ConflictAction.REPLACE,
            onUniqueConflicts = Column.ConflictAction.REPLACE)
    private int mUid;

    @Column(name = "number")
    public int number;

    /**
     * Builds an unsaved row; the count goes to number.
     */
    public static InAppBadgeModel valueOf(int uid, Type type, int count) {
        InAppBadgeModel model = new InAppBadgeModel();
        model.mUid = uid;
        model.type = type.toString();
        model.number = count;

        return model;
    }

    public static InAppBadgeModel load(int uid, Type type) {
        return new Select().from(InAppBadgeModel.class)
                .where("uid = ? AND type = ?", uid, type.toString())
                .executeSingle();
    }

    /**
     * Takes the uid as text while load takes an int; both bind it as a query argument.
     */
    public static void delete(String uid, Type type) {
        new Delete().from(InAppBadgeModel.class)
                .where("uid = ? AND type = ?", uid, type.toString())
                .execute();
    }

    /**
     * Clears every badge of one type for all uids.
     */
    public static void deleteAll(Type type) {
        new Delete().from(InAppBadgeModel.class).where("type = ?", type.toString()).execute();
    }

    public static void deleteAll() {
        new Delete().from(InAppBadgeModel.class).execute();
    }

    /**
     * Every row of one type; the order is not specified.
     */
    public static List<InAppBadgeModel> getList(Type type) {
        return new Select().from(InAppBadgeModel.class)
                .where("type = ?", type.toString())
                .execute();
    }
}
