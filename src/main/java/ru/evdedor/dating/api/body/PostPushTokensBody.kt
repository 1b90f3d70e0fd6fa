/*
 * Push token registration body; create fixes os to android and prefixes the token, so abc is sent
 * as gcm:abc.
 */
package ru.evdedor.dating.api.body

import com.google.gson.annotations.SerializedName

class PostPushTokensBody private constructor(@SerializedName("os") private val os: String,
                                             @SerializedName("token") private val token: String) {

    companion object {

        fun create(token: String) = PostPushTokensBody("android", "gcm:$token")
    }
}
