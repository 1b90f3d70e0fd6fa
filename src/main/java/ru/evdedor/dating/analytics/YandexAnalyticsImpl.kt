/*
 * Routes events to YandexMetricaAdapter. initialize is empty, so nothing has to be set up before
 * logEvent is called.
 */
package ru.evdedor.dating.analytics

import android.content.Context
import ru.evdedor.dating.prefs.LoginPrefs
import ru.evdedor.dating.utils.YandexMetricaAdapter

class YandexAnalyticsImpl(loginPrefs: LoginPrefs) : Analytics(loginPrefs) {
    override fun initialize(context: Context) {

    }

    override fun logEvent(event: Event, attributes: Map<String, Any>?) {
        // The enum constant itself is passed rather than its strRepr, along with the attributes
        // unchanged.
        YandexMetricaAdapter.logEvent(event, attributes)
    }
}
