/*
 * Rating actions, where each SerializedName gives the lowercase string Gson writes and reads for
 * that constant.
 */
package ru.evdedor.dating.utils

import com.google.gson.annotations.SerializedName

enum class Rate {
    @SerializedName("like")
    LIKE,
    @SerializedName("dislike")
    DISLIKE,
    @SerializedName("delete")
    DELETE,
    @SerializedName("return")
    RETURN,
    @SerializedName("super_like")
    SUPER_LIKE
}
