/*
 * Reply holding a single UserContent under the response key, built from an exception.
 */
package ru.evdedor.dating.api.responses

import com.google.gson.annotations.SerializedName

import ru.evdedor.dating.api.responses.content.UserContent

class PutUsersMeResponse(exception: Exception): Response(exception) {
	@SerializedName("response")
	val response: UserContent? = null
}
