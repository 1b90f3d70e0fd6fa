/*
 * Persists match (chat) entries per logged-in account in an ActiveAndroid table, one row per pair
 * of the account's id and the matched user's id, with the profile held in a linked User row.
 * Server UserContent objects become rows through valueOf and are written by bulkInsert or
 * updateOldMatches inside one transaction, saving the User before the ChatUser so the User row has
 * an id to reference. Every query filters by the current account id from the login preferences, so
 * rows stored for other accounts on the device are not returned. The last message is not a column:
 * getAllEnabledWithLastMessages and search attach it after reading, and compareTo uses it to sort
 * by latest activity. setChatViewed saves the flag and then publishes the row on a shared subject.
 */
package ru.evdedor.dating.db;

import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections4.Closure;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.IteratorUtils;
import org.apache.commons.collections4.ListUtils;
import org.apache.commons.collections4.Predicate;
import org.apache.commons.collections4.Transformer;
import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.Years;

import ru.evdedor.dating.MtsZnakomstvaApp;
import ru.evdedor.dating.api.responses.content.UserContent;
import ru.evdedor.dating.utils.Sex;
import ru.evdedor.dating.utils.Zodiac;

import rx.subjects.PublishSubject;

@SuppressWarnings("serial")
@Table(name = "ChatUser")
public final class ChatUser extends Model implements Serializable, Comparable<ChatUser> {

    /**
     * myId and userId form one unique group with REPLACE, so saving a second row for the same pair
     * replaces the stored one instead of failing; replaceNewMatches and updateOldMatches rely on
     * this to overwrite.
     */
    @Column(name = "myId", uniqueGroups = "group1", onUniqueConflicts = Column.ConflictAction.REPLACE)
    private String mMyId;
    @Column(name = "userId", uniqueGroups = "group1", onUniqueConflicts = Column.ConflictAction.REPLACE)
    private String mUserId;
    /**
     * Used by getNewMatches for ordering and by compareTo as the fallback time when there is no
     * later message.
     */
    @Column(name = "match_time")
    private DateTime mMatchTime;
    /**
     * Not sent by the server, so updateOldMatches copies it from the stored row before the
     * replacing save.
     */
    @Column(name = "last_archived")
    private DateTime mLastArchived;
    /**
     * Set by bulkInsert, cleared by clearNewMatch and updateOldMatches; getNewMatches selects on
     * it.
     */
    @Column(name = "new_match")
    private boolean mNewMatch;
    /**
     * disableAll clears it on every row; bulkInsert and updateOldMatches set it back to true for
     * the rows they write, and getAllEnabled filters on it.
     */
    @Column(name = "enabled")
    private boolean mEnabled;
    /**
     * Interests joined with ';', so ["music", "travel"] is stored as "music;travel" and split back
     * by stringToList.
     */
    @Column(name = "common_interests")
    private String mCommonInterests;
    /**
     * Lower-cased copy of the name, matched by search with LIKE.
     */
    @Column(name = "search_name")
    private String mSearchName;
    /**
     * Profile reference; most getters below delegate to it, so they require it to be loaded and
     * non-null.
     */
    @Column(name = "user")
    private User mUser;
    /**
     * Not a column, so a freshly loaded row has it null until it is attached or set through
     * setLastMessage.
     */
    private Message mLastMessage;
    /**
     * Kept across server refreshes by updateOldMatches and changed through setChatViewed.
     */
    @Column(name = "chat_viewed")
    private boolean mChatViewed;
    /**
     * One static subject shared by every caller; a PublishSubject only delivers rows emitted after
     * a subscriber joins.
     */
    private static final PublishSubject<ChatUser> sChatViewedObservable = PublishSubject.create();

