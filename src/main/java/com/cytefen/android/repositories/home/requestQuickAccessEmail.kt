/*
 * Builds a quick-access email request from a home content item and returns the raw server
 * response.
 */
package com.cytefen.android.repositories.home

import com.cytefen.android.framework.network.ApiResponse
import retrofit2.Response

internal suspend fun HomeRepositoryImpl.requestQuickAccessEmail(
    homeItem: HomeRepository.HomeItem.Content
): Response<ApiResponse<String>> {
    // The type is always sent as SHEET, whatever kind of item is given.
    return apiService.requestQuickAccessEmail(
        HomeRequestEmailData(
            id = homeItem.id.toLong(),
            type = "SHEET"
        )
    )
}
