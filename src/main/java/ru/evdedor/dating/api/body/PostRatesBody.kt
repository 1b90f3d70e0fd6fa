/*
 * Builds one rates list of RateBody entries from user id and Rate pairs.
 */
package ru.evdedor.dating.api.body

import android.support.v4.util.Pair

import com.google.gson.annotations.SerializedName

import ru.evdedor.dating.utils.Rate

class PostRatesBody private constructor(@SerializedName("rates") private val rates: List<RateBody>) {

    companion object {

        fun create(vararg pairs: Pair<String, Rate>): PostRatesBody {
            val rates: MutableList<RateBody> = mutableListOf()
            // Each Pair half is asserted with !!, so a null half throws, and passing no pairs
            // gives an empty list.
            pairs.forEach { rates.add(RateBody.create(it.first!!, it.second!!)) }
            return PostRatesBody(rates)
        }
    }
}
