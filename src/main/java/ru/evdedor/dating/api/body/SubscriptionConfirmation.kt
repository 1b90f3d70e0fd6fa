/*
 * Holds a single code, which ConfirmSubscriptionBody nests under subscription_confirmation.
 */
package ru.evdedor.dating.api.body

import com.google.gson.annotations.SerializedName

class SubscriptionConfirmation(@SerializedName("code") private val code: String)
