/*
 * Like notification: the liker id is required and the text may be null.
 */
package ru.evdedor.dating.utils

data class PushNewLike(
    val userId: Int,
    val text: String?
) : Push
