/*
 * Caches user profiles from API UserContent as ActiveAndroid rows in the User table. valueOf
 * reuses the stored row for the same id when there is one and overwrites every profile field from
 * the response, so a later save updates that row instead of adding one. List data such as photos
 * and interests is flattened into semicolon-joined strings on write, and the getters split them
 * back into lists. The getters only read stored fields; nothing here saves, so persisting is left
 * to the caller.
 */
package ru.evdedor.dating.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;

import ru.evdedor.dating.api.responses.content.UserContent;
import ru.evdedor.dating.utils.Relationship;
import ru.evdedor.dating.utils.Sex;
import ru.evdedor.dating.utils.Zodiac;

@Table(name = "User")
public final class User extends Model implements Serializable {
    /**
     * Unique with REPLACE, so a user id maps to at most one row even when a fresh User is saved.
     */
    @Column(name = "uid", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    private String mUserId;

    @Column(name = "name")
    private String mName;

    @Column(name = "birthDate")
    private LocalDate mBirthDate;

    @Column(name = "sex")
    private Sex mSex;

    @Column(name = "about")
    private String mAbout;

    @Column(name = "interests")
    private String mInterests;

    @Column(name = "photos")
    private String mPhotos;

    @Column(name = "largeAvatar")
    private String mLargeAvatar;

    @Column(name = "meduumAvatar")
    private String mMediumAvatar;

    @Column(name = "smallAvatar")
    private String mSmallAvatar;

    @Column(name = "instagramPhotos")
    private String mInstagramPhotos;

    @Column(name = "instagramUrl")
    private String mInstagramUrl;

    @Column(name = "instagramPhotosCount")
    private int mInstagramPhotosCount;

    /**
     * Boxed, so a missing distance stays null.
     */
    @Column(name = "distance")
    private Integer distance;

    /**
     * The default applies only to a bare new User; valueOf overwrites it with whatever the
     * response carries, null included.
     */
    @Column(name = "relationship")
    private Relationship relationship = Relationship.NONE;

    @Column(name = "super_like_message")
    private String superLikeMessage;

    @Column(name = "is_super_liked_me")
    private boolean isSuperLikedMe;

    @Column(name = "is_online")
    private boolean isOnline;

    @Column(name = "like_time")
    private DateTime likeTime;

    @Column(name = "like_type")
    private UserContent.LikeType likeType;

    @Column(name = "zodiac")
    private Zodiac zodiac;

    @Column(name = "city")
    private String city;

    private static User load(String userId) {
        return new Select()
                .distinct()
                .from(User.class)
                .where("uid = ?", userId)
                .executeSingle();
    }

    /**
     * Joins with ';', for example [a, b] becomes "a;b". An element that itself contains ';' comes
     * back as two elements after stringToList.
     */
    private static String listToString(List<String> collection) {
        return StringUtils.join(collection, ';');
    }

    /**
     * Splits on ';' and drops empty tokens: "a;;b" gives [a, b] and "" gives an empty list. The
     * result is fixed-size, so adding to or removing from it throws.
     */
    private static List<String> stringToList(String s) {
        return Arrays.asList(StringUtils.split(s, ';'));
    }

    /**
     * Loading first keeps the existing row's Model id, so saving the result updates that row.
     * Fields the response leaves null become null here, because every field is assigned
     * unconditionally.
     */
    static User valueOf(UserContent userContent) {
        User user = User.load(userContent.id);

        if (user == null) {
            user = new User();
            user.mUserId = userContent.id;
        }

        user.mName = userContent.name;
        user.mBirthDate = userContent.birthDate;
        user.mSex = userContent.sex;
        user.mAbout = userContent.about;
        user.mInterests = listToString(userContent.getInterests());
        user.mPhotos = listToString(userContent.getPhotos().getAll());
        user.mLargeAvatar = userContent.getLargeAvatar();
        user.mMediumAvatar = userContent.getMediumAvatar();
        user.mSmallAvatar = userContent.getSmallAvatar();
        user.mInstagramPhotos = listToString(userContent.getInstagramPhotos().getAll());
        user.mInstagramUrl = userContent.getInstagramUrl();
        user.mInstagramPhotosCount = userContent.getInstagramPhotosCount();
        user.distance = userContent.distance;
        // True when the Boolean flag is TRUE or the like type is SUPER_LIKE. Example: a null flag
        // with likeType SUPER_LIKE gives true, and a null flag with any other type gives false.
        user.isSuperLikedMe =
                (userContent.isSuperLikedMe != null && userContent.isSuperLikedMe) || UserContent.LikeType.SUPER_LIKE == userContent.likeType;
        user.relationship = userContent.relationship;
        user.superLikeMessage = userContent.superLikeMessage;
        // A null Boolean from the response is stored as false.
        user.isOnline = userContent.isOnline != null && userContent.isOnline;
        user.likeTime = userContent.likedTime;
        user.likeType = userContent.likeType;
        user.zodiac = userContent.zodiac;
        user.city = userContent.city;

        return user;
    }

    String getName() {
        return mName;
    }

    LocalDate getBirthDate() {
        return mBirthDate;
    }

    Sex getSex() {
        return mSex;
    }

    String getAbout() {
        return mAbout;
    }

    /**
     * Builds a new list from the stored string on each call.
     */
    List<String> getPhotos() {
        return stringToList(mPhotos);
    }

    String getMediumAvatar() {
        return mMediumAvatar;
    }

    String getSmallAvatar() {
        return mSmallAvatar;
    }

    List<String> getInstagramPhotos() {
        return stringToList(mInstagramPhotos);
    }

    String getInstagramUrl() {
        return mInstagramUrl;
    }

    int getInstagramPhotosCount() {
        return mInstagramPhotosCount;
    }

    public Integer getDistance() {
        return distance;
    }

    public boolean isSuperLikedMe() {
        return isSuperLikedMe;
    }

    public String getSuperLikeMessage() {
        return superLikeMessage;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public DateTime getLikeTime() {
        return likeTime;
    }

    public Zodiac getZodiac() {
        return zodiac;
    }

    public String getCity() {
        return city;
    }
}
