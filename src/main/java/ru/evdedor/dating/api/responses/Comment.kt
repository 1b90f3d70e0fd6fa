/*
 * Serializable comment record filled by Gson from server JSON: author, id, text, last update time,
 * likes and the recipient's name, with absent fields left null or zero.
 */
package ru.evdedor.dating.api.responses

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import org.joda.time.DateTime

import ru.evdedor.dating.api.responses.content.UserContent

class Comment: Serializable {
	@SerializedName("user")
	val user: UserContent? = null
	
	@SerializedName("id")
	val id: Int = 0
	
	@SerializedName("text")
	val text: String? = null
	
	@SerializedName("updated_at")
	val updated: DateTime? = null
	
	@SerializedName("likes")
	val likes: Like? = null
	
	@SerializedName("recipient_name")
	val recipientName: String? = null
}
