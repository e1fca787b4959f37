/*
 * Stand-in for android-maps-utils' clustering, whose real package needs the real maps library:
 * the manager keeps its items, renders each one through its renderer onto the map (no grouping
 * into clusters), renders again when the camera goes idle, and hands a click on an item's marker
 * to the item click listener.
 */
package com.google.maps.android.clustering

import android.content.Context

import com.google.android.gms.maps.GoogleMap
import com.google.maps.android.clustering.view.DefaultClusterRenderer

interface Cluster<T : ClusterItem>

class ClusterManager<T : ClusterItem>(context: Context, map: GoogleMap) : GoogleMap.OnCameraIdleListener {

    fun interface OnClusterItemClickListener<T : ClusterItem> {
        fun onClusterItemClick(item: T): Boolean
    }

    private val items = mutableListOf<T>()
    private var itemClickListener: OnClusterItemClickListener<T>? = null
    lateinit var renderer: DefaultClusterRenderer<T>

    init {
        map.setOnMarkerClickListener { marker ->
            val item = renderer.itemOf(marker)
            item != null && itemClickListener?.onClusterItemClick(item) == true
        }
    }

    fun addItems(newItems: Collection<T>?) {
        items.addAll(newItems.orEmpty())
    }

    fun cluster() {
        renderer.render(items)
    }

    fun setOnClusterItemClickListener(listener: OnClusterItemClickListener<T>?) {
        itemClickListener = listener
    }

    override fun onCameraIdle() = cluster()
}
