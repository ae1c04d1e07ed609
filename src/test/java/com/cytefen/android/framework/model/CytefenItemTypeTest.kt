package com.cytefen.android.framework.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

/**
 * Item ids carry the server's type strings; the item type they stand for decides how an item is
 * opened, listed and searched.
 */
class CytefenItemTypeTest {
    @Test
    fun itemIdsMapTheirTypeStringsToItemTypesAndBack() {
        assertEquals(CytefenItemType.DASHBOARD, CytefenItemId(42L, "sight").itemType)
        assertEquals(CytefenItemType.USER_TEMPLATE, CytefenItemId(7L, "template").itemType)
        assertEquals(CytefenItemType.HOME_RECENTS, CytefenItemId.RECENTS.itemType)
        assertEquals("workapp", CytefenItemId(9L, CytefenItemType.WORKAPP).type)
    }

    @Test
    fun unknownTypeStringIsRejected() {
        assertThrows(IllegalArgumentException::class.java) { CytefenItemType.fromDbType("spreadsheet") }
    }
}
