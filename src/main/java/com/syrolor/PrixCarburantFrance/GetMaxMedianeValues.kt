/*
 * For each fuel, takes the highest price as text and the median as a float from the lists filled
 * by getColorWork. It then copies the pair for the preferred fuel into maxEss and medianeEss and
 * starts the marker rebuild through addItems.
 */
package com.syrolor.PrixCarburantFrance

import android.util.Log

internal suspend fun MainActivity.getMaxMedianeValuesWork() {
    // An empty list gives "0" for the max, but med needs at least one price and throws on an empty
    // list.
    maxE10 = (essE10Price.maxOrNull() ?: 0).toString()
    medianeE10 = med(essE10Price).toFloat()
    maxE85 = (essE85Price.maxOrNull() ?: 0).toString()
    medianeE85 = med(essE85Price).toFloat()
    maxGazole = (essGazolePrice.maxOrNull() ?: 0).toString()
    medianeGazole = med(essGazolePrice).toFloat()
    maxGPLc = (essGPLcPrice.maxOrNull() ?: 0).toString()
    medianeGPLc = med(essGPLcPrice).toFloat()
    maxSP95 = (essSP95Price.maxOrNull() ?: 0).toString()
    medianeSP95 = med(essSP95Price).toFloat()
    maxSP98 = (essSP98Price.maxOrNull() ?: 0).toString()
    medianeSP98 = med(essSP98Price).toFloat()
    // If preferedGaz matches none of these lowercase keys, maxEss and medianeEss keep their
    // previous values.
    when (preferedGaz) {
        "gazole" -> {
            maxEss = maxGazole
            medianeEss = medianeGazole
        }

        "e10" -> {
            maxEss = maxE10
            medianeEss = medianeE10

        }

        "e85" -> {
            maxEss = maxE85
            medianeEss = medianeE85

        }

        "gplc" -> {
            maxEss = maxGPLc
            medianeEss = medianeGPLc
        }

        "sp95" -> {
            maxEss = maxSP95
            medianeEss = medianeSP95
        }

        "sp98" -> {
            maxEss = maxSP98
            medianeEss = medianeSP98
        }
    }
    Log.e("STEP4", "GET MAX AND MEDIANES")
    addItems()
}

internal suspend fun loadMaxMedianeValues(activity: MainActivity) = activity.getMaxMedianeValuesWork()
