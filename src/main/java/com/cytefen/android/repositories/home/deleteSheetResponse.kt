/*
 * Sends the delete-sheet request, addressing the item by its numeric id.
 */
package com.cytefen.android.repositories.home

import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.framework.network.SimpleResponse
import retrofit2.Response

/**
 * Only the remote call is made here; deleteItemIo removes the local row afterwards.
 */
internal suspend fun HomeRepositoryImpl.deleteSheetResponse(itemId: CytefenItemId): Response<SimpleResponse> {
    return apiService.deleteSheet(itemId.numericId)
}
