/*
 * Targets a user by id under the key id, with a nested SuperLike payload.
 */
package ru.evdedor.dating.api.body

import com.google.gson.annotations.SerializedName

class SuperLikeBody(@SerializedName("id") private val userId: String,
                    @SerializedName("superlike") private val superLike: SuperLike)
