/*
 * Maps the week, month and three-month subscription prices to Payment objects;
 * "3month_subscription" starts with a digit, so the Kotlin field has a different name.
 */
package ru.evdedor.dating.api.responses

import com.google.gson.annotations.SerializedName

class SubscriptionSetInapp {

    @SerializedName("month_subscription")
    val monthSubscription: Payment? = null
    @SerializedName("week_subscription")
    val weekSubscription: Payment? = null
    @SerializedName("3month_subscription")
    val threeMonthSubscription: Payment? = null

}
