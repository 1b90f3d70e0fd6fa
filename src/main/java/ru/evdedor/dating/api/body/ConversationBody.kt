/*
 * Top-level request body that wraps a Conversation under the conversation key; create takes the
 * raw fields and builds the nested object itself.
 */
package ru.evdedor.dating.api.body

import com.google.gson.annotations.SerializedName

class ConversationBody private constructor(@SerializedName("conversation") private val conversation: Conversation) {

    companion object {

        fun create(latitude: Double, longitude: Double, title: String, text: String) =
                ConversationBody(Conversation.create(latitude, longitude, title, text))
    }
}
