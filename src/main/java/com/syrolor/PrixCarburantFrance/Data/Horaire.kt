/*
 * Maps one horaire element's opening and closing attributes to unparsed strings.
 */
package com.syrolor.PrixCarburantFrance.Data

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root

@Root(name = "horaire", strict = false)
class Horaire
{
	// Both attributes stay null when absent.
	@field:Attribute(name = "ouverture", required = false)
	var ouverture: String? = null

	@field:Attribute(name = "fermeture", required = false)
	var fermeture: String? = null
}
