/*
 * Suspending function object whose only work is awaiting the home repository's refresh.
 */
package com.cytefen.android.home.search

import com.cytefen.android.repositories.home.HomeRepository

class HomeRefreshFunction(private val homeRepository: HomeRepository) : suspend () -> Unit {
    override suspend fun invoke() {
        return homeRepository.refresh()
    }
}
