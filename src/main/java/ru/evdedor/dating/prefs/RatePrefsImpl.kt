/*
 * Persists the rate-the-app bookkeeping in Prefs: whether the user rated, how often the app was
 * opened, total session time, the stars given and when the dialog was last shown. Counters are
 * updated by reading the current value and writing it back changed, and clear resets them for
 * another round.
 */
package ru.evdedor.dating.prefs

class RatePrefsImpl(
        private val mPrefs: Prefs
) : RatePrefs {

    override fun rate(isRated: Boolean) {
        mPrefs.putBoolean(Tags.KEY_RATE, isRated)
    }

    override fun isRated(): Boolean {
        return mPrefs.getBoolean(Tags.KEY_RATE, false)
    }

    override fun openApplication() {
        // A missing count reads as 0, so the first opening stores 1.
        val current: Int = mPrefs.getInt(Tags.KEY_OPENINGS, 0)!!
        mPrefs.putInt(Tags.KEY_OPENINGS, current + 1)
    }

    override fun numberOfApplicationsOpenings(): Int {
        return mPrefs.getInt(Tags.KEY_OPENINGS, 0)!!
    }

    override fun appendSessionLength(milis: Long) {
        // Session time accumulates: sessions of 30000 and 45000 ms leave 75000 stored.
        val current: Long = mPrefs.getLong(Tags.KEY_SESSION_LENGTH, 0L)!!
        mPrefs.putLong(Tags.KEY_SESSION_LENGTH, current + milis)
    }

    override fun sessionLength(): Long {
        return mPrefs.getLong(Tags.KEY_SESSION_LENGTH, 0L)!!
    }

    override fun clear(isEventOccurred: Boolean) {
        // The rated flag is reset only when the event occurred, while the counters, show time and
        // stars are reset in every case.
        if (isEventOccurred) {
            mPrefs.putBoolean(Tags.KEY_RATE, null)
        }
        mPrefs.putInt(Tags.KEY_OPENINGS, null)
        mPrefs.putLong(Tags.KEY_SESSION_LENGTH, null)
        mPrefs.putLong(Tags.KEY_LAST_SHOW_TIME, null)
        mPrefs.putLong(Tags.KEY_RATED_STARS, null)
    }

    override fun getRatedStars(): Int? {
        return mPrefs.getInt(Tags.KEY_RATED_STARS)
    }

    override fun setRatedStars(stars: Int) = mPrefs.putInt(Tags.KEY_RATED_STARS, stars)

    override fun showRateDialogHappens() {
        // Wall-clock milliseconds, so anything compared against this value shifts if the device
        // clock is changed.
        mPrefs.putLong(Tags.KEY_LAST_SHOW_TIME, System.currentTimeMillis())
    }

    override fun getLastShowTime(): Long? {
        return mPrefs.getLong(Tags.KEY_LAST_SHOW_TIME, null)
    }

    private companion object Tags {
        val KEY_RATE = "rate_rate"
        val KEY_OPENINGS = "rate_openings"
        val KEY_SESSION_LENGTH = "rate_session_length"
        val KEY_LAST_SHOW_TIME = "rate_last_show_time"
        val KEY_RATED_STARS = "rate_rated_stars"
    }


}
