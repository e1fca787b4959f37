/*
 * Holds two strings, a fuel label and its price text, fixed once at construction.
 */
package com.syrolor.PrixCarburantFrance.CarbuRecycler

class CellModelCarbu(carburantString: String, caburantPrixLabel: String) {

    val carburantString: String
    val caburantPrixLabel: String

    init {
        this.carburantString = carburantString
        this.caburantPrixLabel = caburantPrixLabel
    }

}
