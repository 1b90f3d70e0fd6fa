/*
 * Optional super-like message, nested by SuperLikeBody under the superlike key.
 */
package ru.evdedor.dating.api.body

import com.google.gson.annotations.SerializedName

class SuperLike(@SerializedName("message") private val message: String?)
