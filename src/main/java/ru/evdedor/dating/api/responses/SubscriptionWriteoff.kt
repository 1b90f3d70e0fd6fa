/*
 * Write-off terms: cost as display text, costDigit as a number that stays 0 when its key is
 * missing, plus info text.
 */
package ru.evdedor.dating.api.responses

import com.google.gson.annotations.SerializedName

class SubscriptionWriteoff {

    @SerializedName("cost")
    val cost: String? = null
    @SerializedName("cost_digit")
    val costDigit: Int = 0
    @SerializedName("info")
    val info: String? = null

}
