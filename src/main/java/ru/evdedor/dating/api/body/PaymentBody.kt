/*
 * Wraps a PaymentParam under the JSON key payment for Gson serialization.
 */
package ru.evdedor.dating.api.body

import com.google.gson.annotations.SerializedName

class PaymentBody(@SerializedName("payment") private val payment: PaymentParam)
