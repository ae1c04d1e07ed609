/*
 * Builds a SearchViewModel through SearchModule.provide, forwarding the three dependencies in the
 * order received. It holds no providers, so the caller resolves every argument first, and a null
 * result raises a NullPointerException.
 */
package com.cytefen.android.home.di;

import com.cytefen.android.framework.providers.MetricsProvider;
import com.cytefen.android.home.search.SearchViewModel;
import com.cytefen.android.repositories.search.SearchRepository;
import com.cytefen.android.repositories.searchhistory.SearchHistoryRepository;

import dagger.internal.Preconditions;

public final class SearchModule_ProvideFactory {
  public static SearchViewModel provide(SearchModule instance,
      SearchHistoryRepository searchHistoryRepository, SearchRepository searchRepository,
      MetricsProvider metricsProvider) {
    return Preconditions.checkNotNullFromProvides(instance.provide(searchHistoryRepository, searchRepository, metricsProvider));
  }
}
