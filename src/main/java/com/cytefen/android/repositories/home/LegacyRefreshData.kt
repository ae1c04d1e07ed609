package com.cytefen.android.repositories.home

import retrofit2.Response

/**
 * Legacy call for fetching the home data.
 *
 * [HomeApiService.getHome]
 */
class LegacyRefreshData(private val repository: HomeRepositoryImpl) {
    /**
     * Returns the raw Response, so the caller checks the status and body itself.
     */
    suspend operator fun invoke(): Response<HomeData> {
        return repository.apiService.getHome()
    }
}
