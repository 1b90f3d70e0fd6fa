/*
 * Declares the stored profile of the logged-in user: bulk init from a UserContent and clear, a
 * getter and mostly a matching update for each field, two readiness checks and two A/B flags.
 */
package ru.evdedor.dating.prefs

import org.joda.time.LocalDate

import ru.evdedor.dating.api.responses.content.UserContent
import ru.evdedor.dating.utils.Sex
import ru.evdedor.dating.utils.Social
import ru.evdedor.dating.utils.Zodiac

interface LoginPrefs {

    fun init(info: UserContent)

    fun clear()

    fun getId(): String?

    fun getPhotos(): UserContent.Photos

    fun getPhoto(): String?

    fun getName(): String?

    fun updateName(name: String?)

    fun getSex(): Sex?

    fun updateSex(sex: Sex?)

    fun isRegistrationInProgress(): Boolean

    fun updateRegistrationProgress(isInProgress: Boolean)

    fun getBirthDate(): LocalDate?

    fun updateBirthDate(date: LocalDate?)

    fun getAbout(): String?

    fun updateAbout(about: String?)

    fun getSocial(): Social?

    fun getInterests(): List<String>

    fun updateInterests(interests: List<String>?)

    /**
     * The photo getters and getInterests have non-null return types, so an absent value has to
     * come back empty, while the scalar getters return null.
     */
    fun getInstagramPhotos(): UserContent.Photos

    fun updateInstagramPhotos(photos: UserContent.Photos?)

    fun getInstagramPhotosCount(): Int?

    fun updateInstagramPhotosCount(count: Int?)

    fun getInstagramPhotosUrl(): String?

    fun updateInstagramPhotosUrl(url: String?)

    fun getZodiac(): Zodiac?

    fun updateZodiac(zodiac: Zodiac?)

    fun isProfileDataFilled(): Boolean

    fun hasLoginData(): Boolean

    fun updateAppVersion(versionCode: Int)

    fun isAbTestDiscussionEnabled(): Boolean

    fun isNewSuperlikeABTest(): Boolean

    fun updatePhotos(photos: UserContent.Photos?)
}
