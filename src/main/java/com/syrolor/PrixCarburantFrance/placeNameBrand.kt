/*
 * Four mutable string fields, all defaulting to empty, so no-argument instances exist.
 */
package com.syrolor.PrixCarburantFrance

data class placeNameBrand(
    var id: String ="",
    var nom: String = "",
    var marque: String = "",
    var automate_h24: String = "",
)
