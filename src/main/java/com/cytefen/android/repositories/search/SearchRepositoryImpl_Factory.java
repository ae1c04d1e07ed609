/*
 * Builds SearchRepositoryImpl objects for a Dagger object graph from four providers: metrics, the
 * search API service, the account-info repository and the home repository. create stores the
 * providers. Each get call resolves all four and passes them to newInstance, which runs the
 * constructor. No instance is cached here, so sharing depends entirely on the providers supplied.
 */
package com.cytefen.android.repositories.search;

import com.cytefen.android.framework.providers.MetricsProvider;
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository;
import com.cytefen.android.repositories.home.HomeRepository;
import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * Deferring resolution to get lets the graph wire this factory before any of the four dependencies
 * exist.
 */
public final class SearchRepositoryImpl_Factory implements Factory<SearchRepositoryImpl> {
  public final Provider<MetricsProvider> metricsProvider;

  public final Provider<SearchApiService> apiServiceProvider;

  public final Provider<AccountInfoRepository> accountInfoRepositoryProvider;

  public final Provider<HomeRepository> homeRepositoryProvider;

  public SearchRepositoryImpl_Factory(Provider<MetricsProvider> metricsProvider, Provider<SearchApiService> apiServiceProvider, Provider<AccountInfoRepository> accountInfoRepositoryProvider, Provider<HomeRepository> homeRepositoryProvider) {
    this.metricsProvider = metricsProvider;
    this.apiServiceProvider = apiServiceProvider;
    this.accountInfoRepositoryProvider = accountInfoRepositoryProvider;
    this.homeRepositoryProvider = homeRepositoryProvider;
  }

  @Override
  public SearchRepositoryImpl get() {
    // Providers are read in constructor order, metrics first. Every call yields a new repository.
    return newInstance(metricsProvider.get(), apiServiceProvider.get(), accountInfoRepositoryProvider.get(), homeRepositoryProvider.get());
  }

  public static SearchRepositoryImpl_Factory create(Provider<MetricsProvider> metricsProvider, Provider<SearchApiService> apiServiceProvider, Provider<AccountInfoRepository> accountInfoRepositoryProvider, Provider<HomeRepository> homeRepositoryProvider) {
    return new SearchRepositoryImpl_Factory(metricsProvider, apiServiceProvider, accountInfoRepositoryProvider, homeRepositoryProvider);
  }

  /**
   * The static path used by get, also usable directly when the dependencies are already resolved.
   */
  public static SearchRepositoryImpl newInstance(MetricsProvider metricsProvider, SearchApiService apiService, AccountInfoRepository accountInfoRepository, HomeRepository homeRepository) {
    return new SearchRepositoryImpl(metricsProvider, apiService, accountInfoRepository, homeRepository);
  }
}
