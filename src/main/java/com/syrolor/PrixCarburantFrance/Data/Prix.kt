/*
 * Maps one prix element: a fuel name, its price value and the maj attribute, all kept as unparsed
 * strings.
 */
package com.syrolor.PrixCarburantFrance.Data

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root

@Root(name = "prix", strict = false)
class Prix
{
		@field:Attribute(name = "nom", required = false)
        var nom: String? = null

		@field:Attribute(name = "valeur", required = false)
        var valeur: String? = null

    	@field:Attribute(name = "maj", required = false)
		var maj: String? = null
}
