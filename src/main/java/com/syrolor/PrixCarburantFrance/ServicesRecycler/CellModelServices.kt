/*
 * Holds one service row, made of a drawable resource name and the label text, both fixed at
 * construction.
 */
package com.syrolor.PrixCarburantFrance.ServicesRecycler

class CellModelServices (serviceImageString: String, serviceString: String) {

    //Initialize variable
    val serviceImageString: String
    val serviceString: String

    init {

        //Assigned Value
        this.serviceImageString = serviceImageString
        this.serviceString = serviceString

    }


}
