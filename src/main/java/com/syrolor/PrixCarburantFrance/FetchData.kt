/*
 * Parses a station XML file with Simple XML and flattens each point of sale's services, prices and
 * opening times into strings. It attaches brand data from marquesArray by id, appends each station
 * that has coordinates and at least one price to globalArrayConsolidated, and then calls getColor.
 */
package com.syrolor.PrixCarburantFrance

import android.util.Log
import com.syrolor.PrixCarburantFrance.Data.Pdv_liste
import org.simpleframework.xml.core.Persister
import java.io.File
import java.util.Locale

internal fun MainActivity.fetchDataWork(xmlFile: File) {
    val persister = Persister()
    val pdvListe = persister.read(Pdv_liste::class.java, xmlFile)

    for (i in pdvListe.pdv.indices) {
        val curElement = pdvListe.pdv[i]
        val fullServices: ArrayList<String> = ArrayList()
        val fullPrix: ArrayList<String> = ArrayList()
        val fullOpeningDays: ArrayList<String> = ArrayList()
        val fullOpeningHours: ArrayList<String> = ArrayList()

        // Only the first services block is read.
        if (curElement.services.size > 0) {
            for (u in curElement.services[0].service.indices) {
                fullServices.add(curElement.services[0].service[u].service.toString())
            }
        }

        if (curElement.prix.size > 0) {
            for (u in curElement.prix.indices) {
                // Produces the "name && value && update date" format that addItemsWork splits
                // apart.
                fullPrix.add(curElement.prix[u].nom + " && " + curElement.prix[u].valeur + " && " + curElement.prix[u].maj)
            }
        }
        var automate24 = ""

        // Only the first schedule block is used, and automate24 stays empty when there is none.
        if (curElement.horaires.size > 0) {
            automate24 = curElement.horaires[0].horaire24.toString()
            for (u in curElement.horaires[0].jour.indices) {
                fullOpeningDays.add(curElement.horaires[0].jour[u].nom + " && " + curElement.horaires[0].jour[u].ferme)
                // Days without an hour range add no entry, so fullOpeningHours can be shorter than
                // fullOpeningDays and the two lists need not line up by index.
                if (curElement.horaires[0].jour[u].horaire.size > 0) {
                    val curHour = curElement.horaires[0].jour[u].horaire[0]
                    fullOpeningHours.add(curHour.ouverture + " && " + curHour.fermeture)
                }
            }
        }

        // Every built price string contains " && ", so this is true only when the station has no
        // prices.
        val allEmpty = fullPrix.all { it.isEmpty() }

        val idx = marquesArray.indexOfFirst { it.id == curElement.id.toString() }

        // These defaults are kept when the station id has no match in marquesArray.
        var curMarque = "logo_pin"
        var curNom = ""
        var curAutomate24 = ""

        if (idx != -1) {
            curMarque = marquesArray[idx].marque
            curNom = marquesArray[idx].nom
            curAutomate24 = marquesArray[idx].automate_h24
        }

        if (curElement.latitude.toString() != "" && curElement.longitude.toString() != "" && !allEmpty) {
            // The image key is the brand lowercased, with spaces turned into underscores, passed
            // through unaccent.
            globalArrayConsolidated.add(pointsDeVente(curElement.id.toString(), curElement.latitude.toString(), curElement.longitude.toString(), curElement.cp.toString(), curElement.id.toString(), curElement.adresse.toString(), curElement.ville.toString(), automate24, fullOpeningDays, fullOpeningHours, "", fullServices, fullPrix, curMarque, curNom, curAutomate24, curMarque.lowercase(Locale.ROOT).replace(" ", "_").unaccent()))
        }
    }

    Log.e("STEP2", "GLOBAL ARRAY READY TO USE")
    getColor()
}
