/*
 * Produces the SearchViewModel for work-app search by handing eight already-resolved dependencies
 * to WorkAppsSearchModule.provide. These include the WorkAppData manifest, page and persona and an
 * ApiClientProvider. Nothing is cached, so each call yields whatever the module method builds.
 */
package com.cytefen.android.home.di;

import com.cytefen.android.apiclientprovider.ApiClientProvider;
import com.cytefen.android.apiclientprovider.dto.WorkAppData;
import com.cytefen.android.framework.providers.MetricsProvider;
import com.cytefen.android.home.search.SearchViewModel;
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository;
import com.cytefen.android.repositories.home.HomeRepository;
import com.cytefen.android.repositories.searchhistory.SearchHistoryRepository;

import dagger.internal.Preconditions;

public final class WorkAppsSearchModule_ProvideFactory {
  public static SearchViewModel provide(WorkAppsSearchModule instance,
      SearchHistoryRepository searchHistoryRepository, MetricsProvider metricsProvider,
      AccountInfoRepository accountInfoRepository, HomeRepository workAppsHomeRepository,
      WorkAppData.Manifest manifest, WorkAppData.Page page, WorkAppData.Persona persona,
      ApiClientProvider apiClientProvider) {
    // A null result from the module raises a NullPointerException before the view model reaches
    // its caller.
    return Preconditions.checkNotNullFromProvides(instance.provide(searchHistoryRepository, metricsProvider, accountInfoRepository, workAppsHomeRepository, manifest, page, persona, apiClientProvider));
  }
}
