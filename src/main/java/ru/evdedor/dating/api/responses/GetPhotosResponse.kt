/*
 * Photos reply: response holds albums, each with name, creation time and photo strings.
 */
package ru.evdedor.dating.api.responses

import com.google.gson.annotations.SerializedName

import org.joda.time.DateTime

class GetPhotosResponse(exception: Exception): Response(exception) {
	@SerializedName("response")
	val response: Albums? = null

	
	class Albums {
		@SerializedName("albums")
		val albums: List<Album>? = null
	}

	/**
	 * name is lateinit, so reading it before Gson fills it throws.
	 */
	class Album {
		@SerializedName("name")
		lateinit var name: String

		@SerializedName("created_at")
		val createdAt: DateTime? = null

		@SerializedName("photos")
		val photos: List<String>? = null
	}
}
