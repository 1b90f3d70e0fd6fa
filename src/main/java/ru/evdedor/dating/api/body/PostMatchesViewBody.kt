/*
 * Request body carrying a list of user ids under the user_ids key.
 */
package ru.evdedor.dating.api.body

import com.google.gson.annotations.SerializedName

class PostMatchesViewBody(@SerializedName("user_ids") private val userIds: List<String>)
