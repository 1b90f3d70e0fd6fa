/*
 * Notice that a user was removed, carrying only that user's id.
 */
package ru.evdedor.dating.utils

data class PushUserRemoved(
    val userId: Int
) : Push
