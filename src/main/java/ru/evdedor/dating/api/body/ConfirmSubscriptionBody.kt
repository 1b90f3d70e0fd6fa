/*
 * Wraps a SubscriptionConfirmation under the JSON key subscription_confirmation for Gson
 * serialization.
 */
package ru.evdedor.dating.api.body

import com.google.gson.annotations.SerializedName

class ConfirmSubscriptionBody(@SerializedName("subscription_confirmation") private val confirmation: SubscriptionConfirmation)
