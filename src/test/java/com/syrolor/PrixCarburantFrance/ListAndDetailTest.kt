/*
 * Robolectric tests of the list and detail screens. Each test launches MainActivity through
 * TestHost, takes the intent it started from the list button or a pin tap, builds that activity
 * from it and idles the main looper so adapters bind. Assertions then read texts, visibilities,
 * text colours and the drawable resources behind backgrounds.
 */
package com.syrolor.PrixCarburantFrance

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.gms.maps.model.LatLng
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ListAndDetailTest {

    /**
     * Runs every task queued on the main looper now, so posted layout and adapter work finish
     * before a view is read.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /**
     * createdFromResId is the resource id the drawable was inflated from, so it compares directly
     * with R.drawable values such as gradient_green.
     */
    private fun backgroundOf(view: View) = shadowOf(view.background).createdFromResId

    /**
     * ViewPager2 holds its pages in an internal RecyclerView at child 0, and each page's item view
     * is itself a station list, found at adapter position page.
     */
    private fun rows(pager: ViewPager2, page: Int): RecyclerView {
        pager.currentItem = page
        idle()
        return (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(page)!!.itemView as RecyclerView
    }

    private fun row(rows: RecyclerView, position: Int): View {
        // Rows off screen have no holder, and findViewHolderForAdapterPosition returns null for
        // them, so the list is scrolled and idled first.
        rows.scrollToPosition(position)
        idle()
        return rows.findViewHolderForAdapterPosition(position)!!.itemView
    }

    // The brand's name starts after its logo, both centred on the same line.
    private fun assertNameBesideLogo(view: View) {
        val logo = view.findViewById<View>(R.id.marqueImage)
        val name = view.findViewById<View>(R.id.marqueLabel)
        assertTrue(logo.width > 0 && name.left >= logo.right)
        // Vertical centres are compared as halves of top plus bottom, with one pixel of slack for
        // odd heights.
        assertEquals((logo.top + logo.bottom) / 2.0, (name.top + name.bottom) / 2.0, 1.0)
    }

    @Test
    fun listPagesByPriceAndByDistanceWithAnEmptyAdRowAndOpensTheDetail() {
        TestHost.server
        TestHost.device()
        val main = TestHost.launchMain()
        main.findViewById<View>(R.id.listeButton).performClick()
        // The list screen is built from the exact intent the list button started, so any extras it
        // carries reach ListeActivity.
        val list = Robolectric.buildActivity(ListeActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        idle()
        val pager = list.findViewById<ViewPager2>(R.id.pager)

        // Third row of each page is the ad row, which the ad stand-in leaves empty; all four
        // stations are still shown, around it.
        val cheapest = rows(pager, 0)
        // Five items for four stations: index 2 is the ad row, so station rows are 0, 1, 3 and 4,
        // ascending in price on this page.
        assertEquals(5, cheapest.adapter!!.itemCount)
        assertEquals(listOf("1.749€", "1.799€", "1.859€", "2.059€"), listOf(0, 1, 3, 4).map { text(row(cheapest, it), R.id.piceLabel) })
        assertEquals(0, (row(cheapest, 2) as FrameLayout).childCount)
        assertEquals(R.drawable.gradient_green, backgroundOf(row(cheapest, 0).findViewById(R.id.priceCard)))
        assertEquals(R.drawable.gradient_red, backgroundOf(row(cheapest, 4).findViewById(R.id.priceCard)))

        list.findViewById<View>(R.id.plusProcheButton).performClick()
        val nearest = rows(pager, 1)
        // The nearest button both pages the pager and marks its own label with the selected
        // colour; paging back to 0 later checks the reverse.
        assertEquals(1, pager.currentItem)
        assertEquals(ContextCompat.getColor(list, R.color.cellFontColorSelected),
            list.findViewById<TextView>(R.id.plusProcheButtonLabel).currentTextColor)
        val first = row(nearest, 0)
        assertEquals("12 Avenue De Geneve", text(first, R.id.adresseLabel))
        assertEquals("74000 Annecy", text(first, R.id.villeLabel))
        // The distance depends on the device fix, so only its shape is checked: three digits, a
        // point, two decimals, then m.
        assertTrue(text(first, R.id.distanceLabel).matches(Regex("\\d{3}\\.\\d\\d m")))
        // The age of the price is measured against the clock at run time, so either wording is
        // accepted.
        assertTrue(text(first, R.id.dateLabel).matches(Regex("Il y a .*|Moins d'1 min")))
        assertEquals("Total", text(first, R.id.marqueLabel))
        assertNameBesideLogo(first)
        assertEquals(listOf("8 Rue De La Gare", "3 Rue Des Fins", "Route De Cran"), listOf(1, 3, 4).map { text(row(nearest, it), R.id.adresseLabel) })
        // The station at row 1 of this page has no brand, so its whole brand view is gone.
        assertEquals(View.GONE, row(nearest, 1).findViewById<View>(R.id.marqueView).visibility)

        pager.currentItem = 0
        idle()
        assertEquals(ContextCompat.getColor(list, R.color.cellFontColorSelected),
            list.findViewById<TextView>(R.id.moinsCherButtonLabel).currentTextColor)

        // Tapping a row starts DetailActivity with that station's address extra; the last row is
        // tapped too, to show each position maps to the right station.
        row(rows(pager, 1), 0).performClick()
        val detail = shadowOf(list).nextStartedActivity
        assertEquals(DetailActivity::class.java.name, detail.component!!.className)
        assertEquals("12 Avenue De Geneve", detail.getStringExtra("adresse"))
        row(rows(pager, 1), 4).performClick()
        assertEquals("Route De Cran", shadowOf(list).nextStartedActivity.getStringExtra("adresse"))
    }

    private fun detailOf(position: LatLng): DetailActivity {
        TestHost.server
        TestHost.device()
        val main = TestHost.launchMain()
        TestHost.tapPin(main, position)
        val detail = Robolectric.buildActivity(DetailActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        idle()
        return detail
    }

    /**
     * Reads the label of every row without scrolling, so it relies on all rows being laid out; a
     * missing holder makes the !! throw.
     */
    private fun labels(detail: DetailActivity, recycler: Int, label: Int): List<String> {
        val rows = detail.findViewById<RecyclerView>(recycler)
        return (0 until rows.adapter!!.itemCount).map { text(rows.findViewHolderForAdapterPosition(it)!!.itemView, label) }
    }

    @Test
    fun detailShowsPriceBandCostsFuelsServicesHoursAndStartsMapsAndWaze() {
        val detail = detailOf(LatLng(45.903, 6.124))
        val root = detail.window.decorView
        assertEquals("1.799", text(root, R.id.priceLabel))
        assertEquals(R.drawable.gradient_green, backgroundOf(detail.findViewById(R.id.priceColorView)))
        assertTrue(text(root, R.id.majDateLabel).matches(Regex("Il y a .*|Moins d'1 min")))
        assertEquals("Ouvert 24h/24", text(root, R.id.openLabel))
        assertEquals("Total - Total Annecy Centre", text(root, R.id.marqueLabel))
        assertNameBesideLogo(root)
        assertEquals("12 Avenue De Geneve", text(root, R.id.adresseLabel))
        assertEquals("74000 Annecy", text(root, R.id.postalLabel))
        assertEquals("60 L", text(root, R.id.litreLabel))
        // 60 L at 1.799 is 107.94, shown as 107: the whole part is kept, not rounded.
        assertEquals("107", text(root, R.id.litrePriceLabel))
        assertEquals("m", text(root, R.id.distanceUnitLabel))
        assertEquals("0.06€", text(root, R.id.pricePerDistanceLabel))
        assertEquals(listOf("Gazole", "SP95", "E85", "GPLc", "E10", "SP98"), labels(detail, R.id.carbuRecycler, R.id.caburantDescLabel))
        assertEquals("1.689€", labels(detail, R.id.carbuRecycler, R.id.caburantPrixLabel)[0])
        assertEquals(listOf("Boutique alimentaire", "Station de gonflage", "Lavage automatique", "DAB", "Automate CB 24/24"),
            labels(detail, R.id.serviceRecycler, R.id.serviceLabel))
        assertEquals(List(7) { "00h00 - 23h59" }, labels(detail, R.id.horairesRecycler, R.id.horairesLabel))
        assertEquals(0, detail.findViewById<FrameLayout>(R.id.ad_frame).childCount)

        detail.findViewById<View>(R.id.mapsButton).performClick()
        val maps = shadowOf(detail).nextStartedActivity
        assertEquals("com.google.android.apps.maps", maps.`package`)
        assertEquals("http://maps.google.com/maps?saddr=45.8992,6.1294&daddr=45.903,6.124", maps.dataString)

        // No Waze on this device: the store page opens instead.
        val store = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"))
        shadowOf(RuntimeEnvironment.getApplication().packageManager).addResolveInfoForIntent(store,
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.android.vending"; name = "Store" } })
        // With checkActivities on, starting an intent that nothing resolves throws, so only the
        // store intent registered above can start.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        detail.findViewById<View>(R.id.wazeButton).performClick()
        assertEquals("market://details?id=com.waze", shadowOf(detail).nextStartedActivity.dataString)
    }

    @Test
    fun detailOfAStationWithoutBrandHoursOrServicesHidesThem() {
        // 2.059 is the highest E10 price in the feed, hence the red band.
        val detail = detailOf(LatLng(45.89, 6.135))
        assertEquals("2.059", text(detail.window.decorView, R.id.priceLabel))
        assertEquals(R.drawable.gradient_red, backgroundOf(detail.findViewById(R.id.priceColorView)))
        assertEquals("Heures d'ouverture non-disponibles", text(detail.window.decorView, R.id.openLabel))
        for (id in listOf(R.id.marqueView, R.id.serviceContainer, R.id.horaireContainer)) {
            assertEquals(View.GONE, detail.findViewById<View>(id).visibility)
        }
    }
}
