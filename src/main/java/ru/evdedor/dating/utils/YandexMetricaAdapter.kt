/*
 * Forwards analytics events to the Yandex Metrica SDK, only when the fixed flavour literal equals
 * the TELE2 or MTS name. init must run once with the Application before logEvent; both check the
 * same isEnabled flag, so a disabled build neither activates the SDK nor reports.
 */
package ru.evdedor.dating.utils

import android.app.Application

import com.beeline.oneplusone.client.R
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig
import com.yandex.metrica.p

import ru.evdedor.dating.analytics.Event

object YandexMetricaAdapter {
    /**
     * Evaluated once when the object loads, from compile-time strings, so it cannot change at
     * runtime.
     */
    private val isEnabled = "beeline" == Utils.TELE2_APP_NAME ||
            "beeline" == Utils.MTS_APP_NAME

    @JvmStatic
    fun init(application: Application) {
        if (isEnabled) {
            var config = YandexMetricaConfig.newConfigBuilder(application.getString(R.string.yandex_api_key)).setLogEnabled().build()

            if ("beeline" == Utils.TELE2_APP_NAME) {
                // For the TELE2 name the config returned by p.cpcwh replaces the built one before
                // activation.
                config = p.cpcwh(config, "https://startup-partners.mobile.yandex.net")
            }

            YandexMetrica.activate(application, config)
            YandexMetrica.enableActivityAutoTracking(application)
        }
    }

    fun logEvent(event: Event, attributes: Map<String, Any>?) {
        if (isEnabled) {
            // A null map reports the bare event name; otherwise attributes go along with it.
            if (attributes == null) {
                YandexMetrica.reportEvent(event.strRepr)
            } else {
                YandexMetrica.reportEvent(event.strRepr, attributes)
            }
        }
    }
}
