/*
 * Declares a suspending check, returning Boolean, that a cached sheet contains an item.
 */
package com.cytefen.android.framework.providers

import com.cytefen.android.framework.model.CytefenItemId

interface GridCacheProvider {
    suspend fun ensureCachedSheetContainsItem(sheetItemId: CytefenItemId, containedItemId: CytefenItemId): Boolean
}
