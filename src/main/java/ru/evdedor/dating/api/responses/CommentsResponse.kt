/*
 * Serializable page of comments with the total count and the is_commented flag, which default to
 * zero and false.
 */
package ru.evdedor.dating.api.responses

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class CommentsResponse: Serializable {
	@SerializedName("comments")
	val comments: List<Comment>? = null
	
	@SerializedName("comments_number")
	val commentsNumber: Int = 0
	
	@SerializedName("is_commented")
	val commented: Boolean = false
}