    /**
     * With no birth date the person is assumed born exactly 18 years ago, so the result is 18;
     * yearsBetween counts only full years, so someone born 30 years ago whose birthday is tomorrow
     * gets 29.
     */
    public int getAge() {
        LocalDate birthDate = getBirthDate();
        if (birthDate == null) {
            birthDate = LocalDate.now().minusYears(18);
        }
        Years years = Years.yearsBetween(birthDate, LocalDate.now());
        return years.getYears();
    }

    public Sex getSex() {
        return mUser.getSex();
    }

    public String getMediumAvatar() {
        return mUser.getMediumAvatar();
    }

    public String getSmallAvatar() {
        return mUser.getSmallAvatar();
    }

    public String getName() {
        return mUser.getName();
    }

    public String getAbout() {
        return mUser.getAbout();
    }

    public LocalDate getBirthDate() {
        return mUser.getBirthDate();
    }

    public List<String> getPhotos() {
        return mUser.getPhotos();
    }

    /**
     * The list comes from Arrays.asList, so it is fixed-size; StringUtils.split drops empty
     * tokens, so "a;;b" gives [a, b].
     */
    public List<String> getCommonInterests() {
        return stringToList(mCommonInterests);
    }

    public String getUserId() {
        return mUserId;
    }

    public List<String> getInstagramPhotos() {
        return mUser.getInstagramPhotos();
    }

    public String getInstagramUrl() {
        return mUser.getInstagramUrl();
    }

    public int getInstagramPhotosCount() {
        return mUser.getInstagramPhotosCount();
    }

    /**
     * Builds an unsaved row; the owner id comes from the current login, enabled and new_match stay
     * false until the caller sets them, and chat_viewed and last_archived keep their defaults.
     */
    public static ChatUser valueOf(UserContent userContent) {
        ChatUser chatUser = new ChatUser();
        chatUser.mUser = User.valueOf(userContent);
        chatUser.mMyId = getMyId();
        chatUser.mUserId = userContent.id;
        chatUser.mMatchTime = userContent.matchTime;
        chatUser.mSearchName = userContent.name.toLowerCase();

        chatUser.mCommonInterests = listToString(userContent.getCommonInterests());
        return chatUser;
    }

    private static String listToString(List<String> strings) {
        return StringUtils.join(strings, ';');
    }

    private static List<String> stringToList(String string) {
        return Arrays.asList(StringUtils.split(string, ';'));
    }

    /**
     * No existence check: through the REPLACE conflict rule an existing pair is overwritten, which
     * also resets its chat_viewed and last_archived to defaults.
     */
    public static void replaceNewMatches(Collection<UserContent> newMatches) {
        bulkInsert(newMatches, true);
    }

    /**
     * Keeps only ids not yet stored, so existing rows keep their state; an id that does not parse
     * as an int is kept, because exist takes an int. Each item costs one query.
     */
    public static void saveNewMatches(Collection<UserContent> newMatches) {
        bulkInsert(CollectionUtils.select(newMatches, new Predicate<UserContent>() {
            @Override
            public boolean evaluate(UserContent object) {
                boolean result;

                try {
                    int userId = Integer.parseInt(object.id);
                    result = !exist(userId);
                } catch (NumberFormatException e) {
                    result = true;
                }
                return result;
            }
        }), true);
    }

    /**
     * Has no where clause, so it disables rows of every account, not only the current one.
     */
    public static void disableAll() {
        new Update(ChatUser.class)
                .set("enabled = ?", false)
                .execute();
    }

