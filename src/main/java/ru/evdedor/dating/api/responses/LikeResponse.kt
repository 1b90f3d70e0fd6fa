/*
 * Reply carrying the resulting Like under the response key.
 */
package ru.evdedor.dating.api.responses

import com.google.gson.annotations.SerializedName

class LikeResponse(exception: Exception): Response(exception) {
	@SerializedName("response")
	val response: Like? = null
}
