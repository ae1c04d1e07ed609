/*
 * Holds a cell's single optional inbound link and its growing list of outbound links, which
 * outbounds exposes read-only.
 */
package com.cytefen.mobileshared.sheetengine.data

class CellLinks {
    var inbound: CellLink? = null
    private val outboundCellLinks = mutableListOf<CellLink>()
    // Read-only view of the outbound links
    val outbounds: List<CellLink> = outboundCellLinks

    fun addOutbound(outboundCell: CellLink) {
        outboundCellLinks.add(outboundCell)
    }

    companion object
}
