/*
 * Wraps a report's item id as a sendable item, and gives its locator, a grid locator keyed by the
 * numeric id, and a GridSender.
 */
package com.cytefen.android.model

import com.cytefen.android.framework.model.CytefenItemId

class ReportItem(private val itemId: CytefenItemId) : Sendable {

    val locator: Locator<out Sendable>
        get() = getLocator(itemId)

    val gridLocator: Locator<out Grid>
        get() = ReportGrid.getLocator(itemId.numericId)

    fun createSender(): Sender {
        return GridSender(this.itemId)
    }

    override fun <T : Sendable.Visitor> accept(visitor: T): T {
        visitor.visit(this)
        return visitor
    }

    companion object {
        fun getLocator(itemId: CytefenItemId): Locator<ReportItem> {
            // The path is HOME followed by the item id, typed to ReportItem.
            return Locator(listOf(CytefenItemId.HOME, itemId), ReportItem::class.java)
        }
    }
}
