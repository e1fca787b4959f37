/*
 * Maps one jour element: nom and ferme attribute strings plus its horaire slots.
 */
package com.syrolor.PrixCarburantFrance.Data

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

@Root(name = "jour", strict = false)
class Jour
{
	@field:Attribute(name = "nom", required = false)
	var nom: String? = null

	@field:Attribute(name = "ferme", required = false)
	var ferme: String? = null

	// Starts empty when no horaire children appear.
	@field:ElementList(name = "horaire", inline = true, required = false)
	var horaire: List<Horaire> = ArrayList()
}
