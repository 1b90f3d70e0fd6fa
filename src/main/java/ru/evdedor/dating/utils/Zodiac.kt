/*
 * Lists the twelve zodiac signs, each tied to an icon drawable and a display string resource. Gson
 * reads and writes them by the lowercase SerializedName values instead of the constant names, so
 * server JSON such as "leo" maps to LEO; a value not listed here deserializes to null. Renaming a
 * constant is safe for JSON, but changing a SerializedName changes the wire format.
 */
package ru.evdedor.dating.utils

import com.beeline.oneplusone.client.R
import com.google.gson.annotations.SerializedName

/**
 * drawable and stringRes are Android resource ids, to be resolved through a Context before
 * display.
 */
enum class Zodiac(val drawable: Int, val stringRes: Int) {
    @SerializedName("aries")
    ARIES(R.drawable.ic_zodiac_aries, R.string.zodiac_aries),

    @SerializedName("taurus")
    TAURUS(R.drawable.ic_zodiac_taurus, R.string.zodiac_taurus),

    @SerializedName("gemini")
    GEMINI(R.drawable.ic_zodiac_gemini, R.string.zodiac_gemini),

    @SerializedName("cancer")
    CANCER(R.drawable.ic_zodiac_cancer, R.string.zodiac_cancer),

    @SerializedName("leo")
    LEO(R.drawable.ic_zodiac_leo, R.string.zodiac_leo),

    @SerializedName("virgo")
    VIRGO(R.drawable.ic_zodiac_virgo, R.string.zodiac_virgo),

    @SerializedName("libra")
    LIBRA(R.drawable.ic_zodiac_libra, R.string.zodiac_libra),

    @SerializedName("scorpio")
    SCORPIO(R.drawable.ic_zodiac_scorpio, R.string.zodiac_scorpio),

    @SerializedName("sagittarius")
    SAGITTARIUS(R.drawable.ic_zodiac_sagittarius, R.string.zodiac_sagittarius),

    @SerializedName("capricorn")
    CAPRICORN(R.drawable.ic_zodiac_capricorn, R.string.zodiac_capricorn),

    @SerializedName("aquarius")
    AQUARIUS(R.drawable.ic_zodiac_aquarius, R.string.zodiac_aquarius),

    @SerializedName("pisces")
    PISCES(R.drawable.ic_zodiac_pisces, R.string.zodiac_pisces)
}
