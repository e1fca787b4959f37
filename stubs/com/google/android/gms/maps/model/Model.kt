/*
 * Stand-in for Google Play services' maps (com.google.android.gms.maps.model), which needs the
 * Play services app on a device: the points, bounds, markers and icons the app and the map
 * stand-in use, called members only.
 */
package com.google.android.gms.maps.model

import android.content.Context
import android.graphics.Bitmap

data class LatLng(val latitude: Double, val longitude: Double)

class LatLngBounds(val southwest: LatLng, val northeast: LatLng) {
    val center: LatLng
        get() = LatLng((southwest.latitude + northeast.latitude) / 2, (southwest.longitude + northeast.longitude) / 2)

    fun contains(point: LatLng) = point.latitude in southwest.latitude..northeast.latitude &&
        point.longitude in southwest.longitude..northeast.longitude
}

class MapStyleOptions(val json: String) {
    companion object {
        fun loadRawResourceStyle(context: Context, resourceId: Int) = MapStyleOptions(
            context.resources.openRawResource(resourceId).bufferedReader().use { it.readText() })
    }
}

class BitmapDescriptor(val bitmap: Bitmap)

object BitmapDescriptorFactory {
    fun fromBitmap(image: Bitmap) = BitmapDescriptor(image)
}

class MarkerOptions {
    var position = LatLng(0.0, 0.0)
    var icon: BitmapDescriptor? = null

    fun position(latLng: LatLng) = apply { position = latLng }

    fun icon(descriptor: BitmapDescriptor?) = apply { icon = descriptor }
}

/** A marker kept by its map until removed or the map is cleared. */
class Marker(val position: LatLng, val icon: BitmapDescriptor?, private val markers: MutableList<Marker>) {
    fun remove() {
        markers.remove(this)
    }
}
