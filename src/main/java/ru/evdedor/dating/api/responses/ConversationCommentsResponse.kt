/*
 * Wraps a conversation's comment page under the response key.
 */
package ru.evdedor.dating.api.responses

import com.google.gson.annotations.SerializedName

class ConversationCommentsResponse(exception: Exception): Response(exception) {
	@SerializedName("response")
	val response: CommentsResponse? = null
}
