/*
 * Fetches favorites from the API service, passing true and a comma-separated field list.
 */
package com.cytefen.android.repositories.home

import retrofit2.Response

internal suspend fun HomeRepositoryImpl.favoritesResponseCall(): Response<GetFavoritesData> =
    apiService.getFavorites(
        true,
        "name,directId,accessLevel"
    )
