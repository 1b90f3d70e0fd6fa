/*
 * Declares rate-dialog bookkeeping: rated flag and stars, open count, accumulated session
 * milliseconds, last dialog time and a reset.
 */
package ru.evdedor.dating.prefs

interface RatePrefs {
    fun rate(isRated: Boolean)

    fun isRated(): Boolean

    fun openApplication()

    fun numberOfApplicationsOpenings(): Int

    fun appendSessionLength(milis: Long)

    fun sessionLength(): Long

    fun clear(isEventOccured: Boolean)

    fun getRatedStars(): Int?

    fun setRatedStars(stars: Int)

    fun getLastShowTime(): Long?

    fun showRateDialogHappens()

}
