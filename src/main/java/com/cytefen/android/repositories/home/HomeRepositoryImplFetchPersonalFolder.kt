/*
 * Fetches the personal folder from the API service and returns the unprocessed Retrofit response.
 */
package com.cytefen.android.repositories.home

import retrofit2.Response

internal suspend fun HomeRepositoryImpl.personalFolderDataCall(): Response<HomeData.Folder> =
    apiService.getPersonalFolder()
