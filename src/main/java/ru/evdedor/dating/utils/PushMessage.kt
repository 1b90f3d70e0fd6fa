/*
 * New-message notice whose sender name is private, so only userId can be read.
 */
package ru.evdedor.dating.utils

data class PushMessage(
    val userId: Int,
    private val userName: String
) : Push {
}
