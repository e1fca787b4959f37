/*
 * Maps the pdv_liste root, collecting each pdv child into one flat list.
 */
package com.syrolor.PrixCarburantFrance.Data

import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

@Root(name = "pdv_liste", strict = false)
class Pdv_liste
{
	@field:ElementList(name = "pdv", inline = true, required = false)
	lateinit var pdv: List<Pdv>
}
