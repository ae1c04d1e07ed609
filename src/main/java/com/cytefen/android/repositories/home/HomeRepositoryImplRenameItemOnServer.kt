/*
 * Sends a dashboard rename to the API, using only the item's numeric id and a HomeRenameData body,
 * and returns the Retrofit response wrapping a HomeData.Sight.
 */
package com.cytefen.android.repositories.home

import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.framework.network.ApiResponse
import retrofit2.Response

internal suspend fun HomeRepositoryImpl.dashboardRenameResponse(
    itemId: CytefenItemId,
    newName: String,
): Response<ApiResponse<HomeData.Sight>> {
    return apiService.renameDashboard(itemId.numericId, HomeRenameData(newName))
}
