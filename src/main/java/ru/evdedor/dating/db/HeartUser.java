/*
 * Stores, per logged-in account, the users offered for rating in an ActiveAndroid table keyed by
 * the account id and the user id, with the profile in a linked User row. save keeps only ids not
 * yet stored and bulkInsert writes them in one transaction, numbering match_order by their
 * position in that filtered batch. getUnrated returns rows without a rate in that order,
 * updateRates stores a choice and deleteUnrated drops rows still unrated. Two factory methods
 * build in-memory entries with no user or ids that carry only an accept or decline flag.
 */
package ru.evdedor.dating.db;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;
import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.Years;

import ru.evdedor.dating.MtsZnakomstvaApp;
import ru.evdedor.dating.api.responses.content.UserContent;
import ru.evdedor.dating.utils.Rate;
import ru.evdedor.dating.utils.Sex;
import ru.evdedor.dating.utils.Zodiac;

@SuppressWarnings("serial")
@Table(name = "HeartUser")
public final class HeartUser extends Model implements Serializable {

    /**
     * Same unique pair with REPLACE as in ChatUser: saving an existing pair overwrites the row.
     */
    @Column(name = "myId", uniqueGroups = "group1", onUniqueConflicts = Column.ConflictAction.REPLACE)
    private String mMyId;
    @Column(name = "userId", uniqueGroups = "group1", onUniqueConflicts = Column.ConflictAction.REPLACE)
    private String mUserId;
    @Column(name = "user")
    private User mUser;
    /**
     * Null means unrated; getUnrated and deleteUnrated select on exactly that.
     */
    @Column(name = "rate")
    private Rate mRate;
    @Column(name = "common_interests")
    private String mCommonInterests;
    /**
     * Position within one bulkInsert batch; it restarts at 0 on every call, so rows from different
     * batches can share numbers.
     */
    @Column(name = "match_order")
    private int matchOrder;

    /**
     * Not columns, so these flags never reach the database and are false on loaded rows.
     */
    private boolean mDeclineFakeUser;
    private boolean mAcceptFakeUser;

    public static HeartUser createDeclineFakeUser() {
        HeartUser heartUser = new HeartUser();
        heartUser.mDeclineFakeUser = true;
        return heartUser;
    }

    public static HeartUser createAcceptFakeUser() {
        HeartUser heartUser = new HeartUser();
        heartUser.mAcceptFakeUser = true;
        return heartUser;
    }

    public boolean isFakeUser() {
        return mDeclineFakeUser || mAcceptFakeUser;
    }

    public boolean isDeclineFakeUser() {
        return mDeclineFakeUser;
    }

    public static HeartUser valueOf(UserContent userContent) {
        HeartUser heartUser = new HeartUser();
        heartUser.mUser = User.valueOf(userContent);
        heartUser.mMyId = getMyId();
        heartUser.mUserId = userContent.id;

        heartUser.mCommonInterests = listToString(userContent.getCommonInterests());
        // A missing relationship leaves the rate null, so such a user counts as unrated.
        heartUser.mRate = userContent.relationship == null ? null : userContent.relationship.toRate();
        return heartUser;
    }

    static String listToString(List<String> strings) {
        return StringUtils.join(strings, ';');
    }

    private static List<String> stringToList(String string) {
        return Arrays.asList(StringUtils.split(string, ';'));
    }

    /**
     * Same rule as ChatUser: an unknown birth date gives 18, and only full years count.
     */
    public int getAge() {
        LocalDate birthDate = getBirthDate();
        if (birthDate == null) {
            birthDate = LocalDate.now().minusYears(18);
        }
        Years years = Years.yearsBetween(birthDate, LocalDate.now());
        return years.getYears();
    }

