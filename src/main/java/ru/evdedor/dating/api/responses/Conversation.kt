/*
 * Serializable conversation post mapped by Gson, holding author, text, timestamps, comments, likes
 * and an optional location. It implements Clusterizable so clustering code can read its position.
 */
package ru.evdedor.dating.api.responses

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import org.joda.time.DateTime

import ru.evdedor.dating.api.responses.content.UserContent
import ru.evdedor.dating.cluster.Clusterizable
import ru.evdedor.dating.cluster.GeoPoint

class Conversation: Serializable, Clusterizable {
	@SerializedName("id")
	val id: Int = 0
	
	@SerializedName("text")
	val text: String? = null
	
	@SerializedName("title")
	val title: String? = null
	
	@SerializedName("user")
	val user: UserContent? = null
	
	@SerializedName("updated_at")
	val updated: DateTime? = null
	
	@SerializedName("comments")
	val comments: Comments? = null
	
	@SerializedName("likes")
	val likes: Like? = null
	
	@SerializedName("created_at")
	val created: DateTime? = null
	
	@SerializedName("location")
	val location: Location? = null
	
	/**
	 * Builds the point from location, so callers must pass only conversations that have one, since
	 * !! throws NullPointerException when it is null.
	 */
	override fun getGeoPoint(): GeoPoint {
		return GeoPoint(location!!.latitude, location!!.longitude)
	}
}
