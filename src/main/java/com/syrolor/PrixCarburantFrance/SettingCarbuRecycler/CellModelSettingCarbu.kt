/*
 * Holds one fuel row's label, which also names its drawable once lowercased.
 */
package com.syrolor.PrixCarburantFrance.SettingCarbuRecycler

class CellModelSettingCarbu (carburantString: String) {

    //Initialize variable
    val carburantString: String

    init {

        //Assigned Value
        this.carburantString = carburantString

    }


}
