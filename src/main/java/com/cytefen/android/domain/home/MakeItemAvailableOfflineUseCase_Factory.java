/*
 * Builds MakeItemAvailableOfflineUseCase objects from three repositories covering forms,
 * dashboards and the home listing. Each repository comes from its own provider, held in a field
 * that the constructor sets once. get resolves the three providers in order and passes the results
 * to newInstance.
 */
package com.cytefen.android.domain.home;

import com.cytefen.android.repositories.dashboards.DashboardRepository;
import com.cytefen.android.repositories.forms.FormsRepository;
import com.cytefen.android.repositories.home.HomeRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MakeItemAvailableOfflineUseCase_Factory implements Factory<MakeItemAvailableOfflineUseCase> {
  public final Provider<FormsRepository> formsRepositoryProvider;

  public final Provider<DashboardRepository> dashboardRepositoryProvider;

  public final Provider<HomeRepository> homeRepositoryProvider;

  public MakeItemAvailableOfflineUseCase_Factory(
      Provider<FormsRepository> formsRepositoryProvider,
      Provider<DashboardRepository> dashboardRepositoryProvider,
      Provider<HomeRepository> homeRepositoryProvider) {
    this.formsRepositoryProvider = formsRepositoryProvider;
    this.dashboardRepositoryProvider = dashboardRepositoryProvider;
    this.homeRepositoryProvider = homeRepositoryProvider;
  }

  @Override
  public MakeItemAvailableOfflineUseCase get() {
    // Providers are resolved in forms, dashboard, home order, which matches the constructor's
    // parameter order. Each call yields a fresh use case.
    return newInstance(formsRepositoryProvider.get(), dashboardRepositoryProvider.get(), homeRepositoryProvider.get());
  }

  public static MakeItemAvailableOfflineUseCase_Factory create(
      Provider<FormsRepository> formsRepositoryProvider,
      Provider<DashboardRepository> dashboardRepositoryProvider,
      Provider<HomeRepository> homeRepositoryProvider) {
    return new MakeItemAvailableOfflineUseCase_Factory(formsRepositoryProvider, dashboardRepositoryProvider, homeRepositoryProvider);
  }

  /**
   * Takes already resolved repositories rather than providers, so it never triggers provider
   * lookups itself.
   */
  public static MakeItemAvailableOfflineUseCase newInstance(FormsRepository formsRepository,
      DashboardRepository dashboardRepository, HomeRepository homeRepository) {
    return new MakeItemAvailableOfflineUseCase(formsRepository, dashboardRepository, homeRepository);
  }
}
