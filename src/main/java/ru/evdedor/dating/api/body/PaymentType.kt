/*
 * Payment kinds; the SerializedName annotations make Gson write them as inapp and writeoff.
 */
package ru.evdedor.dating.api.body

import com.google.gson.annotations.SerializedName

enum class PaymentType {

    @SerializedName("inapp")
    INAPP,

    @SerializedName("writeoff")
    WRITEOFF
}
