/*
 * Push permission map read from the allow key.
 */
package ru.evdedor.dating.api.responses

import com.google.gson.annotations.SerializedName

class PushSettings {
	@SerializedName("allow")
	var pushes: Map<String, Boolean>? = null
	
	
	/**
	 * A missing map or key means true, so {NEW_MATCH: false} turns only NEW_MATCH off.
	 */
	fun convert(): Map<PushName, Boolean> {
		val result = HashMap<PushName, Boolean>()
		
		PushName.values().forEach {
			val push = pushes?.get(it.name.toUpperCase()) ?: true
			
			result[it] = push
		}
		
		return result
	}
}
