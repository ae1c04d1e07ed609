package com.cytefen.android.repositories.home

import com.cytefen.android.framework.model.CytefenItemId

/**
 * Lookup a path.
 *
 * Root types resolve to themselves. Otherwise the navigation path is fetched
 * (before the lookup with the new calls, after a failed lookup with the legacy calls)
 * and the path is read from the database.
 */
class LookupPath(
    private val itemId: CytefenItemId,
    private val repository: HomeRepositoryImpl
) {
    suspend operator fun invoke(): List<HomeRepository.HomeItem>? {
        if (HOME_ROOT_TYPES.contains(itemId.itemType)) {
            return listOf(HomeRepository.HomeItem.Root(itemId.itemType))
        }

        // Call the NavigationPath API directly only if we are using the new calls.
        if (!repository.useLegacyCalls) {
            // This fetch happens before the first database read, so that read can already find the
            // path.
            repository.fetchHomeNavigationPath(itemId)
        }

        val lookup = repository.lookupPathToObjectInternal(itemId)
        if (lookup != null) return lookup

        // If the path wasn't found and legacy calls are in use, fetch it and try again.
        if (!repository.useLegacyCalls) return null
        // The legacy path makes one fetch and one retry at most. Each mode makes at most one fetch
        // per call.
        repository.fetchHomeNavigationPath(itemId)
        val retriedLookup = repository.lookupPathToObjectInternal(itemId)
        if (retriedLookup != null) return retriedLookup

        return null
    }
}
