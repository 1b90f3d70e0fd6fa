/*
 * Subscription post reply whose top-level status key maps to PostSubscriptionStatus.
 */
package ru.evdedor.dating.api.responses

import com.google.gson.annotations.SerializedName

class PostSubscriptionResponse: Response {
	constructor(): super()
	
	constructor(exception: Exception): super(exception)
	
	@SerializedName("status")
	val status: PostSubscriptionStatus? = null
}
