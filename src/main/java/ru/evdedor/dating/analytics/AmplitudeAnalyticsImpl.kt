/*
 * Sends analytics events to Amplitude. At initialize it builds a JSON object of user properties
 * from login preferences, and on each logEvent call it converts the event's attribute map into
 * JSON. The client is a lazily fetched singleton shared by both methods, so initialize should run
 * before events are logged for the API key and user properties to apply.
 */
package ru.evdedor.dating.analytics

import android.app.Application
import android.content.Context
import android.util.Log

import com.amplitude.api.Amplitude
import com.amplitude.api.AmplitudeClient
import com.beeline.oneplusone.client.R

import org.json.JSONObject

import ru.evdedor.dating.MtsZnakomstvaApp
import ru.evdedor.dating.prefs.LoginPrefs
import ru.evdedor.dating.utils.Sex
import ru.evdedor.dating.utils.Utils

open class AmplitudeAnalyticsImpl(private val application: Application, private val enableLogging: Boolean, private val logLevel: Int, loginPrefs: LoginPrefs) : Analytics(loginPrefs) {
	private val TAG = "Amplitude"

	/**
	 * Resolved on first use; initialize and logEvent both work on this one instance.
	 */
	private val mAmplitude: AmplitudeClient by lazy { Amplitude.getInstance() }

	override fun initialize(context: Context) {
		// Sex and birth date are read from the app-wide component, so MtsZnakomstvaApp.onCreate
		// must have built it before this runs.
		val sex = MtsZnakomstvaApp.applicationComponent.loginPrefs.getSex()
		val analyticsSex = if (sex != null) toAnalyticsAmplitudeValues(sex) else null
		val birthDate = MtsZnakomstvaApp.applicationComponent.loginPrefs.getBirthDate()
		Log.d(TAG, "init sex value " + analyticsSex)
		val userProperties = JSONObject()
		// Gender and Age are added only when known; for Sex.BOTH or a null age the key is left out
		// rather than set to null.
		if (analyticsSex != null) {
			userProperties.put("Gender", analyticsSex)
		}
		val age = Utils.calcAge(birthDate)?.years
		if (age != null) {
			userProperties.put("Age", age)
		}
		val isDiscussionEnabled = loginPrefs.isAbTestDiscussionEnabled()
		val isSuperLikeEnabled = loginPrefs.isNewSuperlikeABTest()
		userProperties.put("is_conversation_enabled", isDiscussionEnabled)
		userProperties.put("is_super_like_v2", isSuperLikeEnabled)
		mAmplitude.initialize(context, context.getString(R.string.amplitude_api_key))
				.enableLogging(enableLogging)
				.setLogLevel(logLevel)
				.enableForegroundTracking(application)
				.disableLocationListening()
				.setUserProperties(userProperties)

	}

	override fun logEvent(event: Event, attributes: Map<String, Any>?) {
		val eventProperties = JSONObject()
		// Null attributes yield an empty properties object, so the event is still logged.
		if (attributes != null) {
			for ((key, value) in attributes) {
				eventProperties.put(key, value)
			}
		}
		mAmplitude.logEvent(event.strRepr, eventProperties)
	}

	/**
	 * Maps MAN to "m" and WOMAN to "f"; BOTH gives null, so no Gender property is sent.
	 */
	fun toAnalyticsAmplitudeValues(sex: Sex): String? {
		return when (sex) {
			Sex.BOTH -> null
			Sex.WOMAN -> "f"
			Sex.MAN -> "m"
		}
	}
}
