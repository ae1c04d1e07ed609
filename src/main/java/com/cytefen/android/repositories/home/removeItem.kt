/*
 * Deletes a sheet or dashboard on the server, then removes it from the local database; any other
 * item type throws before a request is sent.
 */
package com.cytefen.android.repositories.home

import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.framework.model.CytefenItemType
import com.cytefen.android.framework.network.HttpRetryCountExceeded
import com.cytefen.android.framework.network.rawApiCall

internal suspend fun HomeRepositoryImpl.deleteItemIo(itemId: CytefenItemId) {
    when (itemId.itemType) {
        // A null result from rawApiCall is raised as HttpRetryCountExceeded, which also skips the
        // local delete.
        CytefenItemType.SHEET ->
            rawApiCall { deleteSheetResponse(itemId) } ?: throw HttpRetryCountExceeded()

        CytefenItemType.DASHBOARD ->
            rawApiCall { deleteDashboardResponse(itemId) } ?: throw HttpRetryCountExceeded()

        else -> throw IllegalArgumentException("unexpected type ${itemId.type}")
    }
    // Reached only after rawApiCall returned a non-null result.
    homeDao.deleteItem(itemId)
}
