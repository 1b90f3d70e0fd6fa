/*
 * Wraps SubscriptionInfo found under the "response" key, or hands an error to Response through the
 * exception constructor.
 */
package ru.evdedor.dating.api.responses

import com.google.gson.annotations.SerializedName

class SubscriptionInfoResponse : Response {

    @SerializedName("response")
    val response: SubscriptionInfo? = null

    constructor() : super()

    constructor(exception: Exception) : super(exception)
}
