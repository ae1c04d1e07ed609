package com.cytefen.android.repositories.home

import retrofit2.Response

/**
 * HTTP errors come back in the Response, not as exceptions; callers check success.
 */
private suspend fun HomeRepositoryImpl.fetchPersonalFolder(): Response<HomeData.Folder> =
    apiService.getPersonalFolder()
