/*
 * Match notification with the matched user's numeric id and name.
 */
package ru.evdedor.dating.utils

data class PushMatch(
    val userId: Int,
    val userName: String
) : Push
