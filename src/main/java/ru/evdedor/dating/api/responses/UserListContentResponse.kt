/*
 * Response whose "response" key holds a list of UserContent; the list is null, not empty, when the
 * key is absent.
 */
package ru.evdedor.dating.api.responses

import com.google.gson.annotations.SerializedName

import ru.evdedor.dating.api.responses.content.UserContent

class UserListContentResponse : Response {

    @SerializedName("response")
    val response: List<UserContent>? = null

    constructor() : super()

    constructor(exception: Exception) : super(exception)

}
