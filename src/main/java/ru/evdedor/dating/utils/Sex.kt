/*
 * Sex choice with a fixed 0–2 integer code. fromInt reverses toInt and returns null for null or
 * any other number.
 */
package ru.evdedor.dating.utils

enum class Sex {
    BOTH, WOMAN, MAN;

    fun toInt() = when (this) {
        BOTH -> 0
        WOMAN -> 1
        MAN -> 2
    }

    companion object {
        @JvmStatic
        fun fromInt(i: Int?) = when (i) {
            0 -> BOTH
            1 -> WOMAN
            2 -> MAN

            else -> null
        }
    }
}
