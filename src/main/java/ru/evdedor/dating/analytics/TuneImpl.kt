/*
 * Both overrides have empty bodies, so init and onResume do nothing. Neither method reads the
 * constructor values.
 */
package ru.evdedor.dating.analytics

import android.app.Activity
import android.content.Context

class TuneImpl(private val mContext: Context, debugLoggingOn: Boolean, debugMode: Boolean) : ITune {

    override fun init() {
    }

    override fun onResume(activity: Activity) {
    }
}
