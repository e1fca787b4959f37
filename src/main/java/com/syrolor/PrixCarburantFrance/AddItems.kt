/*
 * Builds map cluster items for stations that sell the preferred fuel and colours each one by its
 * price against the median and maximum. It then hides the waiting alert and places the pins on the
 * UI thread.
 */
package com.syrolor.PrixCarburantFrance

import android.util.Log
import java.util.Locale

internal fun MainActivity.addItemsWork() {
    globalArrayConsolidated.indices.forEach {
        val fullPrixOption = globalArrayConsolidated[it].prix.joinToString().lowercase(Locale.ROOT)
        // This is a substring test on the joined price text; the exact name match below decides
        // whether an item is added.
        if (fullPrixOption.contains(preferedGaz)) {
            val prixList = globalArrayConsolidated[it].prix
            val valArray: MutableList<String> = ArrayList()
            val gazArray: MutableList<String> = ArrayList()

            // Each entry is "name && value && update date"
            for (u in prixList.indices) {
                val singleGaz = prixList[u].split(" && ").toMutableList()
                gazArray.add(singleGaz[0].lowercase(Locale.ROOT))
                valArray.add(singleGaz[1])
            }

            val gazIndex = gazArray.indexOf(preferedGaz)
            var color = ""
            val gazValue = if (gazIndex != -1) {
                valArray[gazIndex]
            } else {
                ""
            }
            if (gazValue != "") {
                val low = medianeEss.toDouble()
                // With a median of 1.80, high is 1.98. A price on a boundary goes to the earlier
                // band, and a price above maxEss leaves color empty.
                val high = low + low * 10 / 100
                val price = gazValue.toDouble()
                // Green up to the median, orange up to 10% above it, red up to the maximum
                if (price in 0.0..low) color = "green" else if (price in low..high) color = "orange" else if (price in high..maxEss.toDouble()) color = "red"

                if (fullPrixOption.contains(preferedGaz)) {
                    // Coordinates are stored scaled by 100000, so a stored 4852000 becomes 48.52.
                    stationItem?.add(MyItem(globalArrayConsolidated[it].latitude.toDouble() / 100000, globalArrayConsolidated[it].longitude.toDouble() / 100000, it.toString(), "Snippet $it", gazValue, color, globalArrayConsolidated[it].marqueImage))
                }
            }
        }
    }
    Log.e("STEP5", "CLUSTER ITEMS ADDED")
    hideWaitingAlert()
    // Pins are placed only after every station has been processed.
    runOnUiThread { placePins() }
}

internal fun loadAddItems(activity: MainActivity) = activity.addItemsWork()
