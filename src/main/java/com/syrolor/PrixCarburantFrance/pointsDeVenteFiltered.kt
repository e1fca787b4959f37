/*
 * Holds one sale point's details, mostly as strings or string lists, together with the user's
 * position and preferred price, date and fuel, in a mutable data class that implements
 * Serializable.
 */
package com.syrolor.PrixCarburantFrance

import java.io.Serializable

/**
 * Every property has a default, so an instance can be built empty and filled later; only distance
 * is nullable, staying null until assigned.
 */
data class pointsDeVenteFiltered (

        var id: String="",
        var latitude: String = "",
        var longitude: String = "",
        var codePostal: String="",
        var presenceStation: String="",
        var adresse: String= "",
        var ville: String="",
        var automat2424: String = "",
        var jourOuvert: List<String> = ArrayList(),
        var jourHoraires: List<String> = ArrayList(),
        var saufjour:String="",
        var services: List<String> = ArrayList(),
        var prix : List<String> = ArrayList(),
        var maxEss: String="",
        var medianeEss: String="",
        var distance: Double?=null,
        var userLat: String="",
        var userLong: String="",
        var preferedPrice: String="",
        var preferedDate: String="",
        var preferedCarbu: String="",
        var marque: String="",
        var nom: String="",
        var automate_h24: String="",
        var marqueImage: String="" // Image de la marque

): Serializable
