/*
 * Comeback notification that holds only its required text.
 */
package ru.evdedor.dating.utils

data class PushComeback(
    val text: String
) : Push