    /**
     * Changes only this instance; updateRates is the call that persists a rate.
     */
    public void setRate(Rate rate) {
        mRate = rate;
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

    public String getUserId() {
        return mUserId;
    }

    public List<String> getPhotos() {
        return mUser.getPhotos();
    }

    public List<String> getCommonInterests() {
        return stringToList(mCommonInterests);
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
     * Non-numeric ids are kept because isNotExist takes an int; each item costs one existence
     * query.
     */
    public static void save(final List<UserContent> response) {
        Collection<UserContent> usersToSave = CollectionUtils.select(response, new Predicate<UserContent>() {
            @Override
            public boolean evaluate(UserContent object) {
                try {
                    int userId = Integer.parseInt(object.id);
                    return isNotExist(userId);
                } catch (NumberFormatException e) {
                    return true;
                }
            }
        });
        bulkInsert(usersToSave);
    }

    /**
     * Three new users in one call get match_order 0, 1 and 2; if any save throws, the transaction
     * is rolled back and the exception propagates.
     */
    private static void bulkInsert(Collection<UserContent> users) {
        ActiveAndroid.beginTransaction();
        int matchOrder = 0;
        try {
            for (UserContent userContent : users) {
                HeartUser chatUser = HeartUser.valueOf(userContent);
                chatUser.matchOrder = matchOrder++;
                chatUser.mUser.save();
                chatUser.save();
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    /**
     * Unrated rows of the current account in batch order.
     */
    public static List<HeartUser> getUnrated() {
        From fromUser = new Select()
                .all()
                .from(HeartUser.class)
                .where("myId = " + getMyId())
                .and("rate is null")
                .orderBy("match_order ASC");
        return fromUser.execute();
    }

    /**
     * Rated rows are kept, so earlier choices survive.
     */
    public static void deleteUnrated() {
        From fromUser = new Delete()
                .from(HeartUser.class)
                .where("myId = " + getMyId())
                .and("rate is null");
        fromUser.execute();
    }

    private static boolean isExist(int userId) {
        From fromUser = new Select()
                .distinct()
                .from(HeartUser.class)
                .where("myId = " + getMyId())
                .and("userId = " + userId);

        return fromUser.exists();
    }

    private static boolean isNotExist(int userId) {
        return !isExist(userId);
    }

    public static HeartUser load(int userId) {
        From fromUser = new Select()
                .distinct()
                .from(HeartUser.class)
                .where("myId = " + getMyId())
                .and("userId = " + userId);

        return fromUser.executeSingle();
    }

    public static HeartUser load(String userId) {
        // A null id never matches a row
        if (userId == null) {
            return null;
        }
        From fromUser = new Select()
                .distinct()
                .from(HeartUser.class)
                .where("myId = " + getMyId())
                .and("userId = ?", userId);

        return fromUser.executeSingle();
    }

    /**
     * Persists the rate; does nothing when the id is null or no row matches.
     */
    public static void updateRates(final String userId, final Rate rate) {
        HeartUser heartUser = load(userId);
        if (heartUser != null) {
            heartUser.mRate = rate;
            heartUser.save();
        }
    }

    static String getMyId() {
        return MtsZnakomstvaApp.getApplicationComponent().getLoginPrefs().getId();
    }

    public Integer getDistance() {
        return mUser.getDistance();
    }

    /**
     * Null when the user has no photos, otherwise the first one.
     */
    public String getFirstPhoto() {
        List<String> photos = getPhotos();
        return photos.isEmpty() ? null : photos.get(0);
    }

    public boolean isSuperLikedMe() {
        return mUser.isSuperLikedMe();
    }

    public static void delete(String userId) {
        HeartUser heartUser = load(userId);
        if (heartUser != null) {
            heartUser.delete();
        }
    }

    public String getSuperLikeMessage() {
        return mUser.getSuperLikeMessage();
    }

    public boolean isOnline() {
        return mUser.isOnline();
    }

    public DateTime getLikeTime() {
        return mUser.getLikeTime();
    }

    public Zodiac getZodiac() {
        return mUser.getZodiac();
    }

    public String getCity() {
        return mUser.getCity();
    }
}
