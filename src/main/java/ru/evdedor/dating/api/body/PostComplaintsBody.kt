/*
 * Complaint about a user with a numeric reason and optional message, which can be built only
 * through create.
 */
package ru.evdedor.dating.api.body

import com.google.gson.annotations.SerializedName

import ru.evdedor.dating.enums.BanReason

class PostComplaintsBody private constructor(@SerializedName("user_id") private val userId: String,
                                             @SerializedName("reason") private val reason: Int,
                                             @SerializedName("message") private val message: String?) {

    companion object {

        fun create(userId: String, reason: BanReason?, message: String?) =
                PostComplaintsBody(userId, reason?.toInt() ?: 0, message)
    }
}
