/*
 * Shows a list of fuel stations in a RecyclerView and inserts one native ad row at the third
 * position once there are more than two stations. getItemViewType, getItemCount and
 * onBindViewHolder share one position rule: rows before position 2 map straight to mList, position
 * 2 is the ad, and later rows read mList[position - 1]. Station rows are filled from the item and
 * from saved preferences. Icons are looked up by drawable name, the price date is shown as a
 * relative age, the price card is colored, and a click opens DetailActivity with the station's
 * data as extras. Ad rows ask AdLoader for a native ad and swap it into the row's frame when it
 * arrives.
 */
package com.syrolor.PrixCarburantFrance.ListRecycler

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.syrolor.PrixCarburantFrance.DetailActivity
import com.syrolor.PrixCarburantFrance.LIST_UNIT_ID
import com.syrolor.PrixCarburantFrance.Helpers.SafeClickListener
import com.syrolor.PrixCarburantFrance.Helpers.SharedPreference
import com.syrolor.PrixCarburantFrance.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Any change to where the ad row sits must be made together in getItemViewType, getItemCount and
 * the index shift in onBindViewHolder. Otherwise rows read the wrong station or index past the end
 * of mList.
 */
class RecyclerViewList (private val mList: ArrayList<CellModelList>): RecyclerView.Adapter<RecyclerView.ViewHolder>(){
    /**
     * The layout resource ids double as view types, so onCreateViewHolder can inflate straight
     * from the viewType it receives.
     */
    private val ITEM_VIEW = R.layout.cell_layout_list

    private val AD_VIEW = R.layout.cell_layout_ad

    // create a new view
    override fun onCreateViewHolder(parent: ViewGroup,
                                    viewType: Int): RecyclerView.ViewHolder {

        // getItemViewType only ever returns AD_VIEW or ITEM_VIEW, so the first two branches cover
        // every row this adapter asks for.
        return if (viewType == AD_VIEW) {
            val viewOne =
                LayoutInflater.from(parent.context).inflate(AD_VIEW, parent, false)
            AdViewHolder(viewOne)

        } else if(viewType == ITEM_VIEW) {
            val viewTwo =
                LayoutInflater.from(parent.context).inflate(ITEM_VIEW, parent, false)
            ItemViewHolder(viewTwo)

        } else {
            val viewList =
                LayoutInflater.from(parent.context).inflate(ITEM_VIEW, parent)
            ItemViewHolder(viewList)
        }
    }

    /**
     * Only position 2 is an ad row, and only when the list holds more than two items. Every other
     * position binds a station: mList[position] before the ad row, mList[position - 1] after it.
     */
    override fun getItemViewType(position: Int): Int {
        // The ad takes the third position when the list has more than two items
        return if (position == 2 && mList.size > 2) {
            AD_VIEW
        } else {
            ITEM_VIEW
        }
    }

