/*
 * Sends a create-workspace request carrying only the given name and returns the raw response.
 */
package com.cytefen.android.repositories.home

import com.cytefen.android.framework.network.ApiResponse
import retrofit2.Response

internal suspend fun HomeRepositoryImpl.createWorkspaceCall(name: String): Response<ApiResponse<WorkspaceData>> {
    return apiService.createWorkspace(HomeCreateWorkspaces(name))
}
