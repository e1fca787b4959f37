/*
 * Robolectric tests of MainActivity against the feed that TestHost serves, with the device state
 * set by TestHost.device. Most tests launch the main screen and check what the feed became:
 * stations within the radius, pins and colours, the camera centre and saved preferences.
 * Background reloads are awaited with TestHost.waitUntil.
 */
package com.syrolor.PrixCarburantFrance

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.SearchView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.syrolor.PrixCarburantFrance.Helpers.SharedPreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.IOException
import java.net.URL
import java.time.Duration
import java.util.concurrent.TimeUnit
import kotlin.math.abs

/**
 * HostGeocoder replaces the platform Geocoder for this class; the search test adds the addresses
 * it should know.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HostGeocoder::class])
class MainActivityTest {
    /**
     * The request count is reset before each test, so the offline test can require that nothing
     * was fetched.
     */
    @Before
    fun serve() {
        TestHost.server
        TestHost.requests = 0
    }

    private fun center(map: GoogleMap) = map.projection.visibleRegion.latLngBounds.center

    /**
     * 1e-4 degrees is about 11 m of latitude, close enough to call two camera positions the same.
     */
    private fun near(a: LatLng, lat: Double, lng: Double) = abs(a.latitude - lat) < 1e-4 && abs(a.longitude - lng) < 1e-4

    /** Pins by station: price and colour of each marker's item. */
    private fun pins(activity: MainActivity): Map<String, Pair<String, String>> {
        // Each marker is matched to the filtered item at the same position; single throws if none
        // or several share it. The item's title is an index into globalArrayConsolidated, which
        // gives the station id used as key.
        val items = activity.offsetItemFiltered!!
        return TestHost.mapOf(activity).markers.associate { marker ->
            val item = items.single { it.position == marker.position }
            activity.globalArrayConsolidated[item.title!!.toInt()].id to (item.price to item.color)
        }
    }

    @Test
    fun feedBecomesOnePinPerStationInViewWithItsPriceAndColour() {
        TestHost.device()
        val activity = TestHost.launchMain()
        val preference = SharedPreference(activity)
        assertEquals("e10", preference.getValueString("preferedGaz"))
        // The first launch saves the defaults that the rest of this test relies on: E10, 4000 m
        // and 60 L.
        assertEquals(4000f, preference.getValueFloat("mainRadius"))
        assertEquals(60f, preference.getValueFloat("contenanceReservoir"))
        // E10 prices 1.749 1.799 1.819 1.859 2.059: median 1.819, orange up to 2.0009.
        // Station 74000004 has no E10, 74000005 is out of view.
        assertEquals(mapOf(
            "74000001" to ("1.799" to "green"),
            "74000002" to ("1.859" to "orange"),
            "74000003" to ("1.749" to "green"),
            "74000006" to ("2.059" to "red")), pins(activity))
        assertTrue(TestHost.mapOf(activity).markers.all { it.icon!!.bitmap.width > 0 })
        assertTrue(!ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun offlineShowsTheAlertAndDownloadsNothing() {
        TestHost.device(online = false)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // Idles three seconds of looper time so the start-up checks have run before the alert is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val alert = ShadowDialog.getLatestDialog()
        assertEquals("Vérifiez votre connexion !", alert.findViewById<TextView>(R.id.alertMessage).text)
        alert.findViewById<View>(R.id.alertCloseButton).performClick()
        assertTrue(!alert.isShowing)
        assertEquals(0, TestHost.requests)
    }

    @Test
    fun fixListsStationsWithinRadiusAndDragsAndZoomButtonMoveTheOrigin() {
        TestHost.device()
        val activity = TestHost.launchMain()
        val map = TestHost.mapOf(activity)
        assertEquals(listOf("74000001", "74000002", "74000003", "74000006"), activity.globalArrayLimited.map { it.id })
        val first = activity.globalArrayLimited[0]
        assertEquals("1.799", first.preferedPrice)
        assertEquals("2026-12-17 07:12:00", first.preferedDate)
        assertTrue(first.distance!! in 500.0..700.0)
        assertTrue(near(center(map), TestHost.USER_LAT, TestHost.USER_LNG))

        // A drag of about 5 km to the north-east: only the Argonay station is within 4 km.
        val view = activity.mapFragment!!.requireView()
        TestHost.touch(view, MotionEvent.ACTION_DOWN, 160f, 200f)
        TestHost.touch(view, MotionEvent.ACTION_MOVE, -47f, 625f)
        TestHost.touch(view, MotionEvent.ACTION_UP, -47f, 625f)
        // The reload after the drag runs in the background, so the list is polled until it holds
        // only the one station.
        TestHost.waitUntil { activity.globalArrayLimited.map { it.id } == listOf("74000005") }
        // After a drag the search origin is the new camera centre, not the device fix.
        assertEquals(activity.coordinatesToUse, center(map))

        // The zoom button brings the camera back to the device fix, and the four nearby stations
        // return.
        activity.findViewById<View>(R.id.zoomButton).performClick()
        TestHost.waitUntil { activity.globalArrayLimited.size == 4 }
        assertTrue(near(center(map), TestHost.USER_LAT, TestHost.USER_LNG))
    }

    @Test
    fun withoutPermissionItAsksThenUsesTheFixOnceGranted() {
        TestHost.device()
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(ACCESS_FINE_LOCATION)
        val activity = TestHost.launchMain()
        // Without the permission no fix is used, so no station is listed until the grant arrives.
        assertTrue(activity.globalArrayLimited.isEmpty())
        assertEquals(ACCESS_FINE_LOCATION, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION)
        // The test delivers the grant itself, with request code 1, as the system dialog would.
        activity.onRequestPermissionsResult(1, arrayOf(ACCESS_FINE_LOCATION), intArrayOf(PackageManager.PERMISSION_GRANTED))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        TestHost.waitUntil { activity.globalArrayLimited.size == 4 }
    }

    @Test
    fun searchMovesTheCameraOrSaysTheAddressIsUnknown() {
        TestHost.device()
        val activity = TestHost.launchMain()
        val map = TestHost.mapOf(activity)
        HostGeocoder.known["Argonay"] = 45.9386 to 6.1395
        val search = activity.findViewById<SearchView>(R.id.idSearchView)
        search.setQuery("Argonay", true)
        TestHost.waitUntil { near(center(map), 45.9386, 6.1395) }
        search.setQuery("Nulle part", true)
        // An address the geocoder does not know shows the alert and leaves the camera where it
        // was.
        assertEquals("Adresse introuvable...", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.alertMessage).text)
        assertTrue(near(center(map), 45.9386, 6.1395))
    }

    @Test
    fun tapOnAPinOpensThatStationsDetail() {
        TestHost.device()
        val activity = TestHost.launchMain()
        TestHost.tapPin(activity, LatLng(45.903, 6.124))
        val detail = shadowOf(activity).nextStartedActivity
        assertEquals(DetailActivity::class.java.name, detail.component!!.className)
        assertEquals("12 Avenue De Geneve", detail.getStringExtra("adresse"))
        assertEquals("Total", detail.getStringExtra("marque"))
        // The median travels as text; 1.819 is the E10 median from the feed.
        assertEquals("1.819", detail.getStringExtra("medianeEss"))
    }

    @Test
    fun settingsSaveFuelRadiusAndTankThenPinsCarryTheNewFuel() {
        TestHost.device()
        val activity = TestHost.launchMain()
        activity.findViewById<View>(R.id.reglageButton).performClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(SettingsActivity::class.java.name, request.intent.component!!.className)

        val settings = Robolectric.buildActivity(SettingsActivity::class.java, request.intent).setup().get()
        val fuels = settings.findViewById<RecyclerView>(R.id.settingCarbuRecycler)
        // Position 0 of the fuel grid is the first entry of dataEss, saved lowercased as gazole.
        fuels.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        settings.findViewById<EditText>(R.id.radiusField).setText("8000")
        settings.findViewById<EditText>(R.id.reservoirField).setText("50")
        settings.findViewById<View>(R.id.saveButton).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(settings).resultCode)
        assertTrue(settings.isFinishing)

        val preference = SharedPreference(activity)
        assertEquals("gazole", preference.getValueString("preferedGaz"))
        assertEquals(8000f, preference.getValueFloat("mainRadius"))
        assertEquals(50f, preference.getValueFloat("contenanceReservoir"))

        // Handing the OK result back to MainActivity makes it reload with the new settings;
        // station 74000004 only gets a pin once gazole is the fuel, as it has no E10.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null)
        TestHost.waitUntil { pins(activity)["74000004"] != null }
        // Six gazole prices: the median is the mean of the middle two, (1.699 + 1.709) / 2.
        assertEquals(1.704f, activity.medianeEss)
        // 1.709 lies above the 1.704 median, and the pin is orange.
        assertEquals("1.709" to "orange", pins(activity)["74000004"])
        // The 8000 m radius now takes in six stations, all listed with gazole as their fuel.
        assertEquals(6, activity.globalArrayLimited.size)
        assertTrue(activity.globalArrayLimited.all { it.preferedCarbu == "Gazole" })
    }

    @Test
    fun downloadWritesTheWholeBodyAndErrorsOnAnHttpFailure() {
        val port = TestHost.server.address.port
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "feed.zip")
        val downloader = FileDownloaderFactory()
        // test() subscribes a TestObserver; awaitDone blocks up to 10 s for a terminal event
        // before the checks.
        downloader.download("http://localhost:$port/opendata/instantane", file).test().awaitDone(10, TimeUnit.SECONDS).assertComplete()
        // The file length must match the body, fetched again here straight from the server.
        assertEquals(URL("http://localhost:$port/opendata/instantane").readBytes().size.toLong(), file.length())
        // A path the server does not serve must end in an IOException and never complete.
        downloader.download("http://localhost:$port/missing", file).test().awaitDone(10, TimeUnit.SECONDS)
            .assertNotComplete().assertError(IOException::class.java)
    }
}
