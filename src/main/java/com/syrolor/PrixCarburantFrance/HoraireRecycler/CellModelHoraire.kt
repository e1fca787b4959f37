package com.syrolor.PrixCarburantFrance.HoraireRecycler

/**
 * creation d'un model permettant d'interagir avec le recycler view
 */
 class CellModelHoraire(
    val dayLabel : String,
    val horairesLabel : String
    )
