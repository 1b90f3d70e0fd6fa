/*
 * Subscription states; only the first three have JSON names set with @SerializedName.
 */
package ru.evdedor.dating.api.responses

import com.google.gson.annotations.SerializedName

enum class SubscriptionStatus {
    @SerializedName("subscribed")SUBSCRIBED,
    @SerializedName("not_subscribed")NOT_SUBSCRIBED,
    @SerializedName("suspended")SUSPENDED,
    PHONE_IN_PROFILE_BY_DIFFERENT_PROVIDER,
    NO_PHONE_IN_PROFILE,
    SUBSCRIPTION_STATUS_UNAVAILABLE
}