    // binds the list items to a view
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {



        // The type is recomputed from the position, so the cast below matches the holder that
        // onCreateViewHolder built for the same type.
        if(getItemViewType(position) == AD_VIEW) {
            val context = holder.itemView.context
            val adViewHolder = holder as AdViewHolder
            // Each time the ad row is bound, the SDK initialize call runs and then refreshAd
            // starts a fresh ad request for that holder.
            MobileAds.initialize(context) {}
            adViewHolder.refreshAd()
        } else {

            val context = holder.itemView.context
            // Rows after the ad row are one place behind in mList.
            val index = if (position > 2) position - 1 else position
            // With five stations there are six rows: positions 0 and 1 read mList[0] and mList[1],
            // position 2 is the ad, and positions 3 to 5 read mList[2] to mList[4].
            val currentItem = mList[index]

            val itemViewHolder = holder as ItemViewHolder
            //Recuperation de la variable
            val sharedPreference = SharedPreference(context)
            //Get prefered gaz as holder
            preferedGaz  = sharedPreference.getValueString("preferedGaz")!!
            //Get prefered distance
            mainRadius   = sharedPreference.getValueFloat("mainRadius")!!
            // The !! on each read throws if SharedPreference returns null for that key, so these
            // values must be stored before the list is shown.
            contenanceReservoir = sharedPreference.getValueFloat("contenanceReservoir")!!

            // Address and city are lowercased first so capitalizeFirstLetter yields one capital
            // per word, e.g. "SAINT JEAN" becomes "Saint Jean".
            itemViewHolder.adresseLabel.text = currentItem.adresse.lowercase(Locale.ROOT).capitalizeFirstLetter()
            itemViewHolder.villeLabel.text   = "${currentItem.codePostal} ${currentItem.ville.lowercase(Locale.ROOT).capitalizeFirstLetter()}"
            // Distances above 1000 are divided by 1000 and shown in km, and all others in m, both
            // with two decimals: 2500 gives "2.50 km" and exactly 1000 gives "1000.00 m".
            // String.format uses the default locale, so the decimal mark follows it.
            if(currentItem.distance > 1000) {

                itemViewHolder.distanceLabel.text = "${String.format("%.2f", currentItem.distance / 1000)} km"

            } else {

                itemViewHolder.distanceLabel.text = "${String.format("%.2f", currentItem.distance)} m"

            }
            // The price is shown as stored, with € appended and no rounding.
            itemViewHolder.priceLabel.text  = ("${currentItem.preferedPrice}€")
            // preferedDate must match this pattern or parse throws. With no time zone or locale
            // given, parsing uses the device defaults, the same clock getTimeAgo compares against.
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val dateMaj = sdf.parse(currentItem.preferedDate)
            itemViewHolder.dateLabel.text  = (dateMaj.getTimeAgo())
            //Add oil image to cellBinding
            val iconResourceId = context.resources.getIdentifier(
                "${currentItem.preferedCarbu.lowercase(Locale.ROOT)}flat", "drawable",
                context.packageName)
            // The fuel icon is looked up by name, the lowercased preferedCarbu followed by "flat";
            // getIdentifier returns 0 when no drawable has that name.
            itemViewHolder.dateImage.setImageResource(iconResourceId)

            itemViewHolder.marqueLabel.text  = currentItem.marque
            // "logo_pin" as the brand hides the whole brand block; any other brand needs a
            // drawable named by marqueImage.
            if(currentItem.marque != "logo_pin") {
                val iconResourceId = context.resources.getIdentifier(
                    currentItem.marqueImage, "drawable", context.packageName
                )
                itemViewHolder.marqueImage.setImageResource(iconResourceId)
                itemViewHolder.marqueContainer.visibility = View.VISIBLE
            } else {
                itemViewHolder.marqueContainer.visibility = View.GONE
            }

            // Price color: green up to the median, orange up to 10% above it, red up to the max
            val currentCarburantPrice: Double = currentItem.preferedPrice.toDouble()
            val min : Double = 0.0
            val mediane: Double = currentItem.medianeEss.toDouble()
            // The orange limit is the median plus 10 percent. A median of 1.80 gives 1.98, so 1.75
            // is green, 1.90 is orange, and 2.05 is red when maxEss is at least 2.05.
            val orangeDouble: Double = mediane + mediane * 10 / 100

            // A price equal to the median passes the first test and is green. A price above maxEss
            // or below zero matches no branch, and no background is set for that bind.
            if (min <= currentCarburantPrice && currentCarburantPrice <= mediane) {
                itemViewHolder.priceCard.setBackgroundResource(R.drawable.gradient_green)
            } else if (mediane <= currentCarburantPrice && currentCarburantPrice <= orangeDouble) {
                itemViewHolder.priceCard.setBackgroundResource(R.drawable.gradient_orange)
            } else if (orangeDouble <= currentCarburantPrice && currentCarburantPrice <= currentItem.maxEss.toDouble()) {
                itemViewHolder.priceCard.setBackgroundResource(R.drawable.gradient_red)
            }

            // The listener reads mList[index] when the click happens, not when the row is
            // bound.
            itemViewHolder.itemView.setSafeOnClickListener {

                // Text extras get the same lowercase-and-capitalize treatment as the row, while
                // prix, jourHoraires and services are passed as they are.
                val intent = Intent(context, DetailActivity::class.java)
                intent.putExtra("adresse", mList[index].adresse.lowercase(Locale.ROOT).capitalizeFirstLetter())
                intent.putExtra("ville", mList[index].ville.lowercase(Locale.ROOT).capitalizeFirstLetter())
                intent.putExtra("codePostal", mList[index].codePostal)
                intent.putExtra("prixArray", mList[index].prix)
                intent.putExtra("horaireArray", mList[index].jourHoraires)
                intent.putExtra("serviceArray", mList[index].services)
                intent.putExtra("horaire24", mList[index].automat2424)
                // The stored coordinates are divided by 100000 and sent as strings, e.g. 4885000
                // becomes "48.85".
                intent.putExtra("latitude", (mList[index].latitude.toDouble() / 100000).toString())
                intent.putExtra("longitude", (mList[index].longitude.toDouble() / 100000).toString())
                intent.putExtra("maxEss", mList[index].maxEss)
                intent.putExtra("medianeEss", mList[index].medianeEss.toString())
                intent.putExtra("userCurrentLat", mList[index].userCurrentLat)
                intent.putExtra("userCurrentLong", mList[index].userCurrentLong)
                intent.putExtra("marque", mList[index].marque.lowercase(Locale.ROOT).capitalizeFirstLetter())
                intent.putExtra("nom", mList[index].nom.lowercase(Locale.ROOT).capitalizeFirstLetter())
                intent.putExtra("automate_h24", mList[index].automate_h24)
                intent.putExtra("marqueImage", mList[index].marqueImage)
                // The transition override follows startActivity at once, and the cast requires the
                // row's context to be an Activity.
                context.startActivity(intent)
                //Transition
                (context as Activity).overridePendingTransition(R.anim.slide_up, R.anim.no_animation)

            }

        }

    }

