/*
 * Builds the SearchViewModel for in-sheet search by passing the search history repository, search
 * repository and metrics provider straight to InSheetSearchModule.provide.
 */
package com.cytefen.android.home.di;

import com.cytefen.android.framework.providers.MetricsProvider;
import com.cytefen.android.home.search.SearchViewModel;
import com.cytefen.android.repositories.search.SearchRepository;
import com.cytefen.android.repositories.searchhistory.SearchHistoryRepository;

import dagger.internal.Preconditions;

public final class InSheetSearchModule_ProvideFactory {
  public static SearchViewModel provide(InSheetSearchModule instance,
      SearchHistoryRepository searchHistoryRepository, SearchRepository searchRepository,
      MetricsProvider metricsProvider) {
    // A null return from the module method raises a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(instance.provide(searchHistoryRepository, searchRepository, metricsProvider));
  }
}
