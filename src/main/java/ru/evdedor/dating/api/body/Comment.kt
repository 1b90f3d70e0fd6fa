/*
 * Gson model for a comment's text and optional recipient id; the private constructor leaves create
 * as the only way to build one, and ConversationCommentBody nests it.
 */
package ru.evdedor.dating.api.body

import com.google.gson.annotations.SerializedName

internal class Comment private constructor(@SerializedName("text") private val text: String,
                                           @SerializedName("recipient_id") private val recipientId: String?) {

    companion object {

        fun create(text: String, recipientId: String?) = Comment(text, recipientId)
    }
}
