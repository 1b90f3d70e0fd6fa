/*
 * Reply to posting rates, where response wraps a matches list of users.
 */
package ru.evdedor.dating.api.responses

import com.google.gson.annotations.SerializedName

import ru.evdedor.dating.api.responses.content.UserContent

class PostRatesResponse: Response {
	constructor(): super()
	
	constructor(exception: Exception): super(exception)
	
	@SerializedName("response")
	val response: Matches? = null
	
	/**
	 * matches is lateinit, so reading it when the JSON lacked the key throws.
	 */
	class Matches {
		@SerializedName("matches")
		lateinit var matches: List<UserContent>
	}
}
