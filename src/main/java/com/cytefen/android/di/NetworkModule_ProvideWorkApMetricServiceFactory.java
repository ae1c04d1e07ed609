/*
 * Supplies WorkAppMetricService instances for Dagger by calling the module's
 * provideWorkApMetricService with an ApiClientProvider. create builds the factory from the module
 * and a provider. Each get fetches a fresh ApiClientProvider from that provider and passes it to
 * the static helper, which calls the module.
 */
package com.cytefen.android.di;

import com.cytefen.android.apiclientprovider.ApiClientProvider;
import com.cytefen.android.apiclientprovider.service.WorkAppMetricService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkModule_ProvideWorkApMetricServiceFactory implements Factory<WorkAppMetricService> {
  public final NetworkModule module;

  public final Provider<ApiClientProvider> apiClientProvider;

  public NetworkModule_ProvideWorkApMetricServiceFactory(NetworkModule module,
      Provider<ApiClientProvider> apiClientProvider) {
    this.module = module;
    this.apiClientProvider = apiClientProvider;
  }

  @Override
  public WorkAppMetricService get() {
    // The factory holds no cached result, so each get calls the module method again.
    return provideWorkApMetricService(module, apiClientProvider.get());
  }

  public static NetworkModule_ProvideWorkApMetricServiceFactory create(NetworkModule module,
      Provider<ApiClientProvider> apiClientProvider) {
    return new NetworkModule_ProvideWorkApMetricServiceFactory(module, apiClientProvider);
  }

  public static WorkAppMetricService provideWorkApMetricService(NetworkModule instance,
      ApiClientProvider apiClientProvider) {
    // Throws NullPointerException if the module method returns null, so a null service never
    // reaches the object graph.
    return Preconditions.checkNotNullFromProvides(instance.provideWorkApMetricService(apiClientProvider));
  }
}
