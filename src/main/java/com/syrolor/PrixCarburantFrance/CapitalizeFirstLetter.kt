/*
 * Exposes String.capitalize as a (String) -> CharSequence function value.
 */
package com.syrolor.PrixCarburantFrance

object CapitalizeFirstLetter : (String) -> CharSequence {
    override fun invoke(text: String): CharSequence {
        return text.capitalize()
    }
}
