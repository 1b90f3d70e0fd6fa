/*
 * Gson-mapped reply to a photo upload, carrying the stored photo's url.
 */
package ru.evdedor.dating.api.responses

import com.google.gson.annotations.SerializedName

class AddPhotoResponse(exception: Exception): Response(exception) {
	@SerializedName("url")
	val url: String? = null
}
