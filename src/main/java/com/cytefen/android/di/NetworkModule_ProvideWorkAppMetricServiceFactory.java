/*
 * Builds a WorkAppMetricService through NetworkModule.provideWorkAppMetricService, passing it the
 * ApiClientProvider resolved from the provider field. Unlike the Retrofit factories in this
 * package, this binding is the service type itself, though it needs the same ApiClientProvider
 * dependency.
 */
package com.cytefen.android.di;

import com.cytefen.android.apiclientprovider.ApiClientProvider;
import com.cytefen.android.apiclientprovider.service.WorkAppMetricService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class NetworkModule_ProvideWorkAppMetricServiceFactory implements Factory<WorkAppMetricService> {
  public final NetworkModule module;

  public final Provider<ApiClientProvider> apiClientProvider;

  public NetworkModule_ProvideWorkAppMetricServiceFactory(NetworkModule module,
      Provider<ApiClientProvider> apiClientProvider) {
    this.module = module;
    this.apiClientProvider = apiClientProvider;
  }

  @Override
  public WorkAppMetricService get() {
    // The provider is queried on each get(), so the module receives whatever instance that binding
    // supplies at call time.
    return provideWorkAppMetricService(module, apiClientProvider.get());
  }

  public static NetworkModule_ProvideWorkAppMetricServiceFactory create(NetworkModule module,
      Provider<ApiClientProvider> apiClientProvider) {
    return new NetworkModule_ProvideWorkAppMetricServiceFactory(module, apiClientProvider);
  }

  public static WorkAppMetricService provideWorkAppMetricService(NetworkModule instance,
      ApiClientProvider apiClientProvider) {
    return Preconditions.checkNotNullFromProvides(instance.provideWorkAppMetricService(apiClientProvider));
  }
}
