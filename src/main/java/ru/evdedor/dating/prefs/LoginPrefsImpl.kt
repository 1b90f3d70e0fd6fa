/*
 * Stores the signed-in user's profile in a key-value Prefs store, one key per field, with init
 * copying a UserContent in and clear writing null or default values back. Enums are saved by
 * constant name and parsed with valueOf. Lists and photo sets are joined with ';' into one string
 * and split on read. The birth date is kept as UTC-midnight milliseconds. Getters rebuild their
 * values from these encodings on every call, so a read after init or an update sees the latest
 * write.
 */
package ru.evdedor.dating.prefs

import org.apache.commons.lang3.StringUtils
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.LocalDate

import ru.evdedor.dating.api.responses.content.UserContent
import ru.evdedor.dating.utils.Sex
import ru.evdedor.dating.utils.Social
import ru.evdedor.dating.utils.Zodiac

class LoginPrefsImpl(private val mPrefs: Prefs) : LoginPrefs {

    override fun init(info: UserContent) {
        updateId(info.id)
        updateName(info.name)
        updateBirthDate(info.birthDate)
        updateInterests(info.interests)
        updateCommonInterests(info.commonInterests)
        updateSex(info.sex)
        updateAbout(info.about)
        updatePhotos(info.photos)
        updateSocial(info.social)
        updateInstagramPhotos(info.instagramPhotos)
        updateInstagramPhotosCount(info.instagramPhotosCount)
        updateInstagramPhotosUrl(info.instagramUrl)
        // Both flags default to true when the response leaves them null, matching the defaults the
        // two A/B getters use.
        updateIsDiscussionEnabled(info.isDiscussionEnabled ?: true)
        updateIsNewSuperLike(info.isNewSuperLike ?: true)
        updateZodiac(info.zodiac)
    }

    override fun updateZodiac(zodiac: Zodiac?) {
        mPrefs.putString(Tags.KEY_ZODIAC, zodiac?.name)
    }

    override fun getZodiac(): Zodiac? {
        val zodiac = mPrefs.getString(Tags.KEY_ZODIAC)
        return if (zodiac == null) {
            null
        } else {
            // valueOf throws if the stored string names no Zodiac constant; the same holds for Sex
            // and Social below.
            Zodiac.valueOf(zodiac)
        }
    }

    /**
     * The two A/B flags written by init are not touched here and keep their last values; the app
     * version becomes -1 and registration progress false.
     */
    override fun clear() {
        updateId(null)
        updateName(null)
        updateBirthDate(null)
        updateInterests(null)
        updateCommonInterests(null)
        updateSex(null)
        updateAbout(null)
        updatePhotos(null)
        updateSocial(null)
        updateInstagramPhotos(null)
        updateInstagramPhotosCount(null)
        updateInstagramPhotosUrl(null)
        updateAppVersion(-1)
        updateRegistrationProgress(false)
        updateZodiac(null)
    }

    override fun getId() = mPrefs.getString(Tags.KEY_ID)

    private fun updateId(id: String?) {
        mPrefs.putString(Tags.KEY_ID, id)
    }

    /**
     * Null when no photos are stored.
     */
    override fun getPhoto() = getPhotos().firstOrNull()

    override fun getPhotos(): UserContent.Photos {
        val photos = mPrefs.getString(Tags.KEY_PHOTOS)
        return if (photos == null) {
            UserContent.Photos()
        } else {
            // StringUtils.split drops empty tokens, so "a;;b" reads back as two items and a stored
            // empty string as none; an entry that itself contains ';' would come back as two.
            UserContent.Photos(StringUtils.split(photos, ';').toList())
        }
    }

    /**
     * StringUtils.join gives null for null input, so updatePhotos(null) stores null and getPhotos
     * then returns an empty Photos; entries a and b are stored as "a;b".
     */
    override fun updatePhotos(photos: UserContent.Photos?) = mPrefs.putString(Tags.KEY_PHOTOS, StringUtils.join(photos, ';'))

    override fun getName() = mPrefs.getString(Tags.KEY_NAME)

    override fun updateName(name: String?) {
        mPrefs.putString(Tags.KEY_NAME, name)
    }

    fun updateIsDiscussionEnabled(isDiscussionEnabled: Boolean) {
        mPrefs.putBoolean(Tags.KEY_DISCUSSION_ENABLED, isDiscussionEnabled)
    }

    fun updateIsNewSuperLike(isNewSuperLike: Boolean) {
        mPrefs.putBoolean(Tags.KEY_NEW_SUPER_LIKE_ENABLED, isNewSuperLike)
    }

    override fun getSex(): Sex? {
        val sex = mPrefs.getString(Tags.KEY_SEX)
        return if (sex == null) {
            null
        } else {
            Sex.valueOf(sex)
        }
    }

    override fun updateSex(sex: Sex?) {
        mPrefs.putString(Tags.KEY_SEX, sex?.name)
    }

    override fun isRegistrationInProgress() = mPrefs.getBoolean(Tags.KEY_IS_REGISTRATION_IN_PROGRESS, false)

    override fun updateRegistrationProgress(isInProgress: Boolean) {
        mPrefs.putBoolean(Tags.KEY_IS_REGISTRATION_IN_PROGRESS, isInProgress)
    }

