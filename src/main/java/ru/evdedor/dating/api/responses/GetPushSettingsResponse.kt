/*
 * Reply carrying a PushSettingsWrapper under the response key, which can also be built empty or
 * from an exception.
 */
package ru.evdedor.dating.api.responses

import com.google.gson.annotations.SerializedName

class GetPushSettingsResponse: Response {
	constructor(): super()
	
	constructor(exception: Exception): super(exception)
	
	@SerializedName("response")
	val response: PushSettingsWrapper? = null
}
