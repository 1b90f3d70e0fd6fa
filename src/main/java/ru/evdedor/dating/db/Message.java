/*
 * Stores chat messages between two users as ActiveAndroid rows and queries them by conversation.
 * The static factories build messages with different state bit patterns: received, archived and
 * outgoing. The queries match a pair of user ids in either direction and order rows by time.
 * setRead saves the row and then pushes the message to a shared PublishSubject, so subscribers
 * learn about it. The current user's id is read from the login prefs on the application component
 * by sending, isMine and the per-user queries.
 */
package ru.evdedor.dating.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;

import ru.evdedor.dating.MtsZnakomstvaApp;

import rx.Observable;
import rx.Subscriber;
import rx.subjects.PublishSubject;

@Table(name = "Message")
public class Message extends Model implements Serializable {

    private static final String TAG = Message.class.getSimpleName();

    /**
     * Shared by every instance: setRead emits through it. As a PublishSubject it delivers each
     * message only to observers subscribed at that moment.
     */
    private static final PublishSubject<Message> sMessageReadObservable = PublishSubject.create();

    /**
     * user that send this message
     */
    @Column(name = "from_user")
    public String from;

    @Column(name = "to_user")
    public String to;

    /**
     * Unique with REPLACE: saving a message whose uid already has a row replaces that row instead
     * of failing, so re-saving a server message updates it.
     */
    @Column(name = "uid", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public String uid;

    /**
     * Defaults to creation time; each factory below overwrites it.
     */
    @Column(name = "time")
    public DateTime time = DateTime.now();

    @Column(name = "text_message")
    public String text;

    /**
     * bit flags; BIT(0): is read
     */
    @Column(name = "state")
    public int state = 1 << 0 | 1 << 1;

    /**
     * State 16 (bit 4 only) leaves bit 0 clear. isRead() is false, and evaluateUnreadMessages
     * counts it when it was sent to the current user. Because 16 is neither 3 nor 9, equals
     * compares it by uid.
     */
    public static Message received(String from, String to, String text, String uid, DateTime when) {
        final Message message = new Message();

        message.from = from;
        message.to = to;
        message.uid = uid;
        message.time = when;

        message.text = text;
        message.state = 1 << 4;

        return message;
    }

    /**
     * State 32 (bit 5 only) also leaves bit 0 clear, so an archived incoming message is counted as
     * unread until setRead is called.
     */
    public static Message archived(String from, String to, String text, String uid, DateTime when) {
        final Message message = new Message();

        message.from = from;
        message.to = to;
        message.uid = uid;
        message.time = when;

        message.text = text;
        message.state = 1 << 5;

        return message;
    }

    /**
     * Builds an outgoing message from the current user. A random UUID serves as its uid until the
     * row is replaced, and state 3 makes isRead() true and makes equals compare by content.
     */
    public static Message sending(String to, String text) {
        final Message message = new Message();

        message.from = MtsZnakomstvaApp.getApplicationComponent().getLoginPrefs().getId();
        message.to = to;
        message.uid = UUID.randomUUID().toString();
        message.time = DateTime.now();
        message.text = text;
        message.state = 1 << 0 | 1 << 1;

        return message;
    }

    /**
     * The mode depends only on this message's state. When it is exactly 3 or 9, from, to and text
     * are compared ignoring case, and uid and time are ignored. For any other state the uids are
     * compared ignoring case. Example: a message from sending() in state 3 equals a row with the
     * same users and text but a different uid. After setSent it is 7 and is compared by uid.
     */
    @Override
    public boolean equals(Object o) {
        boolean eq = true;

        if (this != o) {
            if ( !(o instanceof Message)) {
                eq = false;
            } else {
                final Message message = (Message) o;
                // An exact comparison, not a bit test: state 11 (3 after setNotSent) takes the uid
                // branch.
                if ((state == (1 << 0 | 1 << 1)) || (state == (1 << 0 | 1 << 3))) {
                    eq &= from.equalsIgnoreCase(message.from) && to.equalsIgnoreCase(message.to)
                            && text.equalsIgnoreCase(message.text);
                } else {
                    eq = uid.equalsIgnoreCase(message.uid);
                }
            }
        }
        return eq;
    }

    /**
     * Compares the sender with the logged-in id ignoring case; from must be set.
     */
    public boolean isMine() {
        return from.equalsIgnoreCase(
                MtsZnakomstvaApp.getApplicationComponent().getLoginPrefs().getId());
    }

    /**
     * Nothing runs until subscription. The query then runs on the subscribing thread, emits a
     * single list and completes, and any Throwable is routed to onError. The query is skipped if
     * the subscriber has already unsubscribed.
     */
    public static Observable<List<Message>> getMessagesWithAsync(
            final String idI,
            final String id2,
            final DateTime param,
            final int limit) {
        return Observable.create(new Observable.OnSubscribe<List<Message>>() {
            @Override
            public void call(Subscriber<? super List<Message>> singleSubscriber) {
                try {
                    if ( !singleSubscriber.isUnsubscribed()) {
                        List<Message> messages = getMessagesWith(idI, id2, param, limit);
                        singleSubscriber.onNext(messages);
                        singleSubscriber.onCompleted();
                    }
                } catch (Throwable error) {
                    singleSubscriber.onError(error);

                }
            }
        });
    }

    /**
     * With no cutoff, returns the newest `limit` messages exchanged between the two ids in either
     * direction, newest first. With a cutoff, returns only messages strictly older than it, so
     * passing the oldest loaded message's time fetches the next page.
     */
    private static List<Message> getMessagesWith(
            String id1,
            String id2,
            DateTime param,
            int limit) {
        List<Message> messages = null;
        if (param == null) {
            final From messageFrom = new Select()
                    .from(Message.class)
                    .where(
                            "(from_user = ? AND to_user = ?) OR (from_user = ? AND to_user = ?)",
                            id1,
                            id2,
                            id2,
                            id1)
                    .orderBy("time DESC")
                    .limit(limit);
            messages = messageFrom.execute();

        } else {
            // The cutoff is bound as epoch milliseconds. The strict less-than keeps the boundary
            // message from appearing again on the next page.
            final From messageFrom = new Select()
                    .from(Message.class)
                    .where(
                            "((from_user = ? AND to_user = ?) OR (from_user = ? AND to_user = ?)) AND time < ?",
                            id1,
                            id2,
                            id2,
                            id1,
                            param.getMillis())
                    .orderBy("time DESC")
                    .limit(limit);
            messages = messageFrom.execute();

        }
        return messages;
    }

    /**
     * Returns the newest message between `id` and the current user in either direction;
     * executeSingle yields the first row, or null when there is none.
     */
    public static Message loadLastMessageForUser(String id) {
        final String myId = getUserId();
        final From markMessageFrom = new Select()
                .distinct()
                .from(Message.class)
                .where(
                        "(from_user = ? AND to_user = ?) OR (from_user = ? AND to_user = ?)",
                        id,
                        myId,
                        myId,
                        id)
                .orderBy("time DESC");

        Message message = markMessageFrom.executeSingle();
        return message;
    }

    /**
     * Same match as loadLastMessageForUser but in ascending order, so it returns the oldest
     * message.
     */
    public static Message loadFirstMessageForUser(String id) {
        final String myId = getUserId();
        final From markMessageFrom = new Select()
                .distinct()
                .from(Message.class)
                .where(
                        "(from_user = ? AND to_user = ?) OR (from_user = ? AND to_user = ?)",
                        id,
                        myId,
                        myId,
                        id)
                .orderBy("time ASC");
        Message message = markMessageFrom.executeSingle();
        return message;
    }

    /**
     * Counts messages sent by withUser to the current user whose state bit 0 is clear. Example: a
     * received message (16) is counted; after setRead it is 17 and is not. The current user's own
     * outgoing messages never match this direction.
     */
    public static int evaluateUnreadMessages(String withUser) {
        final String userId = getUserId();
        final From from = new Select()
                .from(Message.class)
                .where("(from_user = ? AND to_user = ?)", withUser, userId)
                .and("((state & ?) == 0)", 1 << 0);
        final int count = from.count();
        return count;
    }

    public static Message load(String msgId) {
        return new Select()
                .distinct()
                .from(Message.class)
                .where("uid = ?", msgId)
                .executeSingle();
    }

    /**
     * The uid column is unique, so at most one row is removed.
     */
    public static void delete(String msgId) {
        new Delete().from(Message.class).where("uid = ?", msgId).execute();
    }

    /**
     * Tests bit 0 only; other bits do not matter.
     */
    public boolean isRead() {
        return (state & 1 << 0) == (1 << 0);
    }

    /**
     * notify all observers that one of messages marked as read
     */
    public static PublishSubject<Message> getMessageReadObservable() {
        return sMessageReadObservable;
    }

    /**
     * mark this message as read
     */
    public void setRead() {
        // The row is saved before the emit, so a subscriber that re-queries the table already sees
        // the read bit.
        state |= 1 << 0;
        save();
        sMessageReadObservable.onNext(this);
    }

    /**
     * Sets bits 0 and 2 without clearing bit 3 and does not save; the caller must call save().
     * Example: 3 becomes 7.
     */
    public void setSent() {
        state |= (1 << 0 | 1 << 2);
    }

    /**
     * True only when bits 0 and 3 are both set. Example: 3 after setNotSent becomes 11, and 11 & 9
     * == 9.
     */
    public boolean isNotSent() {
        return (state & (1 << 0 | 1 << 3)) == (1 << 0 | 1 << 3);
    }

    /**
     * Adds bits 0 and 3 and does not save. It leaves bit 2 as is, so 7 becomes 15 and still passes
     * isNotSent.
     */
    public void setNotSent() {
        state |= (1 << 0 | 1 << 3);
    }

    private static String getUserId() {
        return MtsZnakomstvaApp.getApplicationComponent().getLoginPrefs().getId();
    }

}
