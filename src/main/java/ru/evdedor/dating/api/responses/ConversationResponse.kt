/*
 * Single conversation returned under the response key of the reply.
 */
package ru.evdedor.dating.api.responses

import com.google.gson.annotations.SerializedName

class ConversationResponse(exception: Exception): Response(exception) {
	@SerializedName("response")
	val response: Conversation? = null
}
