/*
 * Payment details shared by PaymentBody and SubscriptionBody; googlePlayOrderId is written as
 * payment_id, and both it and payload may be null.
 */
package ru.evdedor.dating.api.body

import com.google.gson.annotations.SerializedName

class PaymentParam(
        @SerializedName("type") private val type: PaymentType,
        @SerializedName("tariff") private val tariff: String,
        @SerializedName("payment_id") private val googlePlayOrderId: String?,
        @SerializedName("payload") private val payload: String?) {
}
