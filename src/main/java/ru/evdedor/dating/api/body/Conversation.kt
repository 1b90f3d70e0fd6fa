/*
 * Gson model of a new conversation, holding its coordinates, title and text. The private
 * constructor forces creation through create, which ConversationBody calls to nest this object
 * under the conversation key.
 */
package ru.evdedor.dating.api.body

import com.google.gson.annotations.SerializedName

internal class Conversation private constructor(@SerializedName("latitude") private val latitude: Double,
                                                @SerializedName("longitude") private val longitude: Double,
                                                @SerializedName("title") private val title: String,
                                                @SerializedName("text") private val text: String) {

    companion object {

        fun create(latitude: Double, longitude: Double, title: String, text: String) =
                Conversation(latitude, longitude, title, text)
    }
}
