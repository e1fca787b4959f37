/*
 * Sorts every station's price entries into the activity's per-fuel price lists, then starts the
 * max and median step that reads those lists.
 */
package com.syrolor.PrixCarburantFrance

import android.util.Log

/**
 * Appends without clearing; getColor empties all six lists before launching this, so a direct
 * second call would count every price twice.
 */
internal suspend fun MainActivity.getColorWork() {
    for (station in globalArrayConsolidated.indices) {
        if (globalArrayConsolidated[station].prix.size != 0) {
            for (i in globalArrayConsolidated[station].prix.indices) {
                // An entry such as "E10 && 1.85 && date" is split into name, price and date, and
                // 1.85 goes into essE10Price; a price that is not a number throws
                // NumberFormatException.
                val priceA =
                    globalArrayConsolidated[station].prix[i].split(" && ").toMutableList()
                // Matching is case-sensitive, and any name other than these six is skipped.
                when (priceA[0]) {
                    "E10" -> {
                        essE10Price.add(priceA[1].toDouble())
                    }

                    "E85" -> {
                        essE85Price.add(priceA[1].toDouble())
                    }

                    "GPLc" -> {
                        essGPLcPrice.add(priceA[1].toDouble())
                    }

                    "SP95" -> {
                        essSP95Price.add(priceA[1].toDouble())
                    }

                    "SP98" -> {
                        essSP98Price.add(priceA[1].toDouble())
                    }

                    "Gazole" -> {
                        essGazolePrice.add(priceA[1].toDouble())
                    }
                }
            }
        }
    }
    Log.e("STEP3", "GET GAZ ARRAY")
    // getMaxMedianeValues reads the lists filled above, so it must run after them.
    getMaxMedianeValues()
}

internal suspend fun loadColors(activity: MainActivity) = activity.getColorWork()
