/*
 * Gson-mapped user profile. Avatar, photos, interests and Instagram data sit in private fields
 * behind getters, and plain attributes are public fields. Avatar getters flatten the nested size
 * objects to one URL string, or null when any level is missing. Photos is a mutable ordered list
 * of URLs that replaces entries in place.
 */
package ru.evdedor.dating.api.responses.content;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

import ru.evdedor.dating.utils.Relationship;
import ru.evdedor.dating.utils.Sex;
import ru.evdedor.dating.utils.Social;
import ru.evdedor.dating.utils.Zodiac;

public class UserContent implements Serializable {

    /**
     * The SerializedName values tie each constant to its JSON string, "superlike" or "like".
     */
    @SuppressWarnings("unused")
    public enum LikeType {
        @SerializedName("superlike")
        SUPER_LIKE,
        @SerializedName("like")
        LIKE
    }

    @SerializedName("avatar")
    private Avatar mAvatar;
    @SerializedName("interests")
    private List<String> mInterests = new ArrayList<>();
    @SerializedName("common_interests")
    private List<String> mCommonInterests = new ArrayList<>();
    @SerializedName("photos")
    private Photos       mPhotos          = new Photos();
    @SerializedName("instagram_photos")
    private Photos       mInstagramPhotos = new Photos();
    @SerializedName("instagram_photos_count")
    private int          mInstagramPhotosCount;
    @SerializedName("instagram_url")
    private String mInstagramUrl;

    @SerializedName("id")
    public String id;
    @SerializedName("name")
    public String name;
    @SerializedName("about")
    public String about;
    @SerializedName("city")
    public String city;
    @SerializedName("birth_date")
    public LocalDate birthDate;
    @SerializedName("zodiac")
    public Zodiac    zodiac;
    @SerializedName("relationship")
    public Relationship relationship;
    @SerializedName("sex")
    public Sex sex;
    @SerializedName("match_time")
    public DateTime matchTime;
    /**
     * Boxed types such as this Integer and the Boolean flags below can be null when the server
     * omits the key, unlike int.
     */
    @SerializedName("distance")
    public Integer distance;
    @SerializedName("like_type")
    public LikeType likeType;
    @SerializedName("superlike_message")
    public String    superLikeMessage;

    @SerializedName("like_time")
    public DateTime likedTime;

    @SerializedName("social_kind")
    public Social  social;
    @SerializedName("online")
    public Boolean isOnline;

    @SerializedName("is_super_like_v2")
    public Boolean isNewSuperLike;
    @SerializedName("is_superlike_me")
    public Boolean isSuperLikedMe;

    @SerializedName("is_conversation_enabled")
    public Boolean isDiscussionEnabled;

    public Photos getInstagramPhotos() {
        return mInstagramPhotos;
    }

    public String getInstagramUrl() {
        return mInstagramUrl;
    }

    public int getInstagramPhotosCount() {
        return mInstagramPhotosCount;
    }

    /**
     * Null-checks both the avatar and the requested size. For example, an avatar that has only a
     * small entry yields null here but a URL from getSmallAvatar.
     */
    public String getLargeAvatar() {
        return mAvatar != null && mAvatar.mLarge != null ? mAvatar.mLarge.mUrl : null;
    }

    public String getMediumAvatar() {
        return mAvatar != null && mAvatar.mMedium != null ? mAvatar.mMedium.mUrl : null;
    }

    public String getSmallAvatar() {
        return mAvatar != null && mAvatar.mSmall != null ? mAvatar.mSmall.mUrl : null;
    }

    @Deprecated
    public Photos getPhotos() {
        return mPhotos;
    }

    public List<String> getInterests() {
        return mInterests;
    }

    public List<String> getCommonInterests() {
        return mCommonInterests;
    }

    /**
     * Holds up to three sized variants. Each is read only through the avatar getters of the outer
     * class.
     */
    private static class Avatar implements Serializable {

        @SerializedName("large")
        private AvatarSize mLarge;
        @SerializedName("medium")
        private AvatarSize mMedium;
        @SerializedName("small")
        private AvatarSize mSmall;
    }

    private static class AvatarSize implements Serializable {

        @SerializedName("url")
        private String mUrl;
    }

    /**
     * Iteration and isEmpty/size work on the live list, while getAll hands out a copy.
     */
    public static class Photos implements Serializable, Iterable<String> {

        private final List<String> mPhotos;

        public Photos() {
            mPhotos = new ArrayList<>();
        }

        /**
         * Copies the elements into its own list, so later changes to the passed collection do not
         * show up here.
         */
        public Photos(Collection<String> collection) {
            this();
            mPhotos.addAll(collection);
        }

        public void add(String url) {
            mPhotos.add(url);
        }

        /**
         * List.remove(Object) drops only the first equal URL and does nothing if the URL is
         * absent.
         */
        public void remove(String photoUrl) {
            mPhotos.remove(photoUrl);
        }

        /**
         * Keeps the position of the first match. For [a,b,c], replace(b,x) gives [a,x,c], while
         * replace(z,x) finds nothing and appends, giving [a,b,c,x].
         */
        public void replace(String oldPhotoUrl, String newPhotoUrl) {
            int index = mPhotos.indexOf(oldPhotoUrl);
            if (index != -1) {
                mPhotos.remove(index);
                mPhotos.add(index, newPhotoUrl);
            } else {
                mPhotos.add(newPhotoUrl);
            }
        }

        /**
         * Returns a snapshot, so changing the result does not touch the stored list. The iterator
         * below is not a snapshot, and its remove changes the stored list.
         */
        public List<String> getAll() {
            return new ArrayList<>(mPhotos);
        }

        @Override
        public Iterator<String> iterator() {
            return mPhotos.iterator();
        }

        public boolean isEmpty() {
            return mPhotos.isEmpty();
        }

        public int size() {
            return mPhotos.size();
        }
    }
}
