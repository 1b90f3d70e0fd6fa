/*
 * Reply listing users under response. Besides the empty and exception constructors, a third passes
 * an existing Response to the base class.
 */
package ru.evdedor.dating.api.responses

import com.google.gson.annotations.SerializedName

import ru.evdedor.dating.api.responses.content.UserContent

class GetMatchesResponse: Response {
	@SerializedName("response")
	val response: List<UserContent>? = null
	
	
	constructor(): super()
	
	constructor(exception: Exception): super(exception)
	
	constructor(response: Response): super(response)
}
