/*
 * Stand-in for Google Play services' maps, which needs the Play services app on a device. No tiles
 * are drawn: the map is a camera (target and zoom) over its view, with the visible region computed
 * from them, the markers it was given drawn at their place, and the view's gestures (a drag moves
 * the camera, a tap on a marker clicks it) handed to the listeners the app sets.
 */
package com.google.android.gms.maps

import android.content.Context
import android.graphics.Canvas
import android.graphics.Point
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.roundToInt

class CameraUpdate internal constructor(internal val target: LatLng, internal val zoom: Float)

object CameraUpdateFactory {
    fun newLatLngZoom(latLng: LatLng, zoom: Float) = CameraUpdate(latLng, zoom)
}

fun interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap)
}

class GoogleMap internal constructor(private val view: View) {

    fun interface OnCameraMoveStartedListener {
        fun onCameraMoveStarted(reason: Int)

        companion object {
            const val REASON_GESTURE = 1
        }
    }

    fun interface OnCameraIdleListener {
        fun onCameraIdle()
    }

    fun interface OnMarkerClickListener {
        fun onMarkerClick(marker: Marker): Boolean
    }

    class UiSettings {
        var isMyLocationButtonEnabled = true
    }

    class VisibleRegion(val latLngBounds: LatLngBounds)

    /** The camera seen through the view: 256 dp tiles, their size doubled at each zoom level. */
    inner class Projection {
        internal val width = if (view.width > 0) view.width else view.resources.displayMetrics.widthPixels
        internal val height = if (view.height > 0) view.height else view.resources.displayMetrics.heightPixels
        private val degreesPerPixel =
            360.0 / (256 * view.resources.displayMetrics.density * 2.0.pow(zoom.toDouble()))
        private val latitudePerPixel = degreesPerPixel * cos(Math.toRadians(target.latitude))

        val visibleRegion: VisibleRegion
            get() = VisibleRegion(LatLngBounds(fromScreenLocation(Point(0, height)), fromScreenLocation(Point(width, 0))))

        fun toScreenLocation(latLng: LatLng) = Point(
            (width / 2 + (latLng.longitude - target.longitude) / degreesPerPixel).roundToInt(),
            (height / 2 - (latLng.latitude - target.latitude) / latitudePerPixel).roundToInt())

        fun fromScreenLocation(point: Point) = LatLng(
            target.latitude - (point.y - height / 2.0) * latitudePerPixel,
            target.longitude + (point.x - width / 2.0) * degreesPerPixel)
    }

    private var target = LatLng(0.0, 0.0)
    private var zoom = 2f
    private var moveStartedListener: OnCameraMoveStartedListener? = null
    private var idleListener: OnCameraIdleListener? = null
    private var markerClickListener: OnMarkerClickListener? = null

    val uiSettings = UiSettings()
    var isMyLocationEnabled = false
    val markers = mutableListOf<Marker>()
    val projection: Projection
        get() = Projection()

    fun setMapStyle(style: MapStyleOptions?) = true

    /** Moves the camera, then tells the camera-idle listener, as the end of an animation does. */
    fun animateCamera(update: CameraUpdate) {
        target = update.target
        zoom = update.zoom
        view.invalidate()
        Handler(Looper.getMainLooper()).post { idleListener?.onCameraIdle() }
    }

    fun setOnCameraMoveStartedListener(listener: OnCameraMoveStartedListener?) {
        moveStartedListener = listener
    }

    fun setOnCameraIdleListener(listener: OnCameraIdleListener?) {
        idleListener = listener
    }

    fun setOnMarkerClickListener(listener: OnMarkerClickListener?) {
        markerClickListener = listener
    }

    fun addMarker(options: MarkerOptions) =
        Marker(options.position, options.icon, markers).also { markers.add(it); view.invalidate() }

    fun clear() {
        markers.clear()
        view.invalidate()
    }

    internal fun drag(dx: Float, dy: Float, starting: Boolean) {
        if (starting) moveStartedListener?.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_GESTURE)
        val projection = projection
        target = projection.fromScreenLocation(
            Point((projection.width / 2 + dx).roundToInt(), (projection.height / 2 + dy).roundToInt()))
        view.invalidate()
    }

    internal fun endDrag() {
        idleListener?.onCameraIdle()
    }

    /** A marker's icon hangs above its position, centred on it; the topmost one under the tap is clicked. */
    internal fun tap(x: Float, y: Float) {
        val projection = projection
        markers.lastOrNull { marker ->
            val point = projection.toScreenLocation(marker.position)
            val icon = marker.icon?.bitmap
            icon != null && x >= point.x - icon.width / 2f && x <= point.x + icon.width / 2f &&
                y >= point.y - icon.height && y <= point.y
        }?.let { markerClickListener?.onMarkerClick(it) }
    }
}

internal class MapView(context: Context) : View(context) {
    var map: GoogleMap? = null
    private var lastX = 0f
    private var lastY = 0f
    private var dragging = false

    override fun onDraw(canvas: Canvas) {
        canvas.drawColor(0xFFE4EBE2.toInt())
        val map = map ?: return
        val projection = map.projection
        for (marker in map.markers) {
            val icon = marker.icon?.bitmap ?: continue
            val point = projection.toScreenLocation(marker.position)
            canvas.drawBitmap(icon, point.x - icon.width / 2f, point.y - icon.height.toFloat(), null)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val map = map ?: return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> dragging = false
            MotionEvent.ACTION_MOVE -> {
                map.drag(lastX - event.x, lastY - event.y, !dragging)
                dragging = true
            }
            MotionEvent.ACTION_UP -> if (dragging) map.endDrag() else map.tap(event.x, event.y)
        }
        lastX = event.x
        lastY = event.y
        return true
    }
}

class SupportMapFragment : Fragment() {
    private var map: GoogleMap? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        MapView(inflater.context)

    /** Answers on the main thread, once the fragment has its view, with the same map each time. */
    fun getMapAsync(callback: OnMapReadyCallback) {
        Handler(Looper.getMainLooper()).post {
            val view = view as? MapView ?: return@post
            callback.onMapReady(map ?: GoogleMap(view).also { map = it; view.map = it })
        }
    }
}
