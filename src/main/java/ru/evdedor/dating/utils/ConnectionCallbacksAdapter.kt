/*
 * GoogleApiClient.ConnectionCallbacks that does nothing, so subclasses override only the callbacks
 * they need.
 */
package ru.evdedor.dating.utils

import android.os.Bundle

import com.google.android.gms.common.api.GoogleApiClient

open class ConnectionCallbacksAdapter : GoogleApiClient.ConnectionCallbacks {

    override fun onConnected(bundle: Bundle?) {
    }

    override fun onConnectionSuspended(i: Int) {
    }
}
