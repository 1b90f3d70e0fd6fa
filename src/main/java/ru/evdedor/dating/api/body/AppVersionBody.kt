/*
 * Gson request body reporting the app name, its version and an optional push token.
 */
package ru.evdedor.dating.api.body

import com.google.gson.annotations.SerializedName

class AppVersionBody(
        @SerializedName("app") private val app: String,
        @SerializedName("version") private val version: String,
        @SerializedName("token") private val pushToken: String?
)
