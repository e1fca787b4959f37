/*
 * Stand-in for Google Play services' fused location and settings client, which need the Play
 * services app on a device: the device's location through Android's LocationManager (GPS
 * provider). lastLocation is its last known fix, updates come from it, and the settings check
 * fails with a ResolvableApiException while the provider is off. Task and ResolvableApiException
 * are the real ones from play-services-tasks and play-services-base.
 */
package com.google.android.gms.location

import android.annotation.SuppressLint
import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import android.provider.Settings

import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object LocationServices {
    fun getFusedLocationProviderClient(activity: Activity) = FusedLocationProviderClient(activity)

    fun getSettingsClient(activity: Activity) = SettingsClient(activity)
}

class LocationRequest {
    var interval = 0L
    var fastestInterval = 0L
    var priority = PRIORITY_HIGH_ACCURACY

    companion object {
        const val PRIORITY_HIGH_ACCURACY = 100
    }
}

class LocationResult(val lastLocation: Location)

abstract class LocationCallback {
    open fun onLocationResult(locationResult: LocationResult) {}
}

@SuppressLint("MissingPermission")
class FusedLocationProviderClient(context: Context) {
    private val locationManager = context.getSystemService(LocationManager::class.java)
    private val listeners = mutableMapOf<LocationCallback, LocationListener>()

    val lastLocation: Task<Location>
        get() = Tasks.forResult(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER))

    fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper) {
        val listener = LocationListener { callback.onLocationResult(LocationResult(it)) }
        listeners.put(callback, listener)?.let { locationManager.removeUpdates(it) }
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, 0f, listener, looper)
    }

    fun removeLocationUpdates(callback: LocationCallback) {
        listeners.remove(callback)?.let { locationManager.removeUpdates(it) }
    }
}

/** The check looks at the GPS provider alone, so the request keeps nothing. */
class LocationSettingsRequest private constructor() {
    class Builder {
        fun addLocationRequest(request: LocationRequest) = this

        fun build() = LocationSettingsRequest()
    }
}

class LocationSettingsResponse

class SettingsClient(private val context: Context) {
    fun checkLocationSettings(request: LocationSettingsRequest): Task<LocationSettingsResponse> {
        val locationManager = context.getSystemService(LocationManager::class.java)
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return Tasks.forResult(LocationSettingsResponse())
        }
        // Resolving it opens the device's location settings.
        val resolution = PendingIntent.getActivity(context, 0,
            Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE)
        return Tasks.forException(ResolvableApiException(
            Status(CommonStatusCodes.RESOLUTION_REQUIRED, "Location is off", resolution)))
    }
}
