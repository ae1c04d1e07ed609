/*
 * A private suspending wrapper that delegates straight to refreshFavorites with no added logic.
 */
package com.cytefen.android.repositories.home

private suspend fun HomeRepositoryImpl.refreshFavoritesOnce() {
    refreshFavorites()
}
