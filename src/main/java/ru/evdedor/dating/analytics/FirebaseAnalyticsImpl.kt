/*
 * Forwards app events to Firebase Analytics. initialize copies two A/B-test flags from loginPrefs
 * into user properties. logEvent converts the attribute map into a Bundle and logs it under the
 * event's strRepr.
 */
package ru.evdedor.dating.analytics

import android.app.Application
import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import java.security.InvalidParameterException
import ru.evdedor.dating.prefs.LoginPrefs

open class FirebaseAnalyticsImpl(private val application: Application, loginPrefs: LoginPrefs) : Analytics(loginPrefs) {

    /**
     * Because of lazy, getInstance runs only on the first call to initialize or logEvent.
     */
    private val mFirebaseAnalytics: FirebaseAnalytics by lazy { FirebaseAnalytics.getInstance(application) }

    override fun initialize(context: Context) {
        val isDiscussionEnabled = loginPrefs.isAbTestDiscussionEnabled()
        val isSuperLike2 = loginPrefs.isNewSuperlikeABTest()
        // setUserProperty takes strings, so the flags are stored as "true" or "false".
        mFirebaseAnalytics.setUserProperty("is_conversation_enabled", isDiscussionEnabled.toString())
        mFirebaseAnalytics.setUserProperty("is_super_like_v2", isSuperLike2.toString())
    }

    override fun logEvent(event: Event, attributes: Map<String, Any>?) {
        val bundle = Bundle()
        attributes?.forEach {
            val value = it.value

            // Only Int, String and Boolean values are accepted. A value such as 5L or 1.0 throws,
            // so the event is not logged.
            when (value) {
                is Int -> bundle.putInt(it.key, value)
                is String -> bundle.putString(it.key, value)
                is Boolean -> bundle.putBoolean(it.key, value)
                else -> throw InvalidParameterException("param type is not supported")
            }
        }

        // If attributes is null, the event is logged with an empty Bundle.
        mFirebaseAnalytics.logEvent(event.strRepr, bundle)
    }
}
