/*
 * Reply holding a single user under response, built empty or from an exception.
 */
package ru.evdedor.dating.api.responses

import com.google.gson.annotations.SerializedName

import ru.evdedor.dating.api.responses.content.UserContent

class GetUsersMeResponse: Response {
	constructor(): super()
	
	constructor(exception: Exception): super(exception)
	
	@SerializedName("response")
	val response: UserContent? = null
}
