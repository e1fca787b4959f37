/*
 * Adds the given items whose position lies inside curScreen to offsetItemFiltered, then sets up
 * the cluster manager. The work runs on the main thread even though it is launched on the IO
 * dispatcher.
 */
package com.syrolor.PrixCarburantFrance

import com.google.android.gms.maps.GoogleMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun MainActivity.displayFilteredMarkers(items: Collection<MyItem>?, googleMap: GoogleMap) {
    CoroutineScope(Dispatchers.IO).launch {
        withContext(Dispatchers.Main) {
            // items must not be null, and matches are appended to earlier entries.
            for (i in items!!.indices) {
                if (curScreen?.contains((items.elementAt(i).position)) == true) {
                    offsetItemFiltered?.add(items.elementAt(i))
                }
            }

            setUpClusterManager(googleMap)
        }
    }
}

fun displayMarkers(items: Collection<MyItem>?, activity: MainActivity, googleMap: GoogleMap) =
    activity.displayFilteredMarkers(items, googleMap)
