/*
 * Shows the fuel sale points passed in the launching intent in a two-page ViewPager2, with page 0
 * ordered by preferred price and page 1 ordered by distance. onCreate reads the list, binds the
 * pager and the two card buttons, and then calls recyclerViewData. That method builds one
 * CellModelList per point for each ordering and gives both lists to ViewPagerAdapter. Tapping a
 * card moves the pager and repaints both cards, and swiping calls the same repaint functions
 * through the page-change callback. After the build, the three list fields all refer to one shared
 * list object.
 */
package com.syrolor.PrixCarburantFrance

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2

import com.syrolor.PrixCarburantFrance.Helpers.SafeClickListener
import com.syrolor.PrixCarburantFrance.ListRecycler.CellModelList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Screen with two tabs, cheapest and nearest, for the same set of sale points.
 */
class ListeActivity : AppCompatActivity() {

    private lateinit var pager: ViewPager2
    private lateinit var moinsCherButton : CardView
    private lateinit var moinsCherButtonLabel: TextView
    private lateinit var plusProcheButton : CardView
    private lateinit var plusProcheButtonLabel: TextView

    /**
     * Filled from the intent in onCreate. recyclerViewData later sorts this same object in place,
     * so its final order is by distance.
     */
    var globalArrayLimited: ArrayList<pointsDeVenteFiltered> = ArrayList<pointsDeVenteFiltered>()
    /**
     * Holds the very list held in globalArrayLimited, not a copy, so its price ordering lasts only
     * until the distance sort runs.
     */
    var globalArrayLimitedPrice: ArrayList<pointsDeVenteFiltered> = ArrayList<pointsDeVenteFiltered>()
    var globalArrayLimitedDistance: ArrayList<pointsDeVenteFiltered> = ArrayList<pointsDeVenteFiltered>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_liste)

        // Expects the caller to put an ArrayList of pointsDeVenteFiltered under this key. If the
        // extra is absent, the null fails the cast and onCreate throws.
        globalArrayLimited = intent.getSerializableExtra("globalArrayLimited") as ArrayList<pointsDeVenteFiltered>

        pager = findViewById(R.id.pager)
        // Registered before any adapter exists. Once recyclerViewData sets the adapter, swipes
        // report positions 0 or 1 to the callback.
        pager.registerOnPageChangeCallback(pageChangeCallback)

        moinsCherButton = findViewById<CardView>(R.id.moinsCherButton)
        plusProcheButton = findViewById<CardView>(R.id.plusProcheButton)
        moinsCherButtonLabel = findViewById<TextView>(R.id.moinsCherButtonLabel)
        plusProcheButtonLabel = findViewById<TextView>(R.id.plusProcheButtonLabel)

        // Sets the initial highlight to the price card and targets page 0 before the pager has any
        // data.
        moinsCherButtonClick()

        moinsCherButton.setSafeOnClickListener {
            moinsCherButtonClick()
        }

        plusProcheButton.setSafeOnClickListener {
            plusProcheButtonClick()
        }

        // Runs last so that every view above is already bound. The coroutine it launches is
        // dispatched to the main thread and fills the pager afterwards.
        recyclerViewData()

    }


    /**
     * Highlights the price card, dims the distance card, and shows page 0, which holds the
     * price-sorted cells.
     */
    fun moinsCherButtonClick() {
        moinsCherButton.setCardBackgroundColor(ContextCompat.getColor(applicationContext, R.color.MainDefaultColor))
        plusProcheButton.setCardBackgroundColor(ContextCompat.getColor(applicationContext, R.color.cellDeselectedColor))
        moinsCherButtonLabel.setTextColor(ContextCompat.getColor(applicationContext, R.color.cellFontColorSelected))
        plusProcheButtonLabel.setTextColor(ContextCompat.getColor(applicationContext, R.color.cellFontColorDeselected))
        pager.currentItem = 0
    }

    /**
     * Mirror of moinsCherButtonClick: highlights the distance card and shows page 1, which holds
     * the distance-sorted cells.
     */
    fun plusProcheButtonClick() {
        moinsCherButton.setCardBackgroundColor(ContextCompat.getColor(applicationContext, R.color.cellDeselectedColor))
        plusProcheButton.setCardBackgroundColor(ContextCompat.getColor(applicationContext, R.color.MainDefaultColor))
        moinsCherButtonLabel.setTextColor(ContextCompat.getColor(applicationContext, R.color.cellFontColorDeselected))
        plusProcheButtonLabel.setTextColor(ContextCompat.getColor(applicationContext, R.color.cellFontColorSelected))
        pager.currentItem = 1
    }

    fun recyclerViewData(){
        var data = arrayListOf(ArrayList<CellModelList>())
        MainScope().launch {
            withContext(Dispatchers.Main) {
                data.clear()

                var pricing = ArrayList<CellModelList>()
                var distances = ArrayList<CellModelList>()

                // --- Points de Vente provenant du array limité d'objets  ----
                //******************** Gestion des prix

                globalArrayLimitedPrice= globalArrayLimited
                // tri des  points de vente
                if(globalArrayLimitedPrice.size>1){
                    // Reorders the shared list itself. For example, points priced 1.92, 1.85 and
                    // 1.89 come out as 1.85, 1.89, 1.92.
                    globalArrayLimitedPrice.sortBy { it.preferedPrice }
                }

                // This loop must finish before the distance sort below, because that sort reorders
                // the same list. The cells built here keep the price order.
                for (index in globalArrayLimitedPrice.indices) {

                    val adresse=globalArrayLimitedPrice[index].adresse
                    val ville=globalArrayLimitedPrice[index].ville
                    val codePostal=globalArrayLimitedPrice[index].codePostal
                    // joinToString without arguments separates the entries with ", ".
                    val prix=globalArrayLimitedPrice[index].prix.joinToString()
                    val horaires=globalArrayLimitedPrice[index].jourHoraires.joinToString(" || ")
                    val services=globalArrayLimitedPrice[index].services.joinToString(" && ")
                    val automat2424=globalArrayLimitedPrice[index].automat2424
                    val latitude=globalArrayLimitedPrice[index].latitude
                    val longitude=globalArrayLimitedPrice[index].longitude
                    val maxEss=globalArrayLimitedPrice[index].maxEss
                    val medianeEss=globalArrayLimitedPrice[index].medianeEss
                    // The !! throws a NullPointerException if any point lacks a distance, which
                    // aborts the whole page build.
                    val distance=globalArrayLimitedPrice[index].distance!!
                    val userLat=globalArrayLimitedPrice[index].userLat
                    val userLong=globalArrayLimitedPrice[index].userLong
                    val preferedPrice=globalArrayLimitedPrice[index].preferedPrice
                    val preferedDate=globalArrayLimitedPrice[index].preferedDate
                    val preferedCarbu=globalArrayLimitedPrice[index].preferedCarbu
                    val marque=globalArrayLimitedPrice[index].marque
                    val nom=globalArrayLimitedPrice[index].nom
                    val automate_h24=globalArrayLimitedPrice[index].automate_h24
                    val marqueImage=globalArrayLimitedPrice[index].marqueImage


                    // Arguments are positional, so nom comes before marque here even though they
                    // were read the other way round. Keep this order in step with CellModelList.
                    pricing.add(CellModelList(adresse, ville, codePostal, prix, horaires, services,
                        automat2424, latitude, longitude, maxEss, medianeEss, distance, userLat, userLong,
                        preferedPrice, preferedDate, preferedCarbu, nom, marque, automate_h24, marqueImage))

                }

                //******************** Gestion des distances

                globalArrayLimitedDistance= globalArrayLimited
                // tri des  points de vente
                if(globalArrayLimitedDistance.size>1){
                    // Sorting through this name also reorders globalArrayLimited and
                    // globalArrayLimitedPrice, since all three refer to one list.
                    globalArrayLimitedDistance.sortBy { it.distance }
                }
                for (index in globalArrayLimitedDistance.indices) {

                    val adresse=globalArrayLimitedDistance[index].adresse
                    val ville=globalArrayLimitedDistance[index].ville
                    val codePostal=globalArrayLimitedDistance[index].codePostal
                    val prix=globalArrayLimitedDistance[index].prix.joinToString()
                    val horaires=globalArrayLimitedDistance[index].jourHoraires.joinToString(" || ")
                    val services=globalArrayLimitedDistance[index].services.joinToString(" && ")
                    val automat2424=globalArrayLimitedDistance[index].automat2424
                    val latitude=globalArrayLimitedDistance[index].latitude
                    val longitude=globalArrayLimitedDistance[index].longitude
                    val maxEss=globalArrayLimitedDistance[index].maxEss
                    val medianeEss=globalArrayLimitedDistance[index].medianeEss
                    // Same null rule as the price loop: a point without a distance throws here.
                    val distance=globalArrayLimitedDistance[index].distance!!
                    val userLat=globalArrayLimitedDistance[index].userLat
                    val userLong=globalArrayLimitedDistance[index].userLong
                    val preferedPrice=globalArrayLimitedDistance[index].preferedPrice
                    val preferedDate=globalArrayLimitedDistance[index].preferedDate
                    val preferedCarbu=globalArrayLimitedDistance[index].preferedCarbu
                    val marque=globalArrayLimitedDistance[index].marque
                    val nom=globalArrayLimitedDistance[index].nom
                    val automate_h24=globalArrayLimitedDistance[index].automate_h24
                    val marqueImage=globalArrayLimitedDistance[index].marqueImage


                    distances.add(CellModelList(adresse, ville, codePostal, prix, horaires, services,
                        automat2424, latitude, longitude, maxEss, medianeEss, distance, userLat, userLong,
                        preferedPrice, preferedDate, preferedCarbu, nom, marque, automate_h24, marqueImage))

                }

                // Position in this list is the pager page: index 0 is price-sorted and index 1 is
                // distance-sorted, matching the buttons and the callback.
                data = arrayListOf(pricing, distances)

                // Setting the adapter is what makes both pages visible. Until this runs, the pager
                // is empty, even though a card is already highlighted.
                pager.adapter = ViewPagerAdapter(data)
                pager.orientation = ViewPager2.ORIENTATION_HORIZONTAL
            }
        }
    }

    /**
     * Keeps the card highlight in step when the user swipes. Any position other than 0 or 1 is
     * ignored.
     */
    var pageChangeCallback: ViewPager2.OnPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            when(position){
                0 -> moinsCherButtonClick()
                1 -> plusProcheButtonClick()
            }
        }
    }

    /**
     * Extension on View that exists only inside this activity. It wraps the lambda in a
     * SafeClickListener, which is given the clicked view and forwards it to onSafeClick.
     */
    fun View.setSafeOnClickListener(onSafeClick: (View) -> Unit) {
        val safeClickListener = SafeClickListener {
            onSafeClick(it)
        }
        setOnClickListener(safeClickListener)
    }

}