    public static void updateOldMatches(Collection<UserContent> oldMatches) {
        if (CollectionUtils.isNotEmpty(oldMatches)) {
            // The iterator is lazy: transform, including the load of the old row, runs only while
            // forEach walks it inside the transaction below.
            Iterator<ChatUser> iterator = IteratorUtils.transformedIterator(oldMatches.iterator(), new Transformer<UserContent, ChatUser>() {
                @Override
                public ChatUser transform(UserContent userContent) {
                    ChatUser chatUser = valueOf(userContent);
                    ChatUser oldChatUser = load(userContent.id);
                    if (oldChatUser != null) {
                        // Copying these two fields preserves local state that the replacing save
                        // would otherwise reset.
                        chatUser.mChatViewed = oldChatUser.mChatViewed;
                        chatUser.mLastArchived = oldChatUser.mLastArchived;
                    }
                    chatUser.mNewMatch = false;
                    chatUser.mEnabled = true;
                    return chatUser;
                }
            });

            ActiveAndroid.beginTransaction();
            try {
                IteratorUtils.forEach(iterator, new Closure<ChatUser>() {
                    @Override
                    public void execute(ChatUser chatUser) {
                        chatUser.mUser.save();
                        chatUser.save();
                    }
                });
                // Reached only if every save succeeded; after a caught exception endTransaction
                // rolls back the whole batch, and the error is only logged.
                ActiveAndroid.setTransactionSuccessful();
            } catch (Exception e) {
                Log.e("ChatUser", e.getMessage(), e);
            } finally {
                ActiveAndroid.endTransaction();
            }
        }
    }

    /**
     * Writes all rows in one transaction; if any save throws, setTransactionSuccessful is skipped,
     * endTransaction rolls back and the exception propagates. A null or empty collection does
     * nothing.
     */
    private static void bulkInsert(Collection<UserContent> users, boolean newMatch) {
        if (CollectionUtils.isNotEmpty(users)) {
            ActiveAndroid.beginTransaction();
            try {
                for (UserContent userContent : users) {
                    ChatUser chatUser = ChatUser.valueOf(userContent);
                    chatUser.mEnabled = true;
                    chatUser.mNewMatch = newMatch;
                    chatUser.mUser.save();
                    chatUser.save();
                }
                ActiveAndroid.setTransactionSuccessful();
            } finally {
                ActiveAndroid.endTransaction();
            }
        }
    }

    /**
     * Newest match first; emptyIfNull turns a null query result into an empty list.
     */
    public static List<ChatUser> getNewMatches() {
        From fromNewMatches = new Select().all()
                .from(ChatUser.class)
                .where("myId = ?", getMyId())
                .and("new_match = ?", true)
                .orderBy("match_time DESC");
        List<ChatUser> chatUsers = fromNewMatches.execute();
        return ListUtils.emptyIfNull(chatUsers);
    }

    /**
     * Does nothing when no row exists for this account and user.
     */
    public static void clearNewMatch(String userId) {
        ChatUser chatUser = load(userId);
        if (chatUser != null) {
            chatUser.mNewMatch = false;
            chatUser.save();
        }
    }

    public static boolean exist(int userId) {
        From fromUser = new Select()
                .from(ChatUser.class)
                .where("myId = ?", getMyId())
                .and("userId = ?", userId);

        return fromUser.exists();
    }

    /**
     * Runs one extra query per chat to fetch its last message.
     */
    public static List<ChatUser> getAllEnabledWithLastMessages() {
        List<ChatUser> chatUsers = getAllEnabled();
        for (ChatUser chatUser : chatUsers) {
            chatUser.mLastMessage = Message.loadLastMessageForUser(chatUser.mUserId);
        }
        return chatUsers;
    }

    public static List<ChatUser> getAllEnabled() {
        From fromUser = new Select().all()
                .from(ChatUser.class)
                .where("myId = ?", getMyId())
                .and("enabled = ?", true);

        List<ChatUser> chatUsers = fromUser.execute();
        return ListUtils.emptyIfNull(chatUsers);
    }

    /**
     * distinct plus executeSingle yields the first matching row or null; the unique group allows
     * at most one.
     */
    public static ChatUser load(String userId) {
        From fromUser = new Select()
                .distinct()
                .from(ChatUser.class)
                .where("myId = ?", getMyId())
                .and("userId = ?", userId);

        return fromUser.executeSingle();
    }

    public static ChatUser load(int userId) {
        From fromUser = new Select()
                .distinct()
                .from(ChatUser.class)
                .where("myId = ?", getMyId())
                .and("userId = ?", userId);

        return fromUser.executeSingle();
    }

