/*
 * Renames a dashboard or sheet on the server and then stores the name the server returned in the
 * local home database. The local copy takes the response's name rather than the requested one, so
 * it matches the server.
 */
package com.cytefen.android.repositories.home

import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.framework.model.CytefenItemType
import com.cytefen.android.framework.network.HttpRetryCountExceeded
import com.cytefen.android.framework.network.apiCall

class RenameItemBlock constructor(
    private val itemId: CytefenItemId,
    private val repository: HomeRepositoryImpl,
    private val newName: String
) {
    suspend fun run() {
        val name =
            when (itemId.itemType) {
                CytefenItemType.DASHBOARD ->
                    (apiCall { repository.dashboardRenameResponse(itemId, newName) }
                        ?: throw HttpRetryCountExceeded()).name
                CytefenItemType.SHEET ->
                    (apiCall {
                        repository.apiService.renameSheet(itemId.numericId, HomeRenameData(newName))
                    } ?: throw HttpRetryCountExceeded()).name
                else -> throw IllegalArgumentException("unexpected type " + itemId.type)
            }
        // A successful call that gives no name is reported as a non-fatal and then thrown, so the
        // database keeps the old name.
        if (name == null) {
            repository.metricsProvider.reportNonFatal(
                IllegalStateException(),
                "rename API call succeeded but did not provide new name"
            )
            throw IllegalStateException()
        }
        repository.homeDao.updateName(HomeDatabaseItemName(itemId.stringId, itemId.type, name))
    }
}
