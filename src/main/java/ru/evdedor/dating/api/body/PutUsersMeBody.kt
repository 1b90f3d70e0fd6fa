/*
 * Mutable profile update body in which every field defaults to null, so callers can fill in any
 * subset of about, birth date, interests, name, photos and sex.
 */
package ru.evdedor.dating.api.body

import com.google.gson.annotations.SerializedName

import org.joda.time.LocalDate

import ru.evdedor.dating.utils.Sex

class PutUsersMeBody {

    @SerializedName("about")
    var about: String? = null

    @SerializedName("birth_date")
    var birthDate: LocalDate? = null

    @SerializedName("interests")
    var interests: List<String>? = null

    @SerializedName("name")
    var name: String? = null

    @SerializedName("photos")
    var photos: List<String>? = null

    @SerializedName("sex")
    var sex: Sex? = null
}
