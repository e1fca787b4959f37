/*
 * Maps one pdv element of the feed. The id, position and postcode come from attributes, the town
 * and address come from child elements, and the hours, services and prices come from inline
 * repeated children. Every value is kept as a raw string, so coordinates and prices are not parsed
 * as numbers.
 */
package com.syrolor.PrixCarburantFrance.Data

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * strict = false ignores unmapped children.
 */
@Root(name = "pdv", strict = false)
class Pdv
{
	// Station ID Number
    @field:Attribute(name = "id", required = false)
	var id: String? = null

	// Station Coordinates
    @field:Attribute(name = "latitude", required = false)
	var latitude: String? = null
	// Coordinates stay strings, so a caller needing numbers must convert them.
	@field:Attribute(name = "longitude", required = false)
	var longitude: String? = null

	// Station zip code
    @field:Attribute(name = "cp", required = false)
	var cp: String? = null

	// Meaning unknown
    @field:Attribute(name = "pop", required = false)
	var presenceStation: String? = null

	// Station City
    @field:Element(name = "ville", required = false)
	var ville: String? = null

	// Station address
    @field:Element(name = "adresse", required = false)
	var adresse: String? = null

	// Station daily hours
    @field:ElementList(name = "horaires", inline = true, required = false)
	var horaires: List<Horaires> = ArrayList()

	// Station services
    @field:ElementList(name = "services", inline = true, required = false)
	lateinit var services: List<Services>

	// Station fuel prices
    @field:ElementList(name = "prix", inline = true, required = false)
	var prix: List<Prix> = ArrayList()
}
