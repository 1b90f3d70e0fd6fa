/*
 * Holds the in-app product sku read from JSON.
 */
package ru.evdedor.dating.api.responses

import com.google.gson.annotations.SerializedName

class InappId {
	@SerializedName("sku")
	val sku: String? = null
}
