/*
 * Feeds two RxJava streams from the Play services fused location provider through a
 * GoogleApiClient that start and stop connect and disconnect. Once the client connects, the
 * connection callback subscribes the balanced-power listener, about one fix a minute, if fine
 * location is granted. enableHighAccuracy adds a second five-second request whose listener feeds a
 * separate subject. Each listener only forwards fixes into its PublishSubject, so subscribers see
 * only fixes that arrive after they subscribe, and lastLocation covers the time before the first
 * one. Calls that need a connection only work after start and the onConnected callback.
 */
package ru.evdedor.dating.location

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.support.v4.content.ContextCompat

import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices

import ru.evdedor.dating.utils.ConnectionCallbacksAdapter

import rx.Observable
import rx.subjects.PublishSubject

class LocationPublisherImpl(private val mContext: Context) : LocationPublisher {

    /**
     * Built on its first access, which is the init block's callback registration, so the client
     * exists as soon as the object does; only the location services API is added.
     */
    private val mGoogleApiClient: GoogleApiClient by lazy {
        GoogleApiClient.Builder(mContext)
                .addApi(LocationServices.API)
                .build()
    }

    private val mHighAccuracyLocationRequest: LocationRequest by lazy {
        LocationRequest().apply {
            // Interval is in milliseconds: 5000 ms here against 60000 ms for the balanced request,
            // twelve times as many fixes.
            interval = 5000
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        }
    }

    private val mBalancedPowerAccuracyLocationRequest: LocationRequest by lazy {
        LocationRequest().apply {
            priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
            interval = 60000L
        }
    }

    /**
     * The same instance is passed to removeLocationUpdates, which cancels only the high-accuracy
     * request and leaves the balanced one running.
     */
    private val mHighAccuracyLocationListener: LocationListener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            mHighAccuracyLocationSubject.onNext(location)
        }
    }
    private val mBalancedPowerAccuracyLocationListener: LocationListener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            mBalancedPowerAccuracyLocationSubject.onNext(location)
        }
    }

    private val mConnectionCallbacks = object : ConnectionCallbacksAdapter() {
        override fun onConnected(bundle: Bundle?) {
            // Without fine location permission the request is skipped and locations() emits
            // nothing; it is not requested again until onConnected runs on a later connection.
            if (ContextCompat.checkSelfPermission(mContext, ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mBalancedPowerAccuracyLocationRequest, mBalancedPowerAccuracyLocationListener)
            }
        }
    }

    /**
     * Declared after the listeners, but the listeners only read it when a fix arrives, by which
     * time construction has finished.
     */
    private val mHighAccuracyLocationSubject: PublishSubject<Location> = PublishSubject.create()
    private val mBalancedPowerAccuracyLocationSubject: PublishSubject<Location> = PublishSubject.create()

    /**
     * Callbacks must be registered before start() connects, otherwise onConnected would not
     * request the balanced updates.
     */
    init {
        mGoogleApiClient.registerConnectionCallbacks(mConnectionCallbacks)
    }

    override fun enableHighAccuracy() {
        // The request is skipped with no signal to the caller when permission is missing or the
        // client is not yet connected, for example when called before onConnected.
        if (ContextCompat.checkSelfPermission(mContext, ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                mGoogleApiClient != null && mGoogleApiClient.isConnected) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mHighAccuracyLocationRequest, mHighAccuracyLocationListener)
        }
    }

    override fun disableHighAccuracy() {
        if (mGoogleApiClient.isConnected) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, mHighAccuracyLocationListener)
        }
    }

    override fun start() {
        mGoogleApiClient.connect()
    }

    override fun stop() {
        mGoogleApiClient.disconnect()
    }

    /**
     * Null without permission, and also null when the fused provider has no fix yet.
     */
    override fun lastLocation(): Location? {
        return if (ContextCompat.checkSelfPermission(mContext, ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient)
        } else null
    }

    override fun highAccuracyLocations(): Observable<Location> = mHighAccuracyLocationSubject

    override fun locations(): Observable<Location> = mBalancedPowerAccuracyLocationSubject
}
