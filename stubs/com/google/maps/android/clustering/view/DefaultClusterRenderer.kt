/*
 * Stand-in for android-maps-utils' DefaultClusterRenderer, whose real package needs the real maps
 * library: one marker per item, with the hooks a subclass overrides to style it.
 */
package com.google.maps.android.clustering.view

import android.content.Context

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterItem
import com.google.maps.android.clustering.ClusterManager

open class DefaultClusterRenderer<T : ClusterItem>(
    context: Context,
    private val map: GoogleMap,
    clusterManager: ClusterManager<T>
) {
    private val rendered = mutableMapOf<Marker, T>()

    protected open fun onBeforeClusterItemRendered(item: T, markerOptions: MarkerOptions) {}

    protected open fun onClusterItemRendered(clusterItem: T, marker: Marker) {}

    protected open fun onBeforeClusterRendered(cluster: Cluster<T>, markerOptions: MarkerOptions) {}

    /** Replaces the markers of the previous pass with one per item. */
    internal fun render(items: Collection<T>) {
        rendered.keys.forEach { it.remove() }
        rendered.clear()
        for (item in items) {
            val options = MarkerOptions().position(item.getPosition())
            onBeforeClusterItemRendered(item, options)
            val marker = map.addMarker(options)
            rendered[marker] = item
            onClusterItemRendered(item, marker)
        }
    }

    internal fun itemOf(marker: Marker): T? = rendered[marker]
}
