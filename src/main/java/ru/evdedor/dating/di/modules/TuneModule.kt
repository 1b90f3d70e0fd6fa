/*
 * Provides the ITune implementation as a TuneImpl built from the application and the two debug
 * flags, both of which default to false.
 */
package ru.evdedor.dating.di.modules

import android.app.Application

import ru.evdedor.dating.analytics.ITune
import ru.evdedor.dating.analytics.TuneImpl

@Suppress("unused")
open class TuneModule (
    private val debugLoggingOn:Boolean = false,
    private val debugMode:Boolean = false
) {

    fun provideITune(application:Application) : ITune {
        val t = TuneImpl(application, debugLoggingOn, debugMode)

        return t
    }
}
