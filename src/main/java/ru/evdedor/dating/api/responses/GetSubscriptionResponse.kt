/*
 * Subscription reply read from the top-level status, tariff and type keys rather than from a
 * response wrapper, with the type key filling paymentType.
 */
package ru.evdedor.dating.api.responses

import com.google.gson.annotations.SerializedName

import ru.evdedor.dating.api.body.PaymentType

class GetSubscriptionResponse: Response {
	constructor(): super()
	
	constructor(exception: Exception): super(exception)
	
	@SerializedName("status")
	val status: SubscriptionStatus? = null
	
	@SerializedName("tariff")
	val tariff: String? = null
	
	@SerializedName("type")
	val paymentType: PaymentType? = null
}
