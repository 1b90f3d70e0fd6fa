/*
 * Gives receivers lazy access to the application component and its AuthPrefs, both resolved from
 * MtsZnakomstvaApp.appComponent on first use rather than at construction.
 */
package ru.evdedor.dating.receiver

import android.content.BroadcastReceiver

import ru.evdedor.dating.MtsZnakomstvaApp
import ru.evdedor.dating.di.ApplicationComponent
import ru.evdedor.dating.prefs.AuthPrefs

abstract class BaseBroadcastReceiver : BroadcastReceiver() {

    private val applicationComponent: ApplicationComponent by lazy {
        (MtsZnakomstvaApp.appComponent)
    }

    protected val authPrefs: AuthPrefs by lazy {
        applicationComponent.authPrefs
    }
}
