/*
 * Reply holding a list of users under response, built empty by Gson or from an exception.
 */
package ru.evdedor.dating.api.responses

import com.google.gson.annotations.SerializedName

import ru.evdedor.dating.api.responses.content.UserContent

class GetSearchUsersResponse: Response {
	constructor(): super()
	
	constructor(exception: Exception): super(exception)
	
	@SerializedName("response")
	val response: List<UserContent>? = null
}
