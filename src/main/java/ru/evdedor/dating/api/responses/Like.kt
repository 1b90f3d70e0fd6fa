package ru.evdedor.dating.api.responses

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Likes of a conversation or comment: whether I liked it and how many likes it has. Mutable so the
 * screens can update it after a like request.
 */
class Like: Serializable {
	@SerializedName("is_liked")
	var liked: Boolean = false
	
	@SerializedName("likes_number")
	var number: Int = 0
}
