/*
 * Status values, mapped from the "ok" and "wait_confirm" JSON strings.
 */
package ru.evdedor.dating.api.responses

import com.google.gson.annotations.SerializedName

enum class PostSubscriptionStatus {
	@SerializedName("ok")
	OK,

	@SerializedName("wait_confirm")
	WAIT_CONFIRM
}
