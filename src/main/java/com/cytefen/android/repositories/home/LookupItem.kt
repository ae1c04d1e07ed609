package com.cytefen.android.repositories.home

import com.cytefen.android.framework.model.CytefenItemId

/**
 * Lookup an item.
 *
 * Root types are returned directly; other items are read from the database.
 */
class LookupItem(
    private val itemId: CytefenItemId,
    private val repository: HomeRepositoryImpl
) {
    suspend operator fun invoke(): HomeRepository.HomeItem? {
        // Root types are answered without querying the database.
        if (HOME_ROOT_TYPES.contains(itemId.itemType)) {
            return HomeRepository.HomeItem.Root(itemId.itemType)
        }

        // Only the first matching row is used. If no row matches, the result is null.
        val item = repository.homeDao.lookup(itemId).firstOrNull()
        return item
            ?.let { with(repository) { it.toRepositoryHomeItem() } }
    }
}
