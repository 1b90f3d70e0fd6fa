/*
 * Response holding a token string under "token", or an exception passed in through the second
 * constructor.
 */
package ru.evdedor.dating.api.responses

import com.google.gson.annotations.SerializedName

class TokenResponse : Response {
    @SerializedName("token")
    val token: String? = null

    constructor() : super()

    constructor(exception: Exception) : super(exception)
}
