/*
 * Duplicates a sheet on the server, stores the copy in the local home table and returns it as a
 * repository item. includeData decides what the server copies. If sendEmail is set, a quick access
 * email is requested afterwards.
 */
package com.cytefen.android.repositories.home

import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.framework.network.HttpRetryCountExceeded
import com.cytefen.android.framework.network.apiCall

internal suspend fun HomeRepositoryImpl.duplicateSheetIo(includeData: Boolean, newName: String, sourceSheetId: Long, destinationContainer: CytefenItemId, sendEmail: Boolean): HomeRepository.HomeItem.Content {
    // When includeData is false, only filters and forms are copied. When true, data, attachments,
    // discussions, cell links and rules are copied as well.
    val includes: String = if (includeData) {
        "data,attachments,discussions,cellLinks,filters,forms,rules"
    } else {
        "filters,forms"
    }
    val sheetData = HomeDuplicateSheetData(newName, sourceSheetId)

    // A null result from apiCall becomes HttpRetryCountExceeded, so the caller gets an exception
    // instead of null.
    val sheet = apiCall {
        createdSheetData(destinationContainer, includes, sheetData)
    } ?: throw HttpRetryCountExceeded()

    // where the new sheet is stored depends on the kind of destination container
    val dbItem = when {
        destinationContainer.type == "workspace" -> sheet.toDatabaseItem(metricsProvider, getContainingWorkspace(destinationContainer)?.id, destinationContainer.stringId, destinationContainer.type)
        destinationContainer.type == "folder" -> sheet.toDatabaseItem(metricsProvider, getContainingWorkspace(destinationContainer)?.id, destinationContainer.stringId, destinationContainer.type)
        // The all_items destination is parented to the sheets folder only when legacy calls are
        // off. With legacy calls on, it falls to the else branch, which passes only
        // metricsProvider.
        !useLegacyCalls && destinationContainer.type == "all_items" -> sheet.toDatabaseItem(metricsProvider, parentId = sheetsFolderDbId, parentType = sheetsFolderDbType)
        else -> sheet.toDatabaseItem(metricsProvider)
    } ?: error("invalid data returned from server")

    val result = dbItem.toRepositoryHomeItem()

    // store the new duplicated sheet locally
    homeDao.insertHomeItem(dbItem)

    if (sendEmail) {
        // a failed email request is only reported; the duplicate itself still succeeds
        try {
            apiCall {
                requestQuickAccessEmail(result)
            } ?: throw HttpRetryCountExceeded()
        } catch (e: Exception) {
            metricsProvider.reportNonFatal(e, "failure requesting quick access email")
        }
    }
    return result
}
