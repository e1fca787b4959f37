/*
 * Shows fuel stations on a map and keeps the data behind it in public mutable fields that
 * extension functions in other files read and write. onCreate loads stored preferences and a brand
 * list, then starts downloading the price archive when a network is up. The download's completion
 * starts a chain of coroutines: unzipWork calls fetchData, getColorWork calls getMaxMedianeValues,
 * and that step calls addItems, with each link launched rather than awaited. Location fixes and
 * camera moves feed coordinates into fetchDataFromRadius, which rebuilds globalArrayLimited for
 * the list screen. displayFilteredMarkers and setUpClusterManager turn the item collections into
 * clustered markers, and tapping one opens the detail screen for the station whose index is in its
 * title.
 */
package com.syrolor.PrixCarburantFrance

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.graphics.Rect
import android.graphics.Typeface
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SearchView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.syrolor.PrixCarburantFrance.Helpers.CustomAlertActivity
import com.syrolor.PrixCarburantFrance.Helpers.CustomWaitActivity
import com.syrolor.PrixCarburantFrance.Helpers.FileDownloader
import com.syrolor.PrixCarburantFrance.Helpers.SafeClickListener
import com.syrolor.PrixCarburantFrance.Helpers.SharedPreference
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.tasks.Task
import com.google.maps.android.SphericalUtil
import com.google.maps.android.clustering.ClusterManager

import io.reactivex.BackpressureStrategy
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposables
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.IOException
import java.text.Normalizer
import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONArray

val LIST_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"

val DETAIL_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY"

