/*
 * Three super-like purchase options, each a Payment mapped from the keys superlike1 to superlike3
 * and left null when absent.
 */
package ru.evdedor.dating.api.responses

import com.google.gson.annotations.SerializedName

class SuperLikePayments {

    @SerializedName("superlike1")
    val superLike1: Payment? = null
    @SerializedName("superlike2")
    val superLike2: Payment? = null
    @SerializedName("superlike3")
    val superLike3: Payment? = null

}
