/*
 * Sends the current Firebase push token to the server when Play Services are available and the
 * token differs from the stored one. It runs on the IntentService worker thread. The stored token
 * changes only after the server reports success.
 */
package ru.evdedor.dating.service

import android.content.Context
import android.content.Intent
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.iid.FirebaseInstanceId
import ru.evdedor.dating.api.responses.Response
import ru.evdedor.dating.loaders.result.LoaderResult
import ru.evdedor.dating.utils.ObserverAdapter

class RegistrationIntentService : BaseIntentService() {

    companion object {

        @JvmStatic
        fun start(context: Context) {
            context.startService(Intent(context, RegistrationIntentService::class.java))
        }
    }

    override fun onHandleIntent(intent: Intent?) {
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
            val token = FirebaseInstanceId.getInstance().token

            // Nothing is sent when there is no token yet, when the token is already registered, or
            // when there is no access token.
            if (token != null && token != authPrefs.gcmToken) {
                authPrefs.accessToken?.let {
                    newApi.postPushTokens(it, token)
                            .subscribe(object : ObserverAdapter<Response>() {
                                override fun onNext(result: Response) {
                                    when (LoaderResult.getResult(result)) {
                                        // The token is saved only on OK. After any other result
                                        // gcmToken stays the same, so the next run posts the token
                                        // again.
                                        LoaderResult.OK -> authPrefs.gcmToken = token
                                        else -> {
                                        }
                                    }
                                }
                            })
                }
            }
        }
    }
}
