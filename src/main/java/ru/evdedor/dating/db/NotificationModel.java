/*
 * Keeps one integer `number` per integer uid in the Notification table. valueOf builds an unsaved
 * model, load and delete work on a single uid, deleteAll clears the table, and getList returns
 * every row.
 */
package ru.evdedor.dating.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.io.Serializable;
import java.util.List;

@Table(name = "Notification")
public class NotificationModel extends Model implements Serializable {


    @Column(name = "number")
    public int number;

    /**
     * Unique with REPLACE: saving a second model with the same uid replaces the earlier row, so
     * each uid has at most one row.
     */
    @Column(name = "uid", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    private int mUid;




    /**
     * Builds the model without saving it; the caller must call save() for it to reach the table.
     */
    public static NotificationModel valueOf(int uid, int number){
        NotificationModel model = new NotificationModel();
        model.mUid = uid;
        model.number = number;
        return model;
    }

    public static NotificationModel load(int uid) {
        return new Select().from(NotificationModel.class).where("uid = ?", uid).executeSingle();
    }

    public static void delete(int uid) {
        new Delete().from(NotificationModel.class).where("uid = ?", uid).execute();
    }

    public static void deleteAll() {
        new Delete().from(NotificationModel.class).execute();
    }

    public static List<NotificationModel> getList() {
        return new Select().all().from(NotificationModel.class).execute();
    }
}
