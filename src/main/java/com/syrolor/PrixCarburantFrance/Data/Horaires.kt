/*
 * Maps a horaires element: the automate-24-24 attribute plus its day entries.
 */
package com.syrolor.PrixCarburantFrance.Data

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

@Root(name = "horaires", strict = false)
class Horaires
{
	@field:Attribute(name = "automate-24-24", required = false)
	var horaire24: String? = null

	// inline: jour children sit directly under horaires, unwrapped.
	@field:ElementList(name = "jour", inline = true, required = false)
	lateinit var jour: List<Jour>
}
