/*
 * Supplies a SearchViewModel whose searches go through a work-app proxy rather than the search
 * repository bound in the parent graph. The provider is unscoped, so every request builds a fresh
 * repository. ApiClientProvider makes a Retrofit for the bound manifest, page and persona, and
 * Retrofit implements SearchApiService from it. The generated factory's newInstance then wires
 * that service together with metrics, account info and the home repository.
 */
package com.cytefen.android.home.di

import com.cytefen.android.apiclientprovider.ApiClientProvider
import com.cytefen.android.apiclientprovider.dto.WorkAppData
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.home.search.SearchViewModel
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository
import com.cytefen.android.repositories.home.HomeRepository
import com.cytefen.android.repositories.search.SearchApiService
import com.cytefen.android.repositories.search.SearchRepositoryImpl_Factory
import com.cytefen.android.repositories.searchhistory.SearchHistoryRepository

import dagger.Module
import dagger.Provides

@Module
class WorkAppsSearchModule {
    @Provides
    fun provide(
            searchHistoryRepository: SearchHistoryRepository,
            metricsProvider: MetricsProvider,
            accountInfoRepository: AccountInfoRepository,
            homeRepository: HomeRepository,
            manifest: WorkAppData.Manifest,
            page: WorkAppData.Page,
            persona: WorkAppData.Persona,
            client: ApiClientProvider
    ) = SearchViewModel(
            false,
            searchHistoryRepository = searchHistoryRepository,
            searchRepository = SearchRepositoryImpl_Factory.newInstance(
                    metricsProvider,
                    client.createWorkAppProxyRetrofit(manifest, page, persona).create(SearchApiService::class.java),
                    accountInfoRepository,
                    homeRepository
            ),
            metricsProvider = metricsProvider
    )
}
