/*
 * Social network values that Gson serializes under the short lowercase names.
 */
package ru.evdedor.dating.utils

import com.google.gson.annotations.SerializedName

enum class Social {
    @SerializedName("none")
    NONE,
    @SerializedName("fb")
    FB,
    @SerializedName("vk")
    VK,
    @SerializedName("ok")
    OK
}