class MainActivity : AppCompatActivity(), OnMapReadyCallback,
    ActivityCompat.OnRequestPermissionsResultCallback {
    companion object {

        // The system property points the download at another server, such as a local one for runs and tests.
        private val URL = System.getProperty("prixcarburant.feed.url") ?: "https://donnees.roulez-eco.fr/opendata/instantane"
        private const val FILE_NAME = "PrixCarburants_instantane.zip"
        /**
         * Request codes tell results apart: 0 is the settings screen in onActivityResult, 1 is the
         * location permission request, and 2 is the location-settings dialog.
         */
        private const val SECOND_ACTIVITY_REQUEST_CODE = 0
        private const val LOCATION_PERMISSION_REQUEST_CODE = 1

        private const val REQUEST_CHECK_SETTINGS = 2
    }

    private lateinit var searchView: SearchView
    private lateinit var map: GoogleMap
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    private lateinit var locationCallback: LocationCallback
    private lateinit var locationRequest: LocationRequest
    /**
     * Set true when the location settings check succeeds or the user accepts the settings dialog;
     * onResume restarts updates only while it is still false.
     */
    var locationUpdateState = false
    private lateinit var userPositionButton : CardView
    private lateinit var itineraireButton : CardView
    private lateinit var userPositionLabel : TextView
    private lateinit var itineraireLabel : TextView
    private lateinit var userPositionIcon : ImageView
    private lateinit var itineraireIcon : ImageView
    var zoomButton : CardView? = null
    private lateinit var searchText: EditText
    /**
     * Highlights the proximity card and dims the route card; itineraireSelected is its exact
     * mirror, so a colour change must be made in both.
     */
    fun proximiteSelected(){
        userPositionButton.setCardBackgroundColor(ContextCompat.getColor(applicationContext,R.color.MainDefaultColor))
        itineraireButton.setCardBackgroundColor(ContextCompat.getColor(applicationContext,R.color.cellDeselectedColor))
        userPositionLabel.setTextColor(ContextCompat.getColor(applicationContext,R.color.cellFontColorSelected))
        itineraireLabel.setTextColor(ContextCompat.getColor(applicationContext,R.color.cellFontColorDeselected))
        userPositionIcon.setColorFilter(ContextCompat.getColor(applicationContext, R.color.cellFontColorSelected))
        itineraireIcon.setColorFilter(ContextCompat.getColor(applicationContext, R.color.cellFontColorDeselected))

    }
    fun itineraireSelected(){
        userPositionButton.setCardBackgroundColor(ContextCompat.getColor(applicationContext,R.color.cellDeselectedColor))
        itineraireButton.setCardBackgroundColor(ContextCompat.getColor(applicationContext,R.color.MainDefaultColor))
        userPositionLabel.setTextColor(ContextCompat.getColor(applicationContext,R.color.cellFontColorDeselected))
        itineraireLabel.setTextColor(ContextCompat.getColor(applicationContext,R.color.cellFontColorSelected))
        userPositionIcon.setColorFilter(ContextCompat.getColor(applicationContext, R.color.cellFontColorDeselected))
        itineraireIcon.setColorFilter(ContextCompat.getColor(applicationContext, R.color.cellFontColorSelected))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val preference = SharedPreference(this)

        // Each preference is written with a default the first time it is missing and then read
        // back, so later code can use !! on these keys.
        if(preference.getValueString("preferedGaz") != null) {
            preferedGaz = preference.getValueString("preferedGaz")!!
        }else{
            preference.save("preferedGaz", "e10")
            preferedGaz = preference.getValueString("preferedGaz")!!
        }
        // A stored 0 counts as missing and is replaced by 4000, so a zero radius can never be
        // kept; the radius is compared with distances in metres in fetchDataFromRadius.
        if(preference.getValueFloat("mainRadius") != 0f) {
            mainRadius = preference.getValueFloat("mainRadius")!!
        }else{
            preference.save("mainRadius", 4000f)
            mainRadius = preference.getValueFloat("mainRadius")!!
        }

        // Same rule as the radius: a stored 0 is replaced by the default of 60.
        if(preference.getValueFloat("contenanceReservoir") != 0f) {
            contenanceReservoir = preference.getValueFloat("contenanceReservoir")!!
        }else{
            preference.save("contenanceReservoir", 60f)
            contenanceReservoir = preference.getValueFloat("contenanceReservoir")!!
        }

        // readJson runs synchronously here, so marquesArray is complete before the download below
        // starts.
        readJson()

        val buttonToHide = findViewById<LinearLayout>(R.id.topButtonContainer)
        buttonToHide.visibility = View.GONE
        userPositionButton = findViewById(R.id.userPositionButton)
        itineraireButton = findViewById(R.id.itineraireButton)
        userPositionLabel = findViewById(R.id.userPositionLabel)
        itineraireLabel = findViewById(R.id.itineraireLabel)
        userPositionIcon = findViewById(R.id.userPositionIcon)
        itineraireIcon = findViewById(R.id.itineraireIcon)

        // Must come after the six findViewById calls above, since it reads those lateinit views;
        // it makes the proximity card the initial choice.
        proximiteSelected()
        userPositionButton.setSafeOnClickListener {
            proximiteSelected()
        }

        itineraireButton.setSafeOnClickListener {
            itineraireSelected()
        }

        val listButton = findViewById<CardView>(R.id.listeButton)
        val settingButton = findViewById<CardView>(R.id.reglageButton)

        searchView = findViewById(R.id.idSearchView)
        val myFont:Typeface? = ResourcesCompat.getFont(this, R.font.gillsans_light)

        val color = ContextCompat.getColor(this, R.color.dayFontColorDeselected)
        // The text field inside the platform SearchView has no public accessor, so it is looked up
        // by its framework resource name to restyle its font and hint.
        val searchViewId: Int = searchView.context.resources
            .getIdentifier("android:id/search_src_text", null, null)
        searchText = searchView.findViewById(searchViewId)
        searchText.typeface = myFont
        searchText.setHintTextColor(color)
        searchText.hint ="Rechercher"

        // Focus is cleared so the keyboard does not open at launch, while touch-mode focus still
        // lets a tap enter the field.
        searchText.clearFocus()
        searchText.isFocusableInTouchMode = true

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {

            // Moves the map to the address typed in the search field
            override fun onQueryTextSubmit(query: String?): Boolean {

                val str: String = searchView.query.toString()
                if (str != null || str == "") {
                    val geocoder = Geocoder(this@MainActivity)
                    var addressList: List<Address>? = null
                    try {
                        // Asks for at most one match; an IOException leaves addressList null,
                        // which leads to the same alert as an empty result.
                        addressList = geocoder.getFromLocationName(str, 1)
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                    if (addressList != null && addressList.isNotEmpty()) {
                        val address: Address = addressList[0]
                        // Zoom 13 is the same level used when the camera centres on the user in
                        // setUpMap.
                        val latLng = LatLng(address.latitude, address.longitude)
                        // on below line we are animating camera to
                        // move on the searched location.
                        map.animateCamera(
                            CameraUpdateFactory.newLatLngZoom(
                                latLng,
                                13f
                            )
                        )
                    } else {
                        showAlert("Adresse introuvable...", "oops")
                    }
                }
                // Returning false lets the SearchView also run its default submit handling.
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                return false
            }
        })


        listButton.setSafeOnClickListener {
            // The extra is the filtered list as it stands at tap time, so the list screen shows
            // only the stations kept by the last fetchDataFromRadius run; an ArrayList extra is
            // serialised, so its elements must be serialisable too.
            val listActivity = Intent(this, ListeActivity::class.java)
            listActivity.putExtra("globalArrayLimited", globalArrayLimited)
            listActivity.apply {
                startActivity(this)
                overridePendingTransition(R.anim.slide_up, R.anim.no_animation)
            }

        }

        settingButton.setSafeOnClickListener {
            Intent(this, SettingsActivity::class.java).also {
                // Started for a result so that onActivityResult can call checkPref when the
                // settings screen returns RESULT_OK.
                startActivityForResult(it, SECOND_ACTIVITY_REQUEST_CODE)
                overridePendingTransition(R.anim.slide_up, R.anim.no_animation)


            }

        }

        zoomButton = findViewById(R.id.zoomButton)

        // getMapAsync delivers the map to onMapReady once it is ready; the cast throws if
        // map_fragment is not a SupportMapFragment.
        mapFragment = supportFragmentManager.findFragmentById(R.id.map_fragment) as SupportMapFragment
        mapFragment?.getMapAsync(this@MainActivity)

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)

        // Each update only stores the newest fix in lastLocation; the station list and camera are
        // refreshed from fusedLocationClient.lastLocation in setUpMap and setUpMapButtonZoom.
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                super.onLocationResult(locationResult)
                lastLocation = locationResult.lastLocation
            }
        }
        // Checks the device location settings, which either starts updates or opens the system
        // dialog for the user to change them.
        createLocationRequest()

        // Without a network no download is started and only the alert is shown; nothing in this
        // method retries.
        if(isOnline()) {
            showWaitingAlert("Nous préparons les meilleures stations à proximité de votre position.")
            downloadFile()
        }else{
            showAlert("Vérifiez votre connexion !", "oops")
        }

    }

    //Custom alerts.
    fun showAlert(msg: String, picture: String){
        CustomAlertActivity().showDialog(this,msg, picture)
    }
    /**
     * One waiting dialog helper is kept for the activity's lifetime so hideWaitingAlert closes the
     * same instance that showWaitingAlert opened, whereas showAlert builds a new helper per call.
     */
    val alert: CustomWaitActivity = CustomWaitActivity()
    fun showWaitingAlert(msg : String){
        alert.showWaitDialog(this, msg)
    }
    fun hideWaitingAlert(){
        alert.hideWaitDialog()
    }

    /**
     * Counts only cellular, Wi-Fi and Ethernet transports; any other transport, or no active
     * network, gives false. It checks the transport type, not whether a server can actually be
     * reached.
     */
    private fun isOnline(): Boolean {
        val connMgr =
            getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities =
            connMgr.getNetworkCapabilities(connMgr.activeNetwork)
        if (capabilities != null) {
            when {
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> {
                    Log.i("Internet", "NetworkCapabilities.TRANSPORT_CELLULAR")
                    return true
                }
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> {
                    Log.i("Internet", "NetworkCapabilities.TRANSPORT_WIFI")
                    return true
                }
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> {
                    Log.i("Internet", "NetworkCapabilities.TRANSPORT_ETHERNET")
                    return true
                }
            }
        }
        return false
    }

    /**
     * Read by index: clusterItemClickListener parses a marker title as an index into this list, so
     * its order must match the titles given to the map items.
     */
    val globalArrayConsolidated = ArrayList<pointsDeVente>()



    /**
     * Stations within mainRadius that sell preferedGaz, each with its matching price; cleared and
     * rebuilt by every fetchDataFromRadius call and sent to the list screen.
     */
    val globalArrayLimited = ArrayList<pointsDeVenteFiltered>()

    var marquesArray = ArrayList<placeNameBrand>()

    /**
     * Appends without clearing, so a second call would duplicate every brand. Each JSON object
     * must hold the four string keys read below; only IOException from the asset read is caught,
     * so a JSONException propagates out of onCreate.
     */
    fun readJson(){
        try{
            val jsonString = this.assets.open("marquesToUse.json").bufferedReader().use { it.readText() }

            val jsonArray = JSONArray(jsonString)
            val numberOfObject = jsonArray.length()
            for (i in 0 until numberOfObject) {
                val objectInArray = jsonArray.getJSONObject(i)
                val id = objectInArray.getString("id")
                val nom = objectInArray.getString("nom")
                val marque = objectInArray.getString("marque")
                val automateH24 = objectInArray.getString("automate_h24")
                marquesArray.add(placeNameBrand(id,nom,marque,automateH24))

            }
            Log.e("STEP0","MARQUE JSON PARSE")
        }catch (e: IOException){
            Log.e("STEP0","MARQUE JSON PARSE")
        }
    }

    /**
     * Max prices are kept as text ("0" for a fuel with no price) and medians as floats;
     * getMaxMedianeValuesWork sets them and copies the preferred fuel's pair into maxEss and
     * medianeEss, which fetchDataFromRadius and the detail screen read.
     */
    var maxE10 = ""
    var maxE85 = ""
    var maxGazole = ""
    var maxGPLc = ""
    var maxSP95 = ""
    var maxSP98 = ""
    var maxEss = ""
    var medianeE10 = 0f
    var medianeE85 = 0f
    var medianeGazole = 0f
    var medianeGPLc = 0f
    var medianeSP95 = 0f
    var medianeSP98 = 0f
    var medianeEss = 0f

    var preferedGaz = ""
    var userCurrentLat = ""
    var userCurrentLong = ""
    /**
     * Radius in metres, compared with SphericalUtil distances.
     */
    var mainRadius = 0f
    var contenanceReservoir = 0f

    var mapFragment: SupportMapFragment? = null
    private lateinit var lastLocation: Location
    /**
     * Starts out already disposed so that onDestroy can dispose it even if no download ever ran.
     */
    private var disposable = Disposables.disposed()
    /**
     * Built on the first download and reused by later ones.
     */
    private val fileDownloader: FileDownloader by lazy { FileDownloaderFactory() }
    fun downloadFile() {
        //Limiting download progress events to one every two seconds
        RxJavaPlugins.setErrorHandler { e ->
            Log.e("Error", e.localizedMessage)
        }
        // The archive always goes to the same name in the cache directory, so a new download
        // overwrites the previous one; unzipWork extracts it into a sibling folder named after it.
        val file = File(cacheDir, FILE_NAME)
        Log.e("Error",  cacheDir.toString())
        // throttleFirst lets through at most one progress event per two seconds, and LATEST keeps
        // only the newest pending one. The progress and error callbacks do nothing, so a failed
        // download ends silently, and the chain goes on only when the stream completes on the main
        // thread. The handler set above is process-wide and logs errors that RxJava cannot deliver
        // to a subscriber.
        disposable = fileDownloader.download(URL, file)
            .throttleFirst(2, TimeUnit.SECONDS)
            .toFlowable(BackpressureStrategy.LATEST)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({},
                {
                },{
                    Log.e("STEP0","FILE DOWNLOADED READY TO BE UNZIPPED")
                    // unzip moves extraction onto the IO dispatcher, off the main thread where
                    // this completion is delivered.
                    unzip(file)
                })

    }
    /**
     * The new scope is not tied to the activity, so extraction and the steps it starts continue
     * even after the activity is destroyed.
     */
    fun unzip(fileZip: File) {
        CoroutineScope(Dispatchers.IO).launch {
            unzipFile(fileZip, this@MainActivity)
        }
    }
    /**
     * Compares the fields with the stored preferences. Only when the radius, tank capacity or fuel
     * changed does it adopt the stored values, rebuild the per-fuel statistics and refilter around
     * the last user position. The location is built before the comparison, so the user coordinates
     * must already hold numbers.
     */
    fun checkPref(){
        //Getting the latest data.
        val preference = SharedPreference(this)
        val location = LatLng(userCurrentLat.toDouble(), userCurrentLong.toDouble())


        if(mainRadius != preference.getValueFloat("mainRadius")!! || contenanceReservoir != preference.getValueFloat("contenanceReservoir")!! || preferedGaz != preference.getValueString("preferedGaz")!!){
            //refresh
            mainRadius = preference.getValueFloat("mainRadius")!!
            preferedGaz = preference.getValueString("preferedGaz")!!
            contenanceReservoir = preference.getValueFloat("contenanceReservoir")!!
            // getColor only launches a coroutine, so the filtering below may still copy the
            // previous maxEss and medianeEss into its results.
            getColor()
            fetchDataFromRadius(location)
        }


    }
    /**
     * Rebuilds globalArrayLimited from globalArrayConsolidated. A station is kept when it lies
     * within mainRadius metres of location and has a price entry whose lowercased name equals
     * preferedGaz. The preferences are reread first, so the radius and fuel always come from
     * storage rather than from the fields.
     */
    fun fetchDataFromRadius(location: LatLng) {
        globalArrayLimited.clear()

        //Getting latest preferences data.
        val preference = SharedPreference(this)

        mainRadius = preference.getValueFloat("mainRadius")!!
        contenanceReservoir = preference.getValueFloat("contenanceReservoir")!!
        preferedGaz = preference.getValueString("preferedGaz")!!


        val distanceMax = mainRadius

        for(i in globalArrayConsolidated.indices) {

            // Coordinates are stored as integers scaled by 100000; for example, 4885000 / 100000 =
            // 48.85 degrees.
            val pos1Lat = globalArrayConsolidated[i].latitude.toDouble() / 100000
            val pos1Long = globalArrayConsolidated[i].longitude.toDouble() / 100000
            val distanceFromPosCustom =
                SphericalUtil.computeDistanceBetween(location, LatLng(pos1Lat, pos1Long))
            // The joined, lowercased text is only a pre-filter: a substring hit is confirmed below
            // by an exact name match with indexOf.
            val thisPrixArray = globalArrayConsolidated[i].prix.joinToString().lowercase()
            //get the distance between the user position and each gaz station. It is in meter.
            if (distanceFromPosCustom <= distanceMax) {
                //We have a place within the acceptable distance
                // We can now get the gaz type the user wants and store in the array only if it have the gaz.
                if (thisPrixArray.contains(preferedGaz)) {
                    //TA STATION A LE CARBURANT VOULU
                    val priceArrayXML = globalArrayConsolidated[i].prix
                    var priceDetailArray: MutableList<String>
                    val priceGazoleArray: ArrayList<String> = ArrayList()
                    val priceValuesArray: ArrayList<String> = ArrayList()
                    val priceDateArray: ArrayList<String> = ArrayList()
                    val priceNameArray: ArrayList<String> = ArrayList()

                    // The block is skipped when every entry is empty. Otherwise each entry must
                    // split on " && " into at least name, price and date, or the indexing below
                    // throws.
                    if (!priceArrayXML.all { it.isEmpty() }) {
                        // This i shadows the station index; the loop's scope ends before the add
                        // below, so globalArrayConsolidated[i] there refers to the station again.
                        for (i in priceArrayXML.indices) {
                            // in priceArray there is : name - price - maj(date)
                            priceDetailArray =
                                priceArrayXML[i].split(" && ").toMutableList()
                            //price detail contains [name - price - maj(date)]
                            val gazName = priceDetailArray[0].lowercase()
                            priceGazoleArray.add(gazName)
                            priceNameArray.add(priceDetailArray[0])
                            priceValuesArray.add(priceDetailArray[1])
                            priceDateArray.add(priceDetailArray[2])
                        }
                        //priceGazoleArray contains [sp98 - e10 -....]
                        val isThere = priceGazoleArray.indexOf(preferedGaz)
                        if (isThere != -1) {
                            // All three values come from the same index and so describe one entry;
                            // theGaz keeps its original case, while matching used the lowercased
                            // copy.
                            val thePrice = priceValuesArray[isThere]
                            val theDate = priceDateArray[isThere]
                            val theGaz = priceNameArray[isThere]

                            //For the detail activity, we need to add the max Value and the mediane.
                            //Than we need to the station GPS position to be able to find it in the global filtered array.




                            globalArrayLimited.add(
                                pointsDeVenteFiltered(
                                    globalArrayConsolidated[i].id,
                                    globalArrayConsolidated[i].latitude,
                                    globalArrayConsolidated[i].longitude,
                                    globalArrayConsolidated[i].codePostal,
                                    globalArrayConsolidated[i].id,
                                    globalArrayConsolidated[i].adresse,
                                    globalArrayConsolidated[i].ville,
                                    globalArrayConsolidated[i].automat2424,
                                    globalArrayConsolidated[i].jourOuvert,
                                    globalArrayConsolidated[i].jourHoraires,
                                    "",
                                    globalArrayConsolidated[i].services,
                                    globalArrayConsolidated[i].prix,
                                    maxEss,
                                    medianeEss.toString(),
                                    distanceFromPosCustom,
                                    userCurrentLat,
                                    userCurrentLong,
                                    thePrice,
                                    theDate,
                                    theGaz,
                                    globalArrayConsolidated[i].marque,
                                    globalArrayConsolidated[i].nom,
                                    globalArrayConsolidated[i].automate_h24,
                                    globalArrayConsolidated[i].marqueImage
                                )
                            )
                        }
                    }
                }
            }
        }
    }


    /**
     * Called once extraction finishes; the work runs in a new IO scope that nothing cancels, and
     * fetchDataFile then switches to the unconfined dispatcher.
     */
    fun fetchData(xmlFile: File) {
        // Launch a coroutine on the IO dispatcher
        CoroutineScope(Dispatchers.IO).launch {
            fetchDataFile(xmlFile, this@MainActivity)
        }
    }


    /**
     * Per-fuel price buckets filled by getColorWork and read by getMaxMedianeValuesWork; they are
     * plain lists written from background coroutines.
     */
    var essE10Price: MutableList<Double> = mutableListOf()
    var essE85Price: MutableList<Double> = mutableListOf()
    var essGazolePrice: MutableList<Double> = mutableListOf()
    var essGPLcPrice: MutableList<Double> = mutableListOf()
    var essSP95Price: MutableList<Double> = mutableListOf()
    var essSP98Price: MutableList<Double> = mutableListOf()

    /**
     * The clearing runs on the calling thread before the coroutine starts, so the lists are empty
     * by the time getColorWork appends to them. Unconfined inside an IO coroutine keeps running on
     * that IO worker thread until the first suspension.
     */
    fun getColor() {
        // RE-INIT CacheData
        essE10Price.clear()
        essE85Price.clear()
        essGazolePrice.clear()
        essGPLcPrice.clear()
        essSP95Price.clear()
        essSP98Price.clear()
        // Launch a coroutine on the IO dispatcher
        CoroutineScope(Dispatchers.IO).launch {
            // UNCONFINED will be able to run this coroutine on any dispatcher, even if it is in a different dispatcher than the one it was launched on.
            withContext(Dispatchers.Unconfined) {
                // loadColors ends by calling getMaxMedianeValues, which launches its own
                // coroutine, so the whole chain outlives this launch.
                loadColors(this@MainActivity)
            }
        }
    }

    //QUI RENVOI MAXDATA ET MEDIANE
    fun getMaxMedianeValues() {
        // Launch a coroutine on the IO dispatcher
        CoroutineScope(Dispatchers.IO).launch {
            // The caller returns before the max and median values are set; addItems is reached
            // only at the end of loadMaxMedianeValues.
            withContext(Dispatchers.Unconfined) {
                loadMaxMedianeValues(this@MainActivity)
            }
        }
    }

    /**
     * Map items for the current data: addItems clears the collection before loadAddItems refills
     * it, and displayFilteredMarkers passes this same collection to displayMarkers.
     */
    var stationItem: MutableCollection<MyItem>? = mutableListOf()
    /**
     * Rereads preferedGaz from storage, then clears stationItem synchronously before the refill
     * coroutine starts.
     */
    internal fun addItems() {
        //preferedGaz always has a default value in the preferences.
        val preference = SharedPreference(this)
        preferedGaz = preference.getValueString("preferedGaz")!!
        // RE-INIT CacheData
        stationItem?.clear()
        // Launch a coroutine on the IO dispatcher
        CoroutineScope(Dispatchers.IO).launch {
            // UNCONFINED will be able to run this coroutine on any dispatcher, even if it is in a different dispatcher than the one it was launched on.
            withContext(Dispatchers.Unconfined) {
                loadAddItems(this@MainActivity)
            }
        }

    }

    /**
     * The callback passed to getMapAsync runs on the main thread once the map is available.
     */
    fun placePins() {
        mapFragment?.getMapAsync{
            displayFilteredMarkers(it)
        }
    }

    override fun onMapReady(googleMap: GoogleMap) {
        map = googleMap

        googleMap.uiSettings.isMyLocationButtonEnabled = false
        map.setMapStyle(MapStyleOptions.loadRawResourceStyle(this@MainActivity, R.raw.style_json))

        curScreen = map.projection.visibleRegion.latLngBounds   // Nous récupérons la zone visible de la carte.
        displayFilteredMarkers(googleMap)
        // Only user gestures install this idle listener, and it replaces any idle listener set
        // earlier, including the cluster manager's. After that, every camera stop redisplays
        // markers, takes the visible centre as coordinatesToUse and reruns setUpMap.
        // displayFilteredMarkers already calls setUpMap once with the previous coordinatesToUse
        // before the centre is stored, so setUpMap runs twice per stop.
        map.setOnCameraMoveStartedListener { i ->
            if(i == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
                map.setOnCameraIdleListener {
                    displayFilteredMarkers(googleMap)
                    coordinatesToUse = googleMap.projection.visibleRegion.latLngBounds.center
                    setUpMap()
                }
            }
        }
        zoomButton?.setSafeOnClickListener {
            coordinatesToUse = LatLng(userCurrentLat.toDouble(), userCurrentLong.toDouble())
            setUpMapButtonZoom()
            map.setOnCameraIdleListener {
                displayFilteredMarkers(googleMap)
            }
        }
    }

    /**
     * Visible map bounds, refreshed on each displayFilteredMarkers call and in onMapReady.
     */
    var curScreen : LatLngBounds? = null
    /**
     * Items chosen for display: cleared in displayFilteredMarkers and handed to the cluster
     * manager in setUpClusterManager.
     */
    var offsetItemFiltered: MutableCollection<MyItem>? = mutableListOf()
    /**
     * currentItemList holds the same collection as stationItem, not a copy, so a later clear in
     * addItems empties the collection that displayMarkers is reading.
     */
    fun displayFilteredMarkers(googleMap: GoogleMap){
        curScreen = map.projection.visibleRegion.latLngBounds   // Nous récupérons la zone visible de la carte.
        setUpMap()
        val currentItemList = stationItem
        offsetItemFiltered?.clear()
        CoroutineScope(Dispatchers.IO).launch {
            displayMarkers(
                currentItemList, this@MainActivity, googleMap
            )
        }
    }

    /**
     * Builds a fresh cluster manager on each call and removes every marker from the map before
     * clustering offsetItemFiltered. The manager becomes the camera-idle listener so it reclusters
     * on zoom, until a gesture replaces that listener in onMapReady. These map calls belong on the
     * main thread.
     */
    internal fun setUpClusterManager(googleMap: GoogleMap){
        val clusterManager = ClusterManager<MyItem>(applicationContext, googleMap)
        clusterManager.renderer = MarkerClusterRenderer(this, map, clusterManager)
        googleMap.setOnCameraIdleListener(clusterManager)
        map.clear()
        clusterManager.addItems(offsetItemFiltered)
        clusterManager.cluster()
        // Returning true from clusterItemClickListener marks the click as consumed.
        clusterManager.setOnClusterItemClickListener { markerItem ->
            clusterItemClickListener(markerItem)
        }

    }

    /**
     * Without fine location permission it only requests it and returns; onRequestPermissionsResult
     * calls it again two seconds after a grant. With a fix it stores the user coordinates and
     * filters stations, as traced below. A null last location sets the coordinates to "-" and
     * leaves globalArrayLimited unchanged.
     */
    private fun setUpMap() {
        if (ActivityCompat.checkSelfPermission(
                this, ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this, arrayOf(ACCESS_FINE_LOCATION), LOCATION_PERMISSION_REQUEST_CODE
            )
            return
        }

        // Allowed only after the permission check above; enabling the location layer without that
        // permission throws SecurityException.
        map.isMyLocationEnabled = true
        fusedLocationClient.lastLocation.addOnSuccessListener(this) { location ->
            if (location != null) {
                lastLocation = location
                val currentLatLng = LatLng(location.latitude, location.longitude)
                //Setting USER GPS Location

                userCurrentLat = "${location.latitude}"
                userCurrentLong = "${location.longitude}"
                // For example, after a pan coordinatesToUse is the screen centre, which differs
                // from the fix, so stations are filtered around the centre and the camera stays
                // put; before any gesture it is null, so the fix is used and the camera recentres.
                if(coordinatesToUse != currentLatLng && coordinatesToUse != null){
                    //Refreshing new array with the given position but with user preferences
                    coordinatesToUse?.let { fetchDataFromRadius(it) }
                }else{
                    fetchDataFromRadius(currentLatLng)
                    map.animateCamera(
                        CameraUpdateFactory.newLatLngZoom(
                            currentLatLng, 13f
                        )
                    )
                }
            } else {
                userCurrentLat = "-"
                userCurrentLong = "-"
            }
        }
    }

    /**
     * Null until a gesture ends or the zoom button is pressed; once set, setUpMap filters around
     * it instead of around the user's fix.
     */
    var coordinatesToUse  : LatLng? = null
    /**
     * Like setUpMap, but it always filters around the user's own fix and recentres the camera,
     * ignoring coordinatesToUse.
     */
    private fun setUpMapButtonZoom(){
        if (ActivityCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                this, arrayOf(ACCESS_FINE_LOCATION), LOCATION_PERMISSION_REQUEST_CODE
            )
            return
        }

        map.isMyLocationEnabled = true
        fusedLocationClient.lastLocation.addOnSuccessListener(this) { location ->
            if (location != null) {
                lastLocation = location
                val currentLatLng = LatLng(location.latitude, location.longitude)
                //Setting USER GPS Location
                userCurrentLat = "${location.latitude}"
                userCurrentLong = "${location.longitude}"
                fetchDataFromRadius(currentLatLng)
                map.animateCamera(
                    CameraUpdateFactory.newLatLngZoom(
                        currentLatLng, 13f
                    )
                )
            } else {
                userCurrentLat = "-"
                userCurrentLong = "-"
            }
        }
    }
    /*
       The marker title holds the station index in globalArrayConsolidated.
       Opens the detail screen of that station.
     */
    private fun clusterItemClickListener(markerItem: MyItem?): Boolean {

        // A null item throws at stationId!! below; a non-numeric title throws
        // NumberFormatException here, and an index past the end of globalArrayConsolidated throws
        // on the first lookup.
        val stationId = markerItem?.title?.toInt()
        // Handle the click event here
        val detailActivity = Intent(this, DetailActivity::class.java)
        // Each text is lowercased and then title-cased word by word; for example, "RUE DE LA PAIX"
        // becomes "Rue De La Paix".
        detailActivity.putExtra("adresse", globalArrayConsolidated[stationId!!].adresse.lowercase(Locale.ROOT).capitalizeFirstLetter())
        detailActivity.putExtra("ville", globalArrayConsolidated[stationId].ville.lowercase(Locale.ROOT).capitalizeFirstLetter())
        detailActivity.putExtra("codePostal", globalArrayConsolidated[stationId].codePostal)
        // Each list is flattened with its own separator: ", " for prices (the joinToString
        // default), " || " for hours and " && " for services, so the detail screen must split on
        // the same ones.
        detailActivity.putExtra("prixArray", globalArrayConsolidated[stationId].prix.joinToString())
        detailActivity.putExtra("horaireArray", globalArrayConsolidated[stationId].jourHoraires.joinToString(" || "))
        detailActivity.putExtra("serviceArray", globalArrayConsolidated[stationId].services.joinToString(" && "))
        detailActivity.putExtra("horaire24", globalArrayConsolidated[stationId].automat2424)
        // Coordinates are rescaled from the stored integers to degrees, as in fetchDataFromRadius.
        detailActivity.putExtra("latitude", (globalArrayConsolidated[stationId].latitude.toDouble() / 100000).toString())
        detailActivity.putExtra("longitude", (globalArrayConsolidated[stationId].longitude.toDouble() / 100000).toString())
        detailActivity.putExtra("marque", globalArrayConsolidated[stationId].marque.lowercase(Locale.ROOT).capitalizeFirstLetter())
        detailActivity.putExtra("nom", globalArrayConsolidated[stationId].nom.lowercase(Locale.ROOT).capitalizeFirstLetter())
        detailActivity.putExtra("automate_h24", globalArrayConsolidated[stationId].automate_h24)
        detailActivity.putExtra("marqueImage", globalArrayConsolidated[stationId].marqueImage)
        // maxEss and medianeEss belong to the preferred fuel as it was at the last statistics run.
        detailActivity.putExtra("maxEss", maxEss)
        detailActivity.putExtra("medianeEss", medianeEss.toString())
        detailActivity.putExtra("userCurrentLat", userCurrentLat)
        detailActivity.putExtra("userCurrentLong", userCurrentLong)
        detailActivity.apply {
            startActivity(this)
            overridePendingTransition(R.anim.slide_up, R.anim.no_animation)
        }

        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // When the user accepts the location-settings dialog, updates are marked on and started,
        // and setUpMap runs again two seconds later. The no-argument Handler posts on the current
        // thread's looper, which here is the main one.
        if (requestCode == REQUEST_CHECK_SETTINGS) {
            if (resultCode == Activity.RESULT_OK) {
                locationUpdateState = true
                startLocationUpdates()
                Handler().postDelayed({
                    setUpMap()
                }, 2000L)
            }
        }
        // Only RESULT_OK from the settings screen triggers checkPref; any other result leaves the
        // data untouched.
        if(requestCode == SECOND_ACTIVITY_REQUEST_CODE){
            if (resultCode == Activity.RESULT_OK) {
                //Update Position and app view
                checkPref()
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Acts only on a granted single-permission result for fine location, whatever the request
        // code. A denial does nothing, so the next setUpMap call asks again.
        if (permissions.size == 1 && permissions[0] == ACCESS_FINE_LOCATION && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Handler().postDelayed({
                setUpMap()
            }, 2000L)
        }
    }

    /**
     * Needs locationRequest from createLocationRequest. Updates arrive on the main looper in
     * locationCallback and are removed in onPause.
     */
    private fun startLocationUpdates() {
        if (ActivityCompat.checkSelfPermission(
                this,
                android.Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION),
                LOCATION_PERMISSION_REQUEST_CODE
            )
            return
        }
        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper())
    }

    /**
     * Asks for high-accuracy fixes every 10 s, at most every 5 s, then checks the device settings.
     * Success starts updates; a resolvable failure opens the system dialog, whose answer returns
     * to onActivityResult with REQUEST_CHECK_SETTINGS. Any other failure does nothing.
     */
    private fun createLocationRequest() {
        locationRequest = LocationRequest()
        locationRequest.interval = 10000
        locationRequest.fastestInterval = 5000
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY

        val builder = LocationSettingsRequest.Builder()
            .addLocationRequest(locationRequest)

        val client: SettingsClient = LocationServices.getSettingsClient(this)
        val task: Task<LocationSettingsResponse> = client.checkLocationSettings(builder.build())

        task.addOnSuccessListener {
            locationUpdateState = true
            startLocationUpdates()
        }
        task.addOnFailureListener { e ->
            if (e is ResolvableApiException) {
                // Location settings are not satisfied, but this can be fixed
                // by showing the user a dialog.
                try {
                    // Show the dialog by calling startResolutionForResult(),
                    // and check the result in onActivityResult().
                    e.startResolutionForResult(
                        this@MainActivity,
                        REQUEST_CHECK_SETTINGS
                    )
                } catch (sendEx: IntentSender.SendIntentException) {
                    // Ignore the error.
                }
            }
        }
    }

    //This is used to dismiss keyboard when touching outside the focused field
    override fun dispatchTouchEvent( event:MotionEvent ):Boolean {
        // On each press outside the focused EditText's on-screen rectangle, the field loses focus
        // and the keyboard hides. The event is always passed on, so the touch still reaches the
        // view beneath.
        if ( event.action == MotionEvent.ACTION_DOWN ) {
            val v = currentFocus
            if ( v is EditText) {
                val outRect = Rect()
                v.getGlobalVisibleRect( outRect )
                if ( !outRect.contains( event.rawX.toInt(), event.rawY.toInt() )) {
                    v.clearFocus()
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow( v.windowToken, 0 )
                }
            }
        }
        return super.dispatchTouchEvent( event )
    }

    //tool
    fun String.capitalizeFirstLetter(): String {
        // Splits on single spaces, so repeated spaces keep empty words, and trimEnd only drops
        // trailing spaces. Hyphens do not start a new word, so "SAINT-DENIS" gives "Saint-denis".
        return this.split(" ").joinToString(" ") { word ->
            word.lowercase(Locale.getDefault()).replaceFirstChar {
                if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString()
            }
        }.trimEnd()
    }

    fun View.setSafeOnClickListener(onSafeClick: (View) -> Unit) {
        // The wrapper forwards every click unchanged, so each repeated tap runs the action again.
        val safeClickListener = SafeClickListener {
            onSafeClick(it)
        }
        setOnClickListener(safeClickListener)
    }

    /**
     * Calculate the median value.
     * @param list : List<Double>
     * @return Double
     */
    fun med(list: List<Double>): Double {
        // Sorts a copy and averages the two middle values for even sizes. For example, [3, 1, 2,
        // 4] sorts to [1, 2, 3, 4] and gives (3 + 2) / 2 = 2.5, while [5, 1, 3] gives 3. An empty
        // list throws IndexOutOfBoundsException.
        val l: List<Double> = list.sorted()
        return if (l.size % 2 == 0) {
            (l[l.size / 2] + l[(l.size - 1) / 2]) / 2
        } else {
            l[l.size / 2]
        }
    }

    /**
     * Remove all diacritics Strings
     * @return CharSequence that doesn't contain any diacritics
     */
    fun CharSequence.unaccent(): String {
        // NFD splits a letter such as "é" into "e" plus a combining accent, which the regex then
        // removes; for example, "Île" becomes "Ile".
        val temp = Normalizer.normalize(this, Normalizer.Form.NFD)
        return REGEX_UNACCENT.replace(temp, "")
    }

    private val REGEX_UNACCENT = "\\p{InCombiningDiacriticalMarks}+".toRegex()
    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops a running download; the coroutines started in the IO scopes above are
        // not cancelled here.
        disposable.dispose()
    }
    override fun onPause() {
        super.onPause()
        // Location updates stop while the screen is hidden; onResume starts them again only while
        // locationUpdateState is false.
        fusedLocationClient.removeLocationUpdates(locationCallback)
    }
    override fun onResume() {
        super.onResume()
        // On return, any open keyboard is hidden and the search field loses focus; searchText has
        // to be bound already, which onCreate does.
        currentFocus?.let { view ->
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.hideSoftInputFromWindow(view.windowToken, 0)
        }
        searchText.clearFocus()

        if (!locationUpdateState) {
            startLocationUpdates()
        }

    }

}
