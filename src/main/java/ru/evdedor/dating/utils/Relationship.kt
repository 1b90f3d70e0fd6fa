/*
 * Relationship states that Gson reads and writes under lowercase names. toRate maps the three that
 * are also rates and returns null for NONE and MATCH.
 */
package ru.evdedor.dating.utils

import com.google.gson.annotations.SerializedName

enum class Relationship {
    @SerializedName("none")
    NONE,
    @SerializedName("like")
    LIKE,
    @SerializedName("dislike")
    DISLIKE,
    @SerializedName("match")
    MATCH,
    @SerializedName("superlike")
    SUPER_LIKE;

    fun toRate() = when (this) {
        LIKE -> Rate.LIKE
        DISLIKE -> Rate.DISLIKE
        SUPER_LIKE -> Rate.SUPER_LIKE
        else -> null
    }

}