    /**
     * Substring match, so "ann" finds "anna" and "joanne"; SQLite's LIKE ignores case only for
     * ASCII letters, and % or _ in the input act as wildcards. Disabled rows are included, and
     * each hit costs a query for its last message.
     */
    public static List<ChatUser> search(String userName) {
        From fromUser = new Select()
                .all()
                .from(ChatUser.class)
                .where("myId = ?", getMyId())
                .and("search_name LIKE ?", "%" + userName + "%");

        List<ChatUser> chatUsers = fromUser.execute();
        if (CollectionUtils.isNotEmpty(chatUsers)) {
            for (ChatUser u : chatUsers) {
                u.mLastMessage = Message.loadLastMessageForUser(u.mUserId);
            }
        }

        return ListUtils.emptyIfNull(chatUsers);
    }

    /**
     * Arguments are reversed so sorting puts the latest activity first: a chat matched one minute
     * ago with no messages sorts before one whose last message is five minutes old.
     */
    @Override
    public int compareTo(ChatUser another) {
        DateTime timestamp1 = getTime(this);
        DateTime timestamp2 = getTime(another);
        return timestamp2.compareTo(timestamp1);
    }

    /**
     * Returns the later of the last message time and the match time.
     */
    private static DateTime getTime(ChatUser u) {
        return u.mLastMessage != null && u.mLastMessage.time.isAfter(u.mMatchTime) ? u.mLastMessage.time : u.mMatchTime;
    }

    public DateTime getMatchTime() {
        return mMatchTime;
    }

    public Message getLastMessage() {
        return mLastMessage;
    }

    public void setLastMessage(Message lastMessage) {
        mLastMessage = lastMessage;
    }

    public boolean isChatViewed() {
        return mChatViewed;
    }

    public static PublishSubject<ChatUser> getChatViewedObservable() {
        return sChatViewedObservable;
    }

    /**
     * Saves first and only then emits, so subscribers see the stored value; nothing is emitted
     * when the row is missing.
     */
    public static void setChatViewed(String userId, boolean chatViewed) {
        ChatUser chatUser = load(userId);
        if (chatUser != null) {
            chatUser.mChatViewed = chatViewed;
            chatUser.save();

            sChatViewedObservable.onNext(chatUser);
        }
    }

    public DateTime getLastArchived() {
        return mLastArchived;
    }

    /**
     * Does nothing when no row exists for this account and user.
     */
    public static void setLastArchived(String userId, DateTime lastArchived) {
        ChatUser chatUser = load(userId);
        if (chatUser != null) {
            chatUser.mLastArchived = lastArchived;
            chatUser.save();
        }
    }

    public static void delete(String userId) {
        ChatUser chatUser = load(userId);
        if (chatUser != null) {
            chatUser.delete();
        }
    }

    /**
     * Every query and valueOf depend on this, so after the login changes, rows of the previous
     * account are no longer seen.
     */
    private static String getMyId() {
        return MtsZnakomstvaApp.getApplicationComponent().getLoginPrefs().getId();
    }

    /**
     * Identity is the (myId, userId) pair, matching the unique group rather than the database id,
     * so two loads of the same row are equal.
     */
    @Override
    public int hashCode() {
        int result = mMyId.hashCode();
        return 31 * result + mUserId.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        boolean result;
        if (this == o) {
            result = true;
        } else if (!(o instanceof ChatUser)) {
            result = false;
        } else {
            ChatUser that = (ChatUser) o;
            result = mMyId.equals(that.mMyId) && mUserId.equals(that.mUserId);
        }
        return result;
    }

    public Integer getDistance() {
        return mUser.getDistance();
    }

    public boolean isSuperLikedMe() {
        return mUser.isSuperLikedMe();
    }

    public Zodiac getZodiac() {
        return mUser.getZodiac();
    }

    public String getCity() {
        return mUser.getCity();
    }
}
