/*
 * Request body carrying the user's latitude and longitude as plain JSON numbers.
 */
package ru.evdedor.dating.api.body

import com.google.gson.annotations.SerializedName

class PutUsersMeLocationBody(@SerializedName("latitude") private val latitude: Double,
                             @SerializedName("longitude") private val longitude: Double)
