/*
 * Base for intent services that lazily takes the API client and auth preferences from the
 * application's component the first time they are used.
 */
package ru.evdedor.dating.service

import android.app.IntentService
import ru.evdedor.dating.MtsZnakomstvaApp

abstract class BaseIntentService : IntentService(BaseIntentService::class.java.simpleName) {

    private val applicationComponent by lazy { (application as MtsZnakomstvaApp).appCom() }

    protected val newApi by lazy { applicationComponent.newApi }

    protected val authPrefs by lazy { applicationComponent.authPrefs }

    private val loginPrefs by lazy { applicationComponent.loginPrefs }
}
