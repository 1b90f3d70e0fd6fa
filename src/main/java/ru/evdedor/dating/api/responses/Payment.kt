/*
 * Purchase offer text: cost strings, info, and an InappId read from the id key.
 */
package ru.evdedor.dating.api.responses

import com.google.gson.annotations.SerializedName

class Payment {
	@SerializedName("cost")
	val cost: String? = null

	@SerializedName("cost_in_settings")
	val cost_in_settings: String? = null

	@SerializedName("info")
	val info: String? = null

	@SerializedName("id")
	val inappId: InappId? = null
}
