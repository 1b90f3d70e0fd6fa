package ru.evdedor.dating.api.responses

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Comments of a conversation: whether I commented and how many comments it has. Mutable so the
 * screens can update it after a comment is posted or deleted.
 */
class Comments: Serializable {
	@SerializedName("is_commented")
	var commented: Boolean = false
	
	@SerializedName("comments_number")
	var number: Int = 0
}
