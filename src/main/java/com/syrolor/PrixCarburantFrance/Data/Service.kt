/*
 * Maps one service element, keeping its text content as the value.
 */
package com.syrolor.PrixCarburantFrance.Data

import org.simpleframework.xml.Root
import org.simpleframework.xml.Text

@Root(name = "service", strict = false)
class Service {

    @field:Text
    var service: String? = null
}
