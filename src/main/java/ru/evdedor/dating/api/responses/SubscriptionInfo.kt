/*
 * Gson-mapped subscription details: in-app options under "inapp" and write-off terms under
 * "writeoff", each left null when its key is absent.
 */
package ru.evdedor.dating.api.responses

import com.google.gson.annotations.SerializedName

class SubscriptionInfo {

    @SerializedName("inapp")
    val subscriptionInapp: SubscriptionSetInapp? = null
    @SerializedName("writeoff")
    val subscriptionWriteoff: SubscriptionWriteoff? = null

}
