/*
 * Creates one AnalyticsManager that holds a list of three analytics back ends. The constructor's
 * logging flag and level reach only the Amplitude implementation, while all three receive the
 * login preferences.
 */
package ru.evdedor.dating.di.modules

import android.app.Application
import android.util.Log

import ru.evdedor.dating.analytics.AmplitudeAnalyticsImpl
import ru.evdedor.dating.analytics.AnalyticsManager
import ru.evdedor.dating.analytics.AnalyticsManagerImpl
import ru.evdedor.dating.analytics.FirebaseAnalyticsImpl
import ru.evdedor.dating.analytics.YandexAnalyticsImpl
import ru.evdedor.dating.prefs.LoginPrefs

/**
 * logLevel defaults to Log.INFO and only takes effect through the Amplitude instance.
 */
open class AnalyticsModule(
    private val enableLogging: Boolean = false,
    private val logLevel: Int = Log.INFO
) {

    fun provideAnalyticsManager(application: Application, loginPrefs: LoginPrefs): AnalyticsManager =
        AnalyticsManagerImpl(
            arrayListOf(
                AmplitudeAnalyticsImpl(application, enableLogging, logLevel, loginPrefs),
                FirebaseAnalyticsImpl(application, loginPrefs),
                YandexAnalyticsImpl(loginPrefs)
            )
        )
}