    override fun getBirthDate(): LocalDate? {
        val birthDate = mPrefs.getLong(Tags.KEY_BIRTHDATE)
        return if (birthDate == null) {
            null
        } else {
            // Read back in UTC so the calendar date matches what updateBirthDate wrote: 1990-05-17
            // is stored as that day's UTC midnight and returns as 1990-05-17 whatever the device
            // zone.
            LocalDate(birthDate, DateTimeZone.UTC)
        }
    }

    override fun updateBirthDate(date: LocalDate?) {
        val time: DateTime? = date?.toDateTimeAtStartOfDay(DateTimeZone.UTC)
        val millis = time?.millis
        mPrefs.putLong(Tags.KEY_BIRTHDATE, millis)
    }

    override fun getAbout() = mPrefs.getString(Tags.KEY_ABOUT)

    override fun updateAbout(about: String?) = mPrefs.putString(Tags.KEY_ABOUT, about)

    override fun getSocial(): Social? {
        val social = mPrefs.getString(Tags.KEY_SOCIAL)
        return if (social == null) {
            null
        } else {
            Social.valueOf(social)
        }
    }

    fun updateSocial(social: Social?) {
        mPrefs.putString(Tags.KEY_SOCIAL, social?.name)
    }

    override fun getInterests(): List<String> {
        val interests = mPrefs.getString(Tags.KEY_INTERESTS)
        return if (interests == null) {
            ArrayList()
        } else {
            // Returns a mutable list, and an empty ArrayList when nothing is stored, so callers
            // never get null.
            StringUtils.split(interests, ';').toMutableList()
        }
    }

    override fun updateInterests(interests: List<String>?) {
        mPrefs.putString(Tags.KEY_INTERESTS, StringUtils.join(interests, ';'))
    }

    fun updateCommonInterests(interests: List<String>?) = mPrefs.putString(Tags.KEY_COMMON_INTERESTS, StringUtils.join(interests, ';'))

    override fun updateInstagramPhotos(photos: UserContent.Photos?) {
        mPrefs.putString(Tags.KEY_INSTA_PHOTOS, StringUtils.join(photos, ';'))
    }

    override fun getInstagramPhotos(): UserContent.Photos {
        val photos = mPrefs.getString(Tags.KEY_INSTA_PHOTOS)
        return if (photos == null) {
            UserContent.Photos()
        } else {
            UserContent.Photos(StringUtils.split(photos, ';').toList())
        }
    }

    override fun updateInstagramPhotosCount(count: Int?) {
        mPrefs.putInt(Tags.KEY_INSTA_PHOTOS_COUNT, count)
    }

    override fun getInstagramPhotosCount() = mPrefs.getInt(Tags.KEY_INSTA_PHOTOS_COUNT)

    override fun updateInstagramPhotosUrl(url: String?) {
        mPrefs.putString(Tags.KEY_INSTA_PHOTOS_URL, url)
    }

    override fun getInstagramPhotosUrl() = mPrefs.getString(Tags.KEY_INSTA_PHOTOS_URL)

    /**
     * Unlike hasLoginData this needs the id but accepts an empty name, since the name is only
     * checked for null.
     */
    override fun isProfileDataFilled() = getId() != null && getBirthDate() != null && getName() != null && getSex() != null

    /**
     * StringUtils.isNotEmpty rejects both null and "", so an empty stored name fails here; the id
     * is not required.
     */
    override fun hasLoginData() = StringUtils.isNotEmpty(getName()) && getBirthDate() != null && getSex() != null

    override fun updateAppVersion(versionCode: Int) = mPrefs.putInt(Tags.KEY_APP_VERSION, versionCode)

    /**
     * Both A/B flags read as true when never written.
     */
    override fun isAbTestDiscussionEnabled() = mPrefs.getBoolean(Tags.KEY_DISCUSSION_ENABLED, true)

    override fun isNewSuperlikeABTest() = mPrefs.getBoolean(Tags.KEY_NEW_SUPER_LIKE_ENABLED, true)

    /**
     * These strings are the storage keys; renaming one leaves values already saved under the old
     * key unread.
     */
    private object Tags {
        val KEY_IS_REGISTRATION_IN_PROGRESS = "KEY_IS_REGISTRATION_IN_PROGRESS"

        val KEY_ID = "login_id"

        val KEY_BIRTHDATE = "login_birthDate"
        val KEY_NAME = "login_name"
        val KEY_SEX = "login_gender"
        val KEY_ABOUT = "login_about"
        val KEY_SOCIAL = "login_social"
        val KEY_PHOTOS = "login_photos"
        val KEY_INTERESTS = "login_interests"
        val KEY_COMMON_INTERESTS = "login_common_interests"
        val KEY_INSTA_PHOTOS = "login_instagram_photos"
        val KEY_INSTA_PHOTOS_COUNT = "login_instagram_photos_count"
        val KEY_INSTA_PHOTOS_URL = "login_instagram_photos_url"
        val KEY_ZODIAC = "KEY_ZODIAC"

        val KEY_APP_VERSION = "KEY_APP_VERSION"

        val KEY_DISCUSSION_ENABLED = "KEY_DISCUSSION_ENABLED"

        val KEY_NEW_SUPER_LIKE_ENABLED = "KEY_NEW_SUPER_LIKE_ENABLED"
    }
}
