/*
 * Reply listing users under the response key, which can be built empty or from an exception.
 */
package ru.evdedor.dating.api.responses

import com.google.gson.annotations.SerializedName

import ru.evdedor.dating.api.responses.content.UserContent

class GetLikesMeResponse: Response {
	constructor(): super()
	
	constructor(exception: Exception): super(exception)
	
	@SerializedName("response")
	val response: List<UserContent>? = null
}
