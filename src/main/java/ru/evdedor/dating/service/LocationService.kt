/*
 * Uploads the device's location to the server while the user is logged in, either continuously or
 * through a repeating alarm. Companion helpers send action intents, and onStartCommand either
 * cancels the alarm, schedules it or calls start(). start() links the location stream to an upload
 * call and then starts the publisher. The subscription field is shared by start, stop and
 * onDestroy, and each start drops the previous subscription.
 */
package ru.evdedor.dating.service

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import ru.evdedor.dating.api.responses.Response
import ru.evdedor.dating.utils.ObserverAdapter
import rx.Observable
import rx.Subscription

class LocationService : BaseService() {

    private var mSubscription: Subscription? = null
    /**
     * The pending intent targets this service with action.background, so each alarm firing comes
     * back through onStartCommand into start(). Request code 0 with FLAG_UPDATE_CURRENT makes
     * later cancel() calls match this same alarm.
     */
    private val mPendingIntent by lazy {
        val intent = Intent(this, LocationService::class.java).setAction("action.background")
        PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    companion object {

        fun startBackground(context: Context) {
            context.startService(Intent(context, LocationService::class.java).setAction("action.start-background"))
        }

        fun start(context: Context) {
            context.startService(Intent(context, LocationService::class.java).setAction("action.start"))
        }

        fun stop(context: Context) {
            context.startService(Intent(context, LocationService::class.java).setAction("action.stop"))
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.let {
            when (it.action) {
                "action.start" -> {
                    // A foreground start cancels any background alarm first, so the alarm and the
                    // continuous stream do not both trigger uploads.
                    val alarm = getSystemService(Context.ALARM_SERVICE) as AlarmManager
                    alarm.cancel(mPendingIntent)
                    start()
                }
                "action.stop" -> {
                    val alarm = getSystemService(Context.ALARM_SERVICE) as AlarmManager
                    alarm.cancel(mPendingIntent)
                    locationPublisher.stop()
                    mSubscription?.unsubscribe()
                }
                "action.start-background" -> {
                    startBackground()
                }
                "action.background" -> {
                    start()
                }
            }
        }
        // The default Service implementation returns START_STICKY on current targets, so the
        // system may restart the service with a null intent, which the let above ignores.
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * When no user is logged in, the empty else branch does nothing: there is no subscription and
     * the publisher is not started.
     */
    private fun start() = if (authPrefs.isAlreadyLogged) {
        mSubscription?.unsubscribe()
        mSubscription = locationPublisher
                .locations()
                .flatMap {
                    // The access token is read again for each location, so a token that changes
                    // during a session is picked up.
                    val accessToken = authPrefs.accessToken
                    if (accessToken != null) {
                        newApi.putUsersMeLocation(accessToken, it.latitude, it.longitude)
                    } else {
                        // A missing access token makes this step emit a null response instead of
                        // uploading, and the stream is not ended.
                        Observable.just<Response>(null)
                    }
                }
                .subscribe(ObserverAdapter())
        locationPublisher.start()
    } else {
    }

    /**
     * When the app's task is swiped away, updates switch to the alarm-driven background mode.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        startBackground()
    }

    override fun onDestroy() {
        locationPublisher.stop()
        mSubscription?.unsubscribe()
        super.onDestroy()
    }

    private fun startBackground() {
        val alarm = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Wakes the device and repeats every 60 000 ms, which is one minute. Each firing delivers
        // action.background.
        alarm.setRepeating(AlarmManager.RTC_WAKEUP, 5000, 60_000, mPendingIntent)
    }
}
