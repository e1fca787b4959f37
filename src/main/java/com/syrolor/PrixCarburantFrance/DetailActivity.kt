/*
 * Shows the details of one fuel station from string extras of the launching intent: it splits
 * delimited strings into prices, opening hours and services, picks the user's preferred fuel from
 * saved preferences, and colours that price against the median and maximum it was given. onCreate
 * fills the parallel price lists and preferedPrixDouble first, because getDistance and
 * recyclerViewData read them afterwards. getDistance computes the distance and trip cost, and
 * recyclerViewData fills three RecyclerViews. A native ad is loaded into ad_frame and released in
 * onDestroy, and two buttons open Google Maps or Waze on the station's coordinates.
 */
package com.syrolor.PrixCarburantFrance

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syrolor.PrixCarburantFrance.CarbuRecycler.CellModelCarbu
import com.syrolor.PrixCarburantFrance.CarbuRecycler.RecyclerViewCarbu
import com.syrolor.PrixCarburantFrance.Helpers.SafeClickListener
import com.syrolor.PrixCarburantFrance.Helpers.SharedPreference
import com.syrolor.PrixCarburantFrance.HoraireRecycler.CellModelHoraire
import com.syrolor.PrixCarburantFrance.HoraireRecycler.RecyclerViewHoraire
import com.syrolor.PrixCarburantFrance.ServicesRecycler.CellModelServices
import com.syrolor.PrixCarburantFrance.ServicesRecycler.RecyclerViewServices
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.SphericalUtil
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class DetailActivity : AppCompatActivity() {
    /**
     * The native ad now on screen; it is destroyed when a newer ad replaces it and again in
     * onDestroy.
     */
    var currentNativeAd: NativeAd? = null

    /**
     * Raw price entries, each of the form "fuel && price && update date"; the next three lists are
     * filled from them in step, so one index points to the same fuel in each.
     */
    var prixArray = mutableListOf<String>()
    var essenceFinArray = mutableListOf<String>()
    var prixFinArray = mutableListOf<String>()
    var lastUpdateArray = mutableListOf<String>()
    /**
     * Raw per-day hour entries; heureOuverture and heureFermeture get one entry per day, an empty
     * string when a day has no hours, so that days stay aligned.
     */
    var horaireArray = mutableListOf<String>()
    var heureOuverture = mutableListOf<String>()
    var heureFermeture = mutableListOf<String>()
    /**
     * Service names as received, matched later against finalServiceArray.
     */
    var servicesArray = mutableListOf<String>()
    var mainRadius: Float = 0.0F
    var preferedGaz: String = ""
    var contenanceReservoir: Float = 0.0F
    /**
     * Straight-line distance in metres, set by getDistance; it stays null when the user position
     * is "-".
     */
    var distance: Double? = null

    private lateinit var pricePerDistanceLabel: TextView
    private lateinit var distanceLabel: TextView
    private lateinit var distanceUnitLabel: TextView

    private lateinit var horaireContainer: LinearLayout
    private lateinit var serviceContainer: LinearLayout
    private lateinit var priceColorView: LinearLayout
    /**
     * Price of the preferred fuel; it must be set before getDistance runs, because the trip cost
     * is computed from it.
     */
    var preferedPrixDouble = 0.0

    private lateinit var ad_frame: FrameLayout

    /**
     * Seven days from Monday to Sunday; hours are shown only when both hour lists have exactly
     * seven entries, one per day in this order.
     */
    val jourSemaineArray: List<String> = mutableListOf("Lundi", "Mardi", "Mercredi", "Jeudi", "Vendredi", "Samedi", "Dimanche")

    /**
     * Drawable names, in step with the two label lists below, 27 entries each; one index gives the
     * picture and the label for the same service.
     */
    val serviceImageArray: List<String> = mutableListOf("picto01", "picto02", "picto03", "picto04", "picto05", "picto06", "picto07", "picto08", "picto09", "picto10", "picto11", "picto12", "picto13", "picto14", "picto15", "picto16", "picto17", "picto18", "picto19", "picto20", "picto21", "picto22", "picto23", "picto24", "picto25", "picto26", "picto27")

    /**
     * Short labels shown in the list; two of them drop the bracketed text that finalServiceArray
     * carries.
     */
    val displayedValuesServiceArray: List<String> = mutableListOf(
        "Aire de camping-cars",
        "Bar",
        "Bornes électriques",
        "Boutique alimentaire",
        "Boutique non alimentaire",
        "Carburant additivé",
        "DAB",
        "Douches",
        "Espace bébé",
        "GNV",
        "Lavage automatique",
        "Lavage manuel",
        "Laverie",
        "Location de véhicule",
        "Piste poids lourds",
        "Relais colis",
        "Restauration à emporter",
        "Restauration sur place",
        "Services réparation / entretien",
        "Station de gonflage",
        "Toilettes publiques",
        "Vente d'additifs carburants",
        "Vente de fioul domestique",
        "Vente de gaz domestique",
        "Vente de pétrole lampant",
        "Wifi",
        "Automate CB 24/24"
    )

    /**
     * Service names in the exact form they arrive in; the position of a match here picks the
     * picture and label from the two lists above.
     */
    val finalServiceArray: List<String> = mutableListOf(
        "Aire de camping-cars",
        "Bar",
        "Bornes électriques",
        "Boutique alimentaire",
        "Boutique non alimentaire",
        "Carburant additivé",
        "DAB (Distributeur automatique de billets)",
        "Douches",
        "Espace bébé",
        "GNV",
        "Lavage automatique",
        "Lavage manuel",
        "Laverie",
        "Location de véhicule",
        "Piste poids lourds",
        "Relais colis",
        "Restauration à emporter",
        "Restauration sur place",
        "Services réparation / entretien",
        "Station de gonflage",
        "Toilettes publiques",
        "Vente d'additifs carburants",
        "Vente de fioul domestique",
        "Vente de gaz domestique (Butane, Propane)",
        "Vente de pétrole lampant",
        "Wifi",
        "Automate CB 24/24"
    )

    //==============================================================================================
    // When the activity opens
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail)
        // Starts the ads SDK before refreshAd asks for an ad.
        MobileAds.initialize(this) {}

        ad_frame = findViewById(R.id.ad_frame)
        refreshAd()

        val preference = SharedPreference(this)
        // The !! makes a missing preference throw here, so these three values have to be saved
        // before this screen opens.
        preferedGaz = preference.getValueString("preferedGaz")!!
        mainRadius = preference.getValueFloat("mainRadius")!!
        contenanceReservoir = preference.getValueFloat("contenanceReservoir")!!

        // Every extra arrives as a String, numbers and flags included; they are parsed further
        // down.
        val adresse = intent.getStringExtra("adresse")
        val ville = intent.getStringExtra("ville")
        val codePostal = intent.getStringExtra("codePostal")
        val prixArray = intent.getStringExtra("prixArray")
        val horaireArray = intent.getStringExtra("horaireArray")
        val servicesArray = intent.getStringExtra("serviceArray")
        val horaire24 = intent.getStringExtra("horaire24")
        val max = intent.getStringExtra("maxEss")
        val median = intent.getStringExtra("medianeEss")
        val latitude = intent.getStringExtra("latitude")
        val longitude = intent.getStringExtra("longitude")
        val userCurrentLat = intent.getStringExtra("userCurrentLat")
        val userCurrentLong = intent.getStringExtra("userCurrentLong")
        val marque = intent.getStringExtra("marque")
        val marqueImage = intent.getStringExtra("marqueImage")
        val nom = intent.getStringExtra("nom")
        val automate24 = intent.getStringExtra("automate_h24")

        // Lower-cased fuel names, in step with essenceFinArray, used only to find the index of the
        // preferred fuel.
        val prixToCheck = arrayListOf<String>()

        // Layout's elements
        val gazIcon: ImageView = findViewById(R.id.gazIcon)
        val majDateLabel: TextView = findViewById(R.id.majDateLabel)
        val priceLabel: TextView = findViewById(R.id.priceLabel)
        val litreLabel: TextView = findViewById(R.id.litreLabel)
        val litrePriceLabel: TextView = findViewById(R.id.litrePriceLabel)
        val adresseLabel: TextView = findViewById(R.id.adresseLabel)
        val postalLabel: TextView = findViewById(R.id.postalLabel)
        val openIndicator: CardView = findViewById(R.id.openIndicator)
        val openLabel: TextView = findViewById(R.id.openLabel)
        val mapsButton: CardView = findViewById(R.id.mapsButton)
        val marqueImageView: ImageView = findViewById(R.id.marqueImage)
        val marqueLabel: TextView = findViewById(R.id.marqueLabel)
        pricePerDistanceLabel = findViewById(R.id.pricePerDistanceLabel)
        distanceLabel = findViewById(R.id.distanceLabel)
        distanceUnitLabel = findViewById(R.id.distanceUnitLabel)
        horaireContainer = findViewById(R.id.horaireContainer)
        serviceContainer = findViewById(R.id.serviceContainer)
        priceColorView = findViewById(R.id.priceColorView)

        val scrollView = findViewById<NestedScrollView>(R.id.nestedScrollView)
        // Scrolls to the top, so the page opens on the price.
        scrollView.fullScroll(View.FOCUS_UP)

        // Set gas icon according to user's preferences
        gazIcon.setImageResource(resources.getIdentifier(preferedGaz + "flat", "drawable", packageName))

        // A "1" in horaire24 wins, with or without the 24h card machine, and shows "Ouvert
        // 24h/24"; the machine flag alone gives "Ouvert actuellement"; anything else shows orange
        // with no hours.
        if(horaire24 == "1" && automate24 == "True"){
            openLabel.text = "Ouvert 24h/24"
            openIndicator.setCardBackgroundColor(ContextCompat.getColor(applicationContext, R.color.green1))

        } else if(horaire24 == "1" ) {
            openLabel.text = "Ouvert 24h/24"
            openIndicator.setCardBackgroundColor(ContextCompat.getColor(applicationContext, R.color.green1))

        } else if(automate24 == "True" ) {
            openLabel.text = "Ouvert actuellement"
            openIndicator.setCardBackgroundColor(ContextCompat.getColor(applicationContext, R.color.green1))

        }else{
            openLabel.text = "Heures d'ouverture non-disponibles"
            openIndicator.setCardBackgroundColor(ContextCompat.getColor(applicationContext, R.color.orange1))
        }

        // Split values of 'prixArray' to get prices associated to station
        this.prixArray = prixArray?.split(", ")?.toMutableList()!!

        // An empty extra splits into one empty string, so this check leaves all the lists empty.
        if(!this.prixArray.all { it.isEmpty() }){
            for(i in this.prixArray.indices){
                // Part 0 is the fuel name, part 1 the price as text, part 2 the update timestamp.
                val price = this.prixArray[i].split(" && ").toMutableList()

                prixToCheck += price[0].lowercase()
                essenceFinArray += price[0]
                prixFinArray += price[1]
                lastUpdateArray += price[2]
            }
        }
        // indexOf gives -1 when the station has no preferred fuel; this index is then used for the
        // price, the update date and the tank cost, so that fuel must be among the entries.
        val index = prixToCheck.indexOf(preferedGaz)

        // Label of preferedGaz price for station in the details page
        priceLabel.text = prixFinArray[index]

        // Stored as a field so getDistance can use it for the trip cost.
        preferedPrixDouble = prixFinArray[index].toDouble()

        // Check for colors
        val priceStation = prixFinArray[index].toDouble()
        val medianeDouble = median?.toDouble()
        // Orange limit is the median plus 10 %: median 1.80 gives 1.98.
        val orangeDouble = medianeDouble?.plus((medianeDouble * 10) / 100)

        // Checked in order, so a price equal to the median is green. With median 1.80 and max
        // 2.10: 1.75 is green, 1.90 orange and 2.05 red, while a price above max gets no
        // background.
        if(priceStation in 0.0..medianeDouble!!) {
            priceColorView.setBackgroundResource(R.drawable.gradient_green)
        } else if (priceStation in medianeDouble..orangeDouble!!){
            priceColorView.setBackgroundResource(R.drawable.gradient_orange)
        } else if (priceStation in orangeDouble..max!!.toDouble()){
            priceColorView.setBackgroundResource(R.drawable.gradient_red)
        }

        // Check for distance
        if(userCurrentLat != "-") {
            getDistance(
                LatLng(userCurrentLat?.toDouble() ?: 0.0, userCurrentLong?.toDouble() ?: 0.0),
                LatLng(latitude?.toDouble() ?: 0.0, longitude?.toDouble() ?: 0.0)
            )
        }

        // Date format to get min hour ago

        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val date = format.parse(lastUpdateArray[index])!!

        // Brand and station name
        marqueLabel.text = "$marque - $nom"
        val marqueView: ConstraintLayout = findViewById(R.id.marqueView)

        // getIdentifier gives 0 when no drawable has that name.
        val marqueImageID = resources.getIdentifier(marqueImage, "drawable", packageName)

        var img = marqueImage

        // These brands are drawn with their "_dark" drawable instead; the lookup result above is
        // not checked for them.
        if (marqueImage in listOf("atac", "colruyt", "ecomarche", "intermarche", "intermarche_contact", "roady", "weldom")) {
            img = "${marqueImage}_dark"
        } else if (marqueImageID == 0 || marqueImage == "logo_pin") {
            marqueView.visibility = View.GONE
            img = ""
        }

        // Get matching logo for current station
        marqueImageView.setImageResource(resources.getIdentifier(img, "drawable", packageName))

        // Format last update date to X min ago / Y hours ago etc...
        majDateLabel.text = date.getTimeAgo()

        // Show the price to fill up the gas tank
        litreLabel.text = contenanceReservoir.toInt().toString() + " L"
        // Cost of a full tank, truncated to whole euros: 50 L at 1.85 gives 92.5, shown as 92.
        litrePriceLabel.text = (contenanceReservoir * prixFinArray[index].toFloat()).toInt().toString()

        // Split horaireArray to get opening hours of service to pass to the adapter
        this.horaireArray = horaireArray?.split(" || ")?.toMutableList()!!
        // One entry or fewer leaves both hour lists empty, and recyclerViewData then hides the
        // hours block.
        if(this.horaireArray.size > 1){
            for(i in this.horaireArray.indices){
                val hours = this.horaireArray[i].split(" && ").toMutableList()
                // A day without hours adds two empty strings, so the lists keep one entry per day.
                if(hours[0] == ""){
                    heureOuverture.add("")
                    heureFermeture.add("")
                } else{
                    heureOuverture.add(hours[0])
                    heureFermeture.add(hours[1])
                }
            }
        }
        // Split serviceArray to get services of station to pass to the adapter
        this.servicesArray = servicesArray?.split(" && ")?.toMutableList()!!

        // Label addresss string in details page
        adresseLabel.text = adresse

        // Label postalCode + ville string in details page
        postalLabel.text = "$codePostal $ville"

        // Runs after every list above is filled, because it reads them.
        recyclerViewData()

        // Maps button
        mapsButton.setSafeOnClickListener{
            // Route from the user position (saddr) to the station (daddr).
            val google_maps_url = "http://maps.google.com/maps?saddr=$userCurrentLat,$userCurrentLong&daddr=$latitude,$longitude"

            val google_maps_intent = Intent(Intent.ACTION_VIEW, Uri.parse(google_maps_url))
            // Restricts the intent to the Google Maps app.
            google_maps_intent.setPackage("com.google.android.apps.maps")

            startActivity(google_maps_intent)
        }

        // Waze button
        val wazeButton = findViewById<CardView>(R.id.wazeButton)
        // If Waze is not installed, startActivity throws ActivityNotFoundException and the store
        // page for Waze is opened instead.
        wazeButton.setSafeOnClickListener{
            try{
                val uri =
                    Uri.parse("https://waze.com/ul?q=$latitude,$longitude&navigate=yes&zoom=17")
                val intent = Intent(Intent.ACTION_VIEW, uri)
                intent.setPackage("com.waze")
                startActivity(intent)
            } catch (activityNotFoundException: ActivityNotFoundException){
                startActivity(
                    Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.waze"))
                )
            }
        }

    }

    //==============================================================================================
    // Get the distance between user and station and calculate the cost to get there
    fun getDistance(userLocation: LatLng?, stationLocation: LatLng?){
        // Both positions must be non-null; onCreate always builds them, with 0.0 for any missing
        // coordinate.
        val a = LatLng(userLocation!!.latitude, userLocation.longitude)
        val b = LatLng(stationLocation!!.latitude, stationLocation.longitude)

        // Great-circle distance in metres on a spherical Earth.
        val distanceInMeters = SphericalUtil.computeDistanceBetween(a, b)
        distance = distanceInMeters

        // Overwritten by one of the two branches below.
        distanceLabel.text = (String.format("%.2f", distanceInMeters/1000))

        // From 1000 m up the value is shown in km with two decimals (2345 m gives "2.35" km);
        // below that in whole metres (850 m gives "850" m). String.format uses the device locale,
        // so the decimal separator can be a comma.
        if (distanceInMeters >= 1000) {
            distanceLabel.text = (String.format("%.2f", distanceInMeters/1000))
            distanceUnitLabel.text = "km"
        } else {
            distanceLabel.text = (String.format("%.0f", distanceInMeters))
            distanceUnitLabel.text = "m"
        }

        val distanceInKm = (distanceInMeters / 1000)

        // Trip cost = price × 0.06071 × km: 1.85 € over 10 km gives 1.123, shown as "1.12€".
        pricePerDistanceLabel.text = (String.format("%.2f", (preferedPrixDouble * 0.06071 * distanceInKm))) + "€"

    }

    //==============================================================================================
    // Intialize datas to display on recycler views
    fun recyclerViewData() {
        // Each adapter gets its list before the lists are filled below, and every row is added
        // within this same call.
        val carbuArrayList: ArrayList<CellModelCarbu> = java.util.ArrayList<CellModelCarbu>()
        val servicesArrayList: ArrayList<CellModelServices> = java.util.ArrayList<CellModelServices>()
        val horaireArrayList: ArrayList<CellModelHoraire> = java.util.ArrayList<CellModelHoraire>()
        val carbuRecycler = findViewById<RecyclerView>(R.id.carbuRecycler)
        val servicesRecycler = findViewById<RecyclerView>(R.id.serviceRecycler)
        val horaireRecycler = findViewById<RecyclerView>(R.id.horairesRecycler)

        // all on an empty list is true, so a station with no parsed hours counts as empty.
        val heureOuvertureIsEmpty = heureOuverture.all { it.isEmpty() }
        val serviceIsEmpty = servicesArray.all { it.isEmpty() }
    // Recyclers layout managers
    carbuRecycler.layoutManager = GridLayoutManager(this, 3)
    carbuRecycler.adapter = RecyclerViewCarbu(carbuArrayList)

    // essenceFinArray and prixFinArray were filled together, so they have the same length.
    for(i in essenceFinArray.indices){
        carbuArrayList.add(CellModelCarbu(essenceFinArray[i], prixFinArray[i]))
    }
    servicesRecycler.layoutManager = LinearLayoutManager(this)
    servicesRecycler.adapter = RecyclerViewServices(servicesArrayList)

    if(!serviceIsEmpty){
        for(i in servicesArray.indices){
            // Names missing from finalServiceArray are skipped; "Wifi" matches index 25 and gets
            // picto26 with the label "Wifi".
            val indexServiceArray = findIndex(finalServiceArray, servicesArray[i])
            if(indexServiceArray != -1){
                servicesArrayList.add(CellModelServices(serviceImageArray[indexServiceArray], displayedValuesServiceArray[indexServiceArray]))
            }
        }
    }else{
        serviceContainer.visibility = View.GONE
    }

    horaireRecycler.layoutManager = LinearLayoutManager(this)
        horaireRecycler.adapter = RecyclerViewHoraire(horaireArrayList)

    // Hours are shown only when at least one day has hours and both lists hold exactly seven
    // entries; otherwise the whole block is hidden.
    if(!heureOuvertureIsEmpty && (jourSemaineArray.size == heureOuverture.size && jourSemaineArray.size == heureFermeture.size )){
        for(i in jourSemaineArray.indices){
            // Dots become "h": "07.00" and "19.30" give "07h00 - 19h30"; a day with no hours shows
            // " - ".
            horaireArrayList.add(CellModelHoraire(jourSemaineArray[i], (heureOuverture[i] + " - " + heureFermeture[i]).replace(".", "h")))
        }
    }else{
        horaireContainer.visibility = View.GONE
    }
    }

    /**
     * indexOf, so -1 when the item is absent.
     */
    fun findIndex(arr: List<String>, item: String): Int {
        return arr.indexOf(item)
    }

    //==============================================================================================
    // Format last update date to X min ago / Y hours ago etc...
    fun Date.getTimeAgo(): String {
        val date = Calendar.getInstance()
        date.time = this

        val yearOnDate = date.get(Calendar.YEAR)
        val monthOnDate = date.get(Calendar.MONTH)
        val dayOnDate = date.get(Calendar.DAY_OF_MONTH)
        val hourOnDate = date.get(Calendar.HOUR_OF_DAY)
        val minuteOnDate = date.get(Calendar.MINUTE)

        val today = Calendar.getInstance()
        val year = today.get(Calendar.YEAR)
        val month = today.get(Calendar.MONTH)
        val day = today.get(Calendar.DAY_OF_MONTH)
        val hour = today.get(Calendar.HOUR_OF_DAY)
        val minute = today.get(Calendar.MINUTE)

        // A field lower now than on the date falls through to the next field: 10:50 read at 11:10
        // on the same day gives "Il y a 1 h".
        return when {
            year > yearOnDate -> {
                if(year-yearOnDate == 1){
                    "Il y a " + (year-yearOnDate).toString() + " an"
                } else{
                    "Il y a " + (year-yearOnDate).toString() + " ans"
                }
            }
            month > monthOnDate -> {
                if(month-monthOnDate == 1){
                    "Il y a " + (month-monthOnDate).toString() + " mois"
                } else{
                    "Il y a " + (month-monthOnDate).toString() + " mois"
                }
            }
            day > dayOnDate -> {
                if(day-dayOnDate == 1){
                    "Il y a " + (day-dayOnDate).toString() + " j"
                } else{
                    "Il y a " + (day-dayOnDate).toString() + " j"
                }
            }
            hour > hourOnDate -> {
                if(hour-hourOnDate == 1){
                    "Il y a " + (hour-hourOnDate).toString() + " h"
                }else{
                    "Il y a " + (hour-hourOnDate).toString() + " h"
                }
            }
            minute > minuteOnDate -> {
                if(minute-minuteOnDate == 1){
                    "Il y a " + (minute-minuteOnDate).toString() + " min"
                } else{
                    "Il y a " + (minute-minuteOnDate).toString() + " min"
                }
            }
            else -> "Moins d'1 min"
        }
    }

    //==============================================================================================
    // AdMob
    private fun refreshAd() {
        val builder = AdLoader.Builder(this, DETAIL_UNIT_ID)

        // Called when an ad has loaded, maybe after the screen has already closed.
        builder.forNativeAd { nativeAd ->

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed) {
                nativeAd.destroy()
                return@forNativeAd
            }
            // A finishing or recreating activity does not show the ad either.
            if (isFinishing || isChangingConfigurations) {
                nativeAd.destroy()
                return@forNativeAd
            }
            // Releases the previous ad before the new one takes its place.
            currentNativeAd?.destroy()
            currentNativeAd = nativeAd
            // Inflated with no parent, then placed in ad_frame in place of whatever it held.
            val adView = layoutInflater.inflate(R.layout.ad_unified, null) as NativeAdView
            populateNativeAdView(nativeAd, adView)
            ad_frame.removeAllViews()
            ad_frame.addView(adView)
        }

        // Failures are ignored, and ad_frame keeps what it showed before.
        val adLoader = builder.withAdListener(object : AdListener() {
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            }
        }).build()

        adLoader.loadAd(AdRequest.Builder().build())
    }

    private fun populateNativeAdView(nativeAd: NativeAd, adView: NativeAdView) {
        // Registers each asset view with the ad view before the views are filled and setNativeAd
        // is called.
        adView.headlineView = adView.findViewById(R.id.ad_headline)
        adView.bodyView = adView.findViewById(R.id.ad_body)
        adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
        adView.iconView = adView.findViewById(R.id.ad_app_icon)
        adView.advertiserView = adView.findViewById(R.id.ad_advertiser)

        (adView.headlineView as TextView).text = nativeAd.headline

        // Missing assets are made INVISIBLE, which keeps their space; only a missing icon uses
        // GONE, which removes its space.
        if (nativeAd.body == null) {
            adView.bodyView?.visibility = View.INVISIBLE
        } else {
            adView.bodyView?.visibility = View.VISIBLE
            (adView.bodyView as? TextView)?.text = nativeAd.body
        }

        if (nativeAd.callToAction == null) {
            adView.callToActionView?.visibility = View.INVISIBLE
        } else {
            adView.callToActionView?.visibility = View.VISIBLE
            (adView.callToActionView as Button).text = nativeAd.callToAction
        }


        if (nativeAd.icon == null) {
            adView.iconView?.visibility = View.GONE
        } else {
            (adView.iconView as ImageView).setImageDrawable(
                nativeAd.icon?.drawable
            )
            adView.iconView?.visibility = View.VISIBLE
        }

        if (nativeAd.advertiser == null) {
            adView.advertiserView?.visibility = View.INVISIBLE
        } else {
            (adView.advertiserView as TextView).text = nativeAd.advertiser
            adView.advertiserView?.visibility = View.VISIBLE
        }

// Assign native ad object to the native view.
        adView.setNativeAd(nativeAd)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the last ad shown along with the activity.
        currentNativeAd?.destroy()
    }

    //==============================================================================================
    // Click Listener to avoid multiple clicks
    fun View.setSafeOnClickListener(onSafeClick: (View) -> Unit) {
        setOnClickListener(SafeClickListener {
            onSafeClick(it)
        })
    }
}
