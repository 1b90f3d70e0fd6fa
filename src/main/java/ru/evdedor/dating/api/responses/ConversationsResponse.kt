/*
 * List of conversations returned under the response key of the reply.
 */
package ru.evdedor.dating.api.responses

import com.google.gson.annotations.SerializedName

class ConversationsResponse(exception: Exception): Response(exception) {
	@SerializedName("response")
	val response: ArrayList<Conversation>? = null
}
