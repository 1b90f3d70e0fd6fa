/*
 * Gson maps the search payload from the "response" key, and the exception constructor passes a
 * failed call's error to Response.
 */
package ru.evdedor.dating.api.responses

import com.google.gson.annotations.SerializedName

import ru.evdedor.dating.api.responses.content.SearchContent

class SearchResponse : Response {

    @SerializedName("response")
    val response: SearchContent? = null

    constructor() : super()

    constructor(exception: Exception) : super(exception)
}
