/*
 * Request body nesting a Comment under the comment key; create passes the text and nullable
 * recipient id through unchanged.
 */
package ru.evdedor.dating.api.body

import com.google.gson.annotations.SerializedName

class ConversationCommentBody private constructor(@SerializedName("comment") private val comment: Comment) {

    companion object {

        fun create(text: String, recipientId: String?) = ConversationCommentBody(Comment.create(text, recipientId))
    }
}
