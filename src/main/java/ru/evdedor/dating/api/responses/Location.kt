/*
 * Serializable latitude and longitude pair, defaulting to 0.0, from which Conversation builds its
 * GeoPoint.
 */
package ru.evdedor.dating.api.responses

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class Location: Serializable {
	@SerializedName("latitude")
	val latitude: Double = 0.0
	
	@SerializedName("longitude")
	val longitude: Double = 0.0
}