    // return the number of the items in the list
    override fun getItemCount(): Int {
        // One more row than stations once the ad row is shown.
        return if (mList.size > 2) mList.size + 1 else mList.size
    }

    /**
     * The lambda handed to SafeClickListener forwards the clicked view to onSafeClick; when and
     * whether it runs is up to SafeClickListener.
     */
    fun View.setSafeOnClickListener(onSafeClick: (View) -> Unit) {
        val safeClickListener = SafeClickListener { view ->
            onSafeClick(view)
        }
        setOnClickListener(safeClickListener)
    }

    /**
     * Splits on single spaces, capitalizes the first character of each piece and rejoins them.
     * Repeated spaces leave empty pieces, so the spacing survives, and trimEnd drops only trailing
     * whitespace.
     */
    fun String.capitalizeFirstLetter(): String {
        return split(" ").joinToString(" ") {
            it.capitalize()
        }.trimEnd()
    }

    /**
     * Returns the elapsed time in the largest calendar field that differs, checked in the order
     * year, month, day, hour, minute; smaller fields are never borrowed from.
     */
    fun Date.getTimeAgo(): String {

        val pastCalendar = Calendar.getInstance()
        pastCalendar.time = this

        val pastYear = pastCalendar[Calendar.YEAR]
        val pastMonth = pastCalendar[Calendar.MONTH]
        val pastDay = pastCalendar[Calendar.DAY_OF_MONTH]
        val pastHour = pastCalendar[Calendar.HOUR_OF_DAY]
        val pastMinute = pastCalendar[Calendar.MINUTE]

        val nowCalendar = Calendar.getInstance()

        val nowYear = nowCalendar[Calendar.YEAR]
        val nowMonth = nowCalendar[Calendar.MONTH]
        val nowDay = nowCalendar[Calendar.DAY_OF_MONTH]
        val nowHour = nowCalendar[Calendar.HOUR_OF_DAY]
        val nowMinute = nowCalendar[Calendar.MINUTE]


        // Only field values are compared, so a time late in the previous year gives "Il y a 1 an"
        // even if just minutes have passed.
        return if (pastYear < nowYear) {
            if ((nowYear - pastYear) == 1) {
                "Il y a ${nowYear - pastYear} an"
            } else {
                "Il y a ${nowYear - pastYear} ans"
            }
        } else {

            // Reached when the year is the same or later. The singular and plural branches produce
            // the same text for months, days and hours.
            if (pastMonth < nowMonth) {
                if ((nowMonth - pastMonth) == 1) {
                    "Il y a ${nowMonth - pastMonth} mois"
                } else {
                    "Il y a ${nowMonth - pastMonth} mois"
                }
            } else {

                if (pastDay < nowDay) {
                    if ((nowDay - pastDay) == 1) {
                        "Il y a ${nowDay - pastDay} j"
                    } else {
                        "Il y a ${nowDay - pastDay} j"
                    }

                } else {

                    if (pastHour < nowHour) {
                        if ((nowHour - pastHour) == 1) {
                            "Il y a ${nowHour - pastHour} h"
                        } else {
                            "Il y a ${nowHour - pastHour} h"
                        }
                    } else {
                        // A one-minute gap gives "Il y a 1 min". An equal or earlier minute in the
                        // same hour, including a time in the future, gives "Moins d'1 min".
                        if ((nowMinute - pastMinute) == 1) {
                            "Il y a ${nowMinute - pastMinute} min"
                        } else {
                            if (pastMinute < nowMinute) {
                                "Il y a ${nowMinute - pastMinute} min"
                            } else {
                                "Moins d'1 min"
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * These are filled from saved preferences on every station bind. One copy serves all rows, so
     * each holds the values read by the latest bind.
     */
    var preferedGaz     = ""
    var mainRadius      = 0.0F
    var contenanceReservoir = 0.0F

    /**
     * Every view is looked up once when the holder is created. The properties are non-null types,
     * so a layout missing any of these ids fails at creation rather than at bind.
     */
    class ItemViewHolder(ItemView: View ): RecyclerView.ViewHolder(ItemView) {
        val marqueImage:ImageView = itemView.findViewById(R.id.marqueImage)
        val marqueLabel: TextView = itemView.findViewById(R.id.marqueLabel)
        var marqueContainer: ConstraintLayout = itemView.findViewById(R.id.marqueView)
        val adresseLabel:TextView = itemView.findViewById(R.id.adresseLabel)
        val villeLabel:TextView   = itemView.findViewById(R.id.villeLabel)
        val dateLabel:TextView    = itemView.findViewById(R.id.dateLabel)
        val dateImage:ImageView   = itemView.findViewById(R.id.dateImage)
        val distanceLabel:TextView = itemView.findViewById(R.id.distanceLabel)
        val priceLabel:TextView = itemView.findViewById(R.id.piceLabel)
        val priceCard:LinearLayout = itemView.findViewById(R.id.priceCard)
    }

    /**
     * currentNativeAd keeps the last ad this holder showed, so the next loaded ad can destroy it
     * before replacing it.
     */
    class AdViewHolder(ItemView: View): RecyclerView.ViewHolder(ItemView) {
        var currentNativeAd: NativeAd? = null
        val ad_frame: FrameLayout = itemView.findViewById(R.id.ad_frame)
        val context = itemView.context

        fun refreshAd() {
            // Each call starts a new request for LIST_UNIT_ID; the frame only changes when the
            // forNativeAd callback delivers an ad.
            val builder = AdLoader.Builder(context, LIST_UNIT_ID)

            builder.forNativeAd {
                // You must call destroy on old ads when you are done with them,
                // otherwise you will have a memory leak.
                currentNativeAd?.destroy()
                currentNativeAd = it
                // The ad view is inflated with no parent and added to ad_frame after
                // removeAllViews, so the frame holds at most one ad view. The cast needs the
                // holder's context to be an Activity.
                val adView = (context as Activity).layoutInflater
                    .inflate(R.layout.cell_ad_unified, null) as NativeAdView
                populateNativeAdView(it, adView)
                ad_frame.removeAllViews()
                ad_frame.addView(adView)
            }

            val adLoader = builder
                .withAdListener(object : AdListener() {
                    // Failures are ignored, so ad_frame keeps whatever it showed before, or stays
                    // empty on the first load.
                    override fun onAdFailedToLoad(loadAdError: LoadAdError) { }
                }).build()

            adLoader.loadAd(AdRequest.Builder().build())
        }

        /**
         * Populates a [NativeAdView] object with data from a given
         * [NativeAd].
         *
         * @param nativeAd the object containing the ad's assets
         * @param adView          the view to be populated
         */
        private fun populateNativeAdView(nativeAd: NativeAd, adView: NativeAdView) {
            // Set the ad assets.
            adView.headlineView = adView.findViewById(R.id.ad_headline)
            // The asset views are registered on the NativeAdView before any text is set, and
            // setNativeAd runs last, after all of them are filled.
            adView.bodyView = adView.findViewById(R.id.ad_body)
            adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
            adView.iconView = adView.findViewById(R.id.ad_app_icon)
            adView.advertiserView = adView.findViewById(R.id.ad_advertiser)

            // The headline is guaranteed to be in every native ad.
            (adView.headlineView as TextView).text = nativeAd.headline

            // These assets aren't guaranteed to be in every native ad, so it's important to
            // check before trying to display them.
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

            // A missing icon uses GONE and gives up its space. A missing body, call to action or
            // advertiser uses INVISIBLE and keeps its space in the layout.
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

            // This method tells the Google Mobile Ads SDK that you have finished populating your
            // native ad view with this native ad.
            adView.setNativeAd(nativeAd)
        }
    }
}
