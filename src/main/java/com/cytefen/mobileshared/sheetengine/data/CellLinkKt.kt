/*
 * Parses cell-link JSON. A single link map becomes a CellLink, with defaults for null lookups. A
 * cell map's inbound and outbound link entries are gathered into one CellLinks, or null when there
 * are none.
 */
package com.cytefen.mobileshared.sheetengine.data

import com.cytefen.mobileshared.sheetengine.util.findAndEnsureArrayValue
import com.cytefen.mobileshared.sheetengine.util.findAndEnsureLongValue
import com.cytefen.mobileshared.sheetengine.util.findAndEnsureMapValue
import com.cytefen.mobileshared.sheetengine.util.findAndEnsureStringValue

fun CellLink.Companion.createFromJsonObject(map: Map<*, *>): CellLink {
    val statusStr = map.findAndEnsureStringValue("status")
    // A null status string gives INVALID, while a present one goes to parseStatus, and INVALID is
    // used if that returns null.
    val status = statusStr?.run { StatusType.parseStatus(this) } ?: StatusType.INVALID
    val colId = map.findAndEnsureLongValue("columnId") ?: colIdDefaultValue
    val rowId = map.findAndEnsureLongValue("rowId") ?: rowIdDefaultValue
    val sheetId = map.findAndEnsureLongValue("sheetId") ?: sheetIdDefaultValue
    val sheetName = map.findAndEnsureStringValue("sheetName") ?: ""

    return CellLink(status, colId, rowId, sheetId, sheetName)
}

fun CellLinks.Companion.createFromJsonObject(map: Map<*, *>): CellLinks? {
    // Stays null unless an inbound map or a non-empty outbound array is found, so cells without
    // links carry no CellLinks.
    var cellLinks: CellLinks? = null
    val inboundLink = map.findAndEnsureMapValue("linkInFromCell")
    if (inboundLink != null) {
        val cellLink = CellLink.createFromJsonObject(inboundLink)
        cellLinks = CellLinks().apply {
            inbound = cellLink
        }
    }
    val outboundLinks = map.findAndEnsureArrayValue("linksOutToCells")
    if (outboundLinks != null) {
        // An empty outbound array creates nothing, and the loop then runs zero times, so the !! is
        // never reached while cellLinks is null.
        if (outboundLinks.isNotEmpty() && cellLinks == null) {
            cellLinks = CellLinks()
        }
        for (link in outboundLinks) {
            // Each array element is cast to a map, so an element of any other type throws
            // ClassCastException.
            val cellLink = CellLink.createFromJsonObject(link as Map<*, *>)
            cellLinks!!.addOutbound(cellLink)
        }
    }
    return cellLinks
}
