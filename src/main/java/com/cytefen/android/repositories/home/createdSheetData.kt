package com.cytefen.android.repositories.home

import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.framework.network.ApiResponse
import retrofit2.Response

/**
 * Given the source item information and destination container, create a
 * destination sheet (duplicate the source).
 *
 * @param include URL parameter specifying additional attributes of the sheet to include.
 */
internal suspend fun HomeRepositoryImpl.createdSheetData(
    destinationContainer: CytefenItemId,
    include: String,
    data: HomeDuplicateSheetData
): Response<ApiResponse<HomeData.Sheet>> {
    // Any container type other than "workspace" or "folder" uses the plain duplicate call, which
    // ignores the destinationContainer id.
    return when (destinationContainer.type) {
        "workspace" -> apiService.duplicateSheetToWorkspace(destinationContainer.numericId, include, data)
        "folder" -> apiService.duplicateSheetToFolder(destinationContainer.numericId, include, data)
        else -> apiService.duplicateSheet(include, data)
    }
}
