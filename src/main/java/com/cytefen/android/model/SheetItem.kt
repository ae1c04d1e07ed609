/*
 * Sendable model item for one sheet; accept passes itself to the visitor and returns that visitor.
 */
package com.cytefen.android.model

import com.cytefen.android.framework.model.CytefenItemId

class SheetItem(val itemId: CytefenItemId) : Sendable {
    override fun <T : Sendable.Visitor> accept(visitor: T): T {
        visitor.visit(this)
        return visitor
    }

    fun getLocator(): Locator<out Sendable> = getLocator(itemId)

    fun createSender(): Sender = GridSender(itemId)

    /**
     * Looks up the sheet's grid through SheetGrid, keyed by the item's numeric id.
     */
    fun getGridLocator(): Locator<out Grid> {
        return SheetGrid.getLocator(itemId.numericId)
    }

    companion object {
        fun getLocator(itemId: CytefenItemId): Locator<SheetItem> {
            // The locator path is HOME followed by this item's id.
            return Locator(listOf(CytefenItemId.HOME, itemId), SheetItem::class.java)
        }
    }
}
