/*
 * Base for started services that lazily takes shared chat, location, API and auth objects from the
 * application's component and returns a plain Binder from onBind.
 */
package ru.evdedor.dating.service

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import ru.evdedor.dating.MtsZnakomstvaApp

abstract class BaseService : Service() {

    private val applicationComponent by lazy { (application as MtsZnakomstvaApp).appCom() }

    protected val authPrefs by lazy { applicationComponent.authPrefs }

    protected val chatClient by lazy { applicationComponent.chatClient }

    protected val locationPublisher by lazy { applicationComponent.locationPublisher }

    protected val newApi by lazy { applicationComponent.newApi }

    override fun onBind(intent: Intent?): IBinder = Binder()
}
