/*
 * Holds one point on the map for clustering: a position plus title, snippet, price, colour and
 * brand strings, all set once in a constructor. The coordinates-only constructor sets every string
 * to empty.
 */
package com.syrolor.PrixCarburantFrance

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem

class MyItem : ClusterItem{
    constructor(lat: Double, lng: Double) {
        position = LatLng(lat, lng)
        title = ""
        snippet = ""
        price = ""
        color = ""
        brand = ""
    }

    constructor(
        lat: Double,
        lng: Double,
        title: String,
        snippet: String,
        price: String,
        color: String,
        brand: String
    ) {
        position = LatLng(lat, lng)
        this.title = title
        this.snippet = snippet
        this.price = price
        this.color = color
        this.brand = brand
    }

    private val position: LatLng
    private val title: String
    private val snippet: String
    val price: String
    val color: String
    val brand: String
    /**
     * These three overrides are what the clustering library reads. The price, colour and brand
     * fields are read by the marker renderer.
     */
    override fun getPosition(): LatLng {
        return position
    }
    /**
     * Never returns null, although the return type allows it: title is set to a string in both
     * constructors.
     */
    override fun getTitle(): String? {
        return title
    }
    override fun getSnippet(): String? {
        return snippet
    }
}
