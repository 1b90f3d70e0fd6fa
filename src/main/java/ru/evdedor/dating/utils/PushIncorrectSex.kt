/*
 * Possible wrong-sex notice: photo URLs, possibly empty, and optional text.
 */
package ru.evdedor.dating.utils

data class PushIncorrectSex(
    val urls: List<String>,
    val text: String?
) : Push
