/*
 * Checks on the IO dispatcher whether a sheet's cached grid contains a given item, and reloads the
 * sheet once if the first check fails. Each check holds the sheet engine's read lock for the
 * containsItem call and releases it in finally, even when the call throws.
 */
package com.cytefen.android.providers

import com.cytefen.android.AppController
import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.framework.providers.GridCacheProvider
import com.cytefen.android.model.SheetGrid
import com.cytefen.android.repositories.localsettings.LocalSettingsRepository
import com.cytefen.android.util.AsyncUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GridCacheProviderImpl(private val appController: AppController, private val localSettingsRepository: LocalSettingsRepository) : GridCacheProvider {
    override suspend fun ensureCachedSheetContainsItem(sheetItemId: CytefenItemId, containedItemId: CytefenItemId): Boolean {
        return withContext(Dispatchers.IO) {
            // Without a session this throws IllegalStateException rather than returning false.
            val session = appController.session ?: throw IllegalStateException("ensureSheetLoaded without valid session")
            // The locator is built from the sheet's numeric id; the !! and the cast throw if
            // nothing is found or the result is not a SheetGrid.
            val sheetGrid = session.locate(localSettingsRepository, SheetGrid.getLocator(sheetItemId.numericId))!! as SheetGrid
            val itemPath = listOf(containedItemId)
            if (checkCachedSheetContainsItem(sheetGrid, itemPath)) {
                return@withContext true
            }
            // reload the sheet and check again
            AsyncUtil.waitFor(sheetGrid.load(true))
            // Runs only after the blocking wait on load(true) returns, and its result is the final
            // answer; no further reload is tried.
            checkCachedSheetContainsItem(sheetGrid, itemPath)
        }
    }

    private fun checkCachedSheetContainsItem(sheetGrid: SheetGrid, path: List<CytefenItemId>): Boolean {
        try {
            sheetGrid.sheetEngineWrapper.lockForRead()
            return sheetGrid.containsItem(path)
        } finally {
            sheetGrid.sheetEngineWrapper.unlockForRead()
        }
    }
}
