/*
 * Maps a services element containing service entries.
 */
package com.syrolor.PrixCarburantFrance.Data

import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

@Root(name = "services", strict = false)
class Services {

    /**
     * Empty list when no service children exist.
     */
    @field:ElementList(name = "service", inline = true, required = false)
    var service: List<Service> = ArrayList()
}
