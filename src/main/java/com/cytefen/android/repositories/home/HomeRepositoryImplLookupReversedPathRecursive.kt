package com.cytefen.android.repositories.home

import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.framework.model.CytefenItemType

/**
 * Builds the path from this item up to its root, item first; each level recurses into its parent.
 */
internal suspend fun HomeRepositoryImpl.lookupReversedPathRecursiveIo(itemId: CytefenItemId): List<HomeRepository.HomeItem> {
    val item = if (itemId.itemType != CytefenItemType.COLLECTION) {
        // we need the item to get the parentId/parentType
        homeDao.lookup(itemId).firstOrNull()
    } else {
        // lookup collection item in solutions implementation; null when it is not stored (its
        // flow waits for one instead)
        solutionsRepository.blockingGetCollection(itemId.stringId)?.toHomeDatabaseItem()
    }

    if (item == null) return emptyList()
    val content = try {
        item.toRepositoryHomeItem()
    } catch (e: IllegalStateException) {
        // the database item could not be converted; report it and give up on the path
        metricsProvider.reportNonFatal(e, "failed to convert database item")
        return emptyList()
    }

    val parentId = item.parentId
    val parentType = item.parentType
    // Both parent fields must be present; with either missing the item is treated as top-level.
    if (parentId != null && parentType != null) {
        val type = try {
            CytefenItemType.fromDbType(parentType)
        } catch (e: IllegalArgumentException) {
            // this indicates a bad parent type in the database
            metricsProvider.reportNonFatal(e, "bad parent type in database")
            return emptyList()
        }
        // Prepends this item, so a sheet in a folder in a workspace gives [sheet, folder,
        // workspace]. A failed parent lookup truncates the path there.
        return listOf(content) + lookupReversedPathRecursiveIo(CytefenItemId(parentId, type))
    } else return if (content.type == CytefenItemType.WORKSPACE &&
        content.permalink == null
    ) {
        // A top-level workspace without a permalink is treated as a failed lookup
        // of the reversed path.
        emptyList()
    } else {
        listOf(content)
    }
}
