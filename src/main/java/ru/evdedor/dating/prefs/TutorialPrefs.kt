/*
 * Declares tutorial shown flags, a reset call for each, and one clear.
 */
package ru.evdedor.dating.prefs

interface TutorialPrefs {
    val isFirstShowed: Boolean

    fun resetFirstShowed()

    val isSecondShowed: Boolean
    fun resetSecondShowed()

    val isFirstDiscussionShowed: Boolean
    fun resetFirstDiscussionShowed()

    fun clear()
}
