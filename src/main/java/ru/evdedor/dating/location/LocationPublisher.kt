/*
 * Contract for a location source: two fix streams, the last known fix, high-accuracy toggling and
 * connection lifecycle.
 */
package ru.evdedor.dating.location

import android.location.Location

import rx.Observable

interface LocationPublisher {
    fun highAccuracyLocations(): Observable<Location>
    fun locations(): Observable<Location>
    fun lastLocation(): Location?
    fun enableHighAccuracy()
    fun disableHighAccuracy()
    fun start()
    fun stop()
}
