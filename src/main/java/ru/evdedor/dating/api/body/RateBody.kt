/*
 * One rating entry pairing a user id with a Rate; it is internal and built only via create, which
 * PostRatesBody calls once per pair.
 */
package ru.evdedor.dating.api.body

import com.google.gson.annotations.SerializedName

import ru.evdedor.dating.utils.Rate

internal class RateBody private constructor(@SerializedName("user_id") private val userId: String,
                                            @SerializedName("rate") private val rate: Rate) {

    companion object {

        fun create(userId: String, rate: Rate) = RateBody(userId, rate)
    }
}
