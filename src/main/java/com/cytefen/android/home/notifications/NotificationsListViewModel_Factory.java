/*
 * Builds NotificationsListViewModel objects by combining a SavedStateHandle supplied on each call
 * with three dependencies taken from Dagger providers. The providers are captured once, either by
 * the constructor directly or through create. get(handle) then resolves all three and passes them,
 * with the handle, to newInstance, which calls the view model constructor.
 */
package com.cytefen.android.home.notifications;

import androidx.lifecycle.SavedStateHandle;

import com.cytefen.android.framework.providers.MetricsProvider;
import com.cytefen.android.home.network.LicenseApiService;
import com.cytefen.android.repositories.notifications.NotificationsRepository;

import dagger.internal.Provider;

public final class NotificationsListViewModel_Factory {
  public final Provider<LicenseApiService> licenseApiServiceProvider;

  public final Provider<MetricsProvider> metricsProvider;

  public final Provider<NotificationsRepository> notificationsRepositoryProvider;

  public NotificationsListViewModel_Factory(
      Provider<LicenseApiService> licenseApiServiceProvider,
      Provider<MetricsProvider> metricsProvider,
      Provider<NotificationsRepository> notificationsRepositoryProvider) {
    this.licenseApiServiceProvider = licenseApiServiceProvider;
    this.metricsProvider = metricsProvider;
    this.notificationsRepositoryProvider = notificationsRepositoryProvider;
  }

  /**
   * Calls get() on every provider each time it runs, so whether two view models share a service
   * depends on the provider passed in, not on this factory.
   */
  public NotificationsListViewModel get(SavedStateHandle handle) {
    return newInstance(handle, licenseApiServiceProvider.get(), metricsProvider.get(), notificationsRepositoryProvider.get());
  }

  public static NotificationsListViewModel_Factory create(
      Provider<LicenseApiService> licenseApiServiceProvider,
      Provider<MetricsProvider> metricsProvider,
      Provider<NotificationsRepository> notificationsRepositoryProvider) {
    return new NotificationsListViewModel_Factory(licenseApiServiceProvider, metricsProvider, notificationsRepositoryProvider);
  }

  /**
   * The arguments must stay in the constructor's order: handle, license service, metrics,
   * repository.
   */
  public static NotificationsListViewModel newInstance(SavedStateHandle handle,
      LicenseApiService licenseApiService, MetricsProvider metricsProvider,
      NotificationsRepository notificationsRepository) {
    return new NotificationsListViewModel(handle, licenseApiService, metricsProvider, notificationsRepository);
  }
}
