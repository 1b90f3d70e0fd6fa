/*
 * Rejected-photo notice for adult content; the photo URL is kept private.
 */
package ru.evdedor.dating.utils

data class PushNudity(
    private val photo: String
) : Push
