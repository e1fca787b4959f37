/*
 * Turns each single map item into a custom marker picture and leaves groups of items to the
 * default look. For an item it inflates a layout, fills in the price, a brand logo and a coloured
 * background, draws that view into a bitmap and sets the bitmap as the marker icon before the
 * default handling runs. The context must be an Activity, because both the inflater and the screen
 * size are taken from it by a cast.
 */
package com.syrolor.PrixCarburantFrance

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer

class MarkerClusterRenderer(
    val context: Context,
    map: GoogleMap,
    clusterManager: ClusterManager<MyItem>
) : DefaultClusterRenderer<MyItem>(context, map, clusterManager) {


    /**
     * Runs for every item drawn alone, before its marker exists, so the icon set here is the one
     * shown on the map.
     */
    override fun onBeforeClusterItemRendered(item: MyItem, markerOptions: MarkerOptions) {

        val layoutInflater = (context as Activity).layoutInflater
        val customMarkerView = layoutInflater.inflate(R.layout.custom_marker, null)

        val priceTextView = customMarkerView.findViewById<TextView>(R.id.priceLabel)
        val brandLogoImageView = customMarkerView.findViewById<ImageView>(R.id.imageLogo)
        val priceContainer = customMarkerView.findViewById<LinearLayout>(R.id.priceContainer)

        // An item built with only coordinates has an empty price, so its label reads just "€".
        priceTextView.text = item.price  + "€"

        // The logo is looked up by resource name at run time, so item.brand must match the file
        // name of a drawable in this package.
        brandLogoImageView.setImageResource(
            context.resources.getIdentifier(
                item.brand,
                "drawable",
                context.packageName
            )
        )

        // Any colour other than these three, such as the empty string, keeps the background the
        // layout already has.
        when (item.color) {
            "orange" -> {
                priceContainer.setBackgroundResource(R.drawable.gradient_orange_map)
            }
            "red" -> {
                priceContainer.setBackgroundResource(R.drawable.gradient_red_map)
            }
            "green" -> {
                priceContainer.setBackgroundResource(R.drawable.gradient_green_map)
            }
        }

        markerOptions.icon(
            BitmapDescriptorFactory.fromBitmap(
                createDrawableFromView(
                    context,
                    customMarkerView
                )
            )
        )

        // The default handling runs after the custom icon is set on the options.
        super.onBeforeClusterItemRendered(item, markerOptions)

    }

    /**
     * The view is never attached to a window, so it must be sized, laid out and drawn by hand
     * before it can become a bitmap.
     */
    private fun createDrawableFromView(context: Context, view: View): Bitmap {
        val displayMetrics = DisplayMetrics()
        (context as Activity).windowManager.defaultDisplay.getMetrics(displayMetrics)
        view.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Measuring has to come first: the bitmap below takes its size from measuredWidth and
        // measuredHeight.
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels)
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels)
        view.buildDrawingCache()
        // ARGB_8888 keeps an alpha channel, so the parts of the view with nothing drawn stay
        // transparent around the marker.
        val bitmap = Bitmap.createBitmap(
            view.measuredWidth, view.measuredHeight,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        view.draw(canvas)
        return bitmap
    }

    override fun onClusterItemRendered(clusterItem: MyItem, marker: Marker) {
        super.onClusterItemRendered(clusterItem, marker)
    }

    override fun onBeforeClusterRendered(cluster: Cluster<MyItem>, markerOptions: MarkerOptions) {
        super.onBeforeClusterRendered(cluster, markerOptions)
    }

}
