package com.syrolor.PrixCarburantFrance.ListRecycler

/**
 * creation d'un model permettant d'interagir avec le recycler view
 */
 class CellModelList(
    val adresse : String,
    val ville : String,
    val codePostal : String,
    val prix : String,
    val jourHoraires : String,
    val services : String,
    val automat2424 : String,
    val latitude : String,
    val longitude : String,
    val maxEss : String,
    val medianeEss : String,
    val distance : Double,
    val userCurrentLat : String,
    val userCurrentLong : String,
    val preferedPrice : String,
    val preferedDate : String,
    val preferedCarbu : String,
    val nom : String,
    val marque : String,
    val automate_h24 : String,
    val marqueImage : String
    )
