/*
 * Asks the app, by broadcast, to show the rate dialog every 30 seconds, starting 30 seconds after
 * start, until the stored prefs report the app as rated.
 */
package ru.evdedor.dating.utils

import android.content.Context
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit
import ru.evdedor.dating.prefs.RatePrefs

object RateAppDialogTimer {

    private var timer: Timer? = null

    fun start(ratePrefs: RatePrefs, context: Context) {
        // Cancelling first means calling start again never leaves two timers running.
        timer?.cancel()
        if (!ratePrefs.isRated()) {
            timer = Timer()
            timer!!.scheduleAtFixedRate(object : TimerTask() {
                override fun run() {
                    if (ratePrefs.isRated()) timer?.cancel()
                    BroadcastUtil.sendShowRateDialog(context)
                }
            }, TimeUnit.SECONDS.toMillis(30L), TimeUnit.SECONDS.toMillis(30L)
            )
        }
    }
}
