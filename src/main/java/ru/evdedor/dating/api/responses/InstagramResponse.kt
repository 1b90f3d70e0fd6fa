/*
 * Reply with Instagram data under response: photo count, profile url and photos.
 */
package ru.evdedor.dating.api.responses

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import ru.evdedor.dating.api.responses.content.UserContent

class InstagramResponse: Response {
	constructor(): super()
	
	constructor(exception: Exception): super(exception)
	
	@SerializedName("response")
	val response: InstagramContent? = null
	
	
	
	/**
	 * Serializable, and photos reuses the UserContent.Photos type that PhotosAdapter converts from
	 * a plain JSON array of strings.
	 */
	class InstagramContent: Serializable {
		@SerializedName("photos_count")
		val count: Int = 0
		
		@SerializedName("profile_url")
		val url: String? = null
		
		@SerializedName("photos")
		val photos: UserContent.Photos? = null
		
		
	}
}
