/*
 * Reply carrying SuperLikePayments under response, built empty or from an exception.
 */
package ru.evdedor.dating.api.responses

import com.google.gson.annotations.SerializedName

class PaymentInfoResponse: Response {
	@SerializedName("response")
	val response: SuperLikePayments? = null

	constructor(): super()

	constructor(exception: Exception): super(exception)
}
