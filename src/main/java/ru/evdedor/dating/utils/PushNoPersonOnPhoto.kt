/*
 * Rejected-photo notice for a photo with no person; the photo URL is kept private.
 */
package ru.evdedor.dating.utils

data class PushNoPersonOnPhoto(
    private val photo: String
) : Push {
}
