package com.cytefen.android.repositories.home

import retrofit2.Response

/**
 * Returns the raw Retrofit response; callers must check success and body.
 */
private suspend fun HomeRepositoryImpl.fetchFavorites(): Response<GetFavoritesData> =
    apiService.getFavorites(
        true,
        "name,directId,accessLevel"
    )
