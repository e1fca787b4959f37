package com.syrolor.PrixCarburantFrance

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import com.sun.net.httpserver.HttpServer
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * The host's part for runs and tests: the sample feed served zipped on localhost with the app's
 * URL setting pointed at it, a network, the location permission and a fix in the feed's town.
 */
object TestHost {
    const val USER_LAT = 45.8992
    const val USER_LNG = 6.1294
    val feedXml = File("stubs/PrixCarburants_instantane.xml")
    /**
     * Raised once for each request the feed context answers; nothing here resets it.
     */
    var requests = 0

    /** Started once: the app reads its URL setting once. */
    val server: HttpServer by lazy {
        val zip = ByteArrayOutputStream().also { bytes ->
            ZipOutputStream(bytes).use {
                it.putNextEntry(ZipEntry(feedXml.name))
                it.write(feedXml.readBytes())
            }
        }.toByteArray()
        // Port 0 lets the system pick a free port, which is read back for the URL property below.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/opendata/instantane") { exchange ->
            requests++
            exchange.sendResponseHeaders(200, zip.size.toLong())
            exchange.responseBody.use { it.write(zip) }
        }
        server.start()
        System.setProperty("prixcarburant.feed.url", "http://localhost:${server.address.port}/opendata/instantane")
        server
    }

    fun device(online: Boolean = true) {
        val app = RuntimeEnvironment.getApplication()
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        // When offline the capabilities get no transport type, so the active network reports none.
        if (online) shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        val locationManager = app.getSystemService(LocationManager::class.java)
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = USER_LAT
            longitude = USER_LNG
            time = System.currentTimeMillis()
        })
    }

    fun launchMain(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Polls until the filtered list and the map's markers are both filled; each poll idles the
        // looper again through mapOf.
        waitUntil { activity.offsetItemFiltered!!.isNotEmpty() && mapOf(activity).markers.isNotEmpty() }
        return activity
    }

    fun mapOf(activity: MainActivity): GoogleMap {
        var map: GoogleMap? = null
        activity.mapFragment!!.getMapAsync { map = it }
        // Idling runs the posted getMapAsync callback; if the fragment has no MapView yet, that
        // post returns early and map!! throws.
        shadowOf(Looper.getMainLooper()).idle()
        return map!!
    }

    fun touch(view: View, action: Int, x: Float, y: Float) {
        val time = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0))
    }

    /** A tap on the map just above the pin's point, inside its icon. */
    fun tapPin(activity: MainActivity, position: LatLng) {
        val map = mapOf(activity)
        check(map.markers.any { it.position == position }) { "no pin at $position" }
        val point = map.projection.toScreenLocation(position)
        val view = activity.mapFragment!!.requireView()
        touch(view, MotionEvent.ACTION_DOWN, point.x.toFloat(), point.y - 2f)
        touch(view, MotionEvent.ACTION_UP, point.x.toFloat(), point.y - 2f)
    }

    /** Runs the main looper until the condition holds, while the app's background work goes on. */
    fun waitUntil(seconds: Int = 20, condition: () -> Boolean) {
        // With the default of 20, the deadline is 20000 ms ahead; once it has passed and the
        // condition still fails, check throws "timed out".
        val end = System.currentTimeMillis() + seconds * 1000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            // The sleep gives background threads time to work between looper idles.
            Thread.sleep(20)
        }
    }
}

/** The device's geocoder: it knows the addresses a test gives it. */
@Implements(Geocoder::class)
class HostGeocoder {
    companion object {
        /**
         * Shared by every test in the JVM, keyed by the exact name passed in.
         */
        val known = mutableMapOf<String, Pair<Double, Double>>()
    }

    /**
     * Returns at most one address; max and the four bounding arguments are ignored, and an unknown
     * name gives an empty list.
     */
    @Implementation
    protected fun getFromLocationName(name: String, max: Int, a: Double, b: Double, c: Double, d: Double): List<Address> =
        listOfNotNull(known[name]?.let { (lat, lng) -> Address(Locale.FRANCE).apply { latitude = lat; longitude = lng } })
}
