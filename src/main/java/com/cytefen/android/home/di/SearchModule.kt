/*
 * Supplies the SearchViewModel for main search, taking its search-history, search and metrics
 * dependencies from the parent graph. Its first argument is true, where InSheetSearchModule passes
 * false.
 */
package com.cytefen.android.home.di

import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.home.search.SearchViewModel
import com.cytefen.android.repositories.search.SearchRepository
import com.cytefen.android.repositories.searchhistory.SearchHistoryRepository

import dagger.Module
import dagger.Provides

@Module
class SearchModule {
    @Provides
    fun provide(
            searchHistoryRepository: SearchHistoryRepository,
            searchRepository: SearchRepository,
            metricsProvider: MetricsProvider
    ) = SearchViewModel(
            true,
            searchHistoryRepository = searchHistoryRepository,
            searchRepository = searchRepository,
            metricsProvider = metricsProvider
    )
}
