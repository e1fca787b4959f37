/*
 * Holds one sales point's location, address, opening hours, services and prices as strings and
 * string lists, all defaulting to empty.
 */
package com.syrolor.PrixCarburantFrance

import java.io.Serializable

/**
 * Every property is a var with an empty default, so an instance can be built with no arguments and
 * filled field by field; implementing Serializable enables standard Java serialization.
 */
data class pointsDeVente(
    var id : String = "",
    var latitude : String = "",
    var longitude : String = "",
    var codePostal : String = "",
    var presenceStation : String = "",
    var adresse : String = "",
    var ville : String = "",
    var automat2424 : String = "",
    var jourOuvert: List<String> = mutableListOf(),
    var jourHoraires: List<String> = mutableListOf(),
    var saufjour: String = "",
    var services : List<String> = mutableListOf(),
    var prix : List<String> = mutableListOf(),
    var marque : String = "" ,
    var nom : String = "" ,
    var automate_h24 : String = "" ,
    var marqueImage: String = ""
) : Serializable
