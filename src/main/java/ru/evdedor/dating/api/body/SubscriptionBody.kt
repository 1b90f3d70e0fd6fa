/*
 * Wraps a PaymentParam under the subscription key, reusing the payment field layout.
 */
package ru.evdedor.dating.api.body

import com.google.gson.annotations.SerializedName

class SubscriptionBody(@SerializedName("subscription") private val subscriptionParam: PaymentParam)
