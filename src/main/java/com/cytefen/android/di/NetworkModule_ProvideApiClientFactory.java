/*
 * Hands out the ApiClientProvider built by NetworkModule.provideApiClient, which takes no
 * dependencies, so the factory needs only the module reference and calls it again on each get().
 */
package com.cytefen.android.di;

import com.cytefen.android.apiclientprovider.ApiClientProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NetworkModule_ProvideApiClientFactory implements Factory<ApiClientProvider> {
  public final NetworkModule module;

  public NetworkModule_ProvideApiClientFactory(NetworkModule module) {
    this.module = module;
  }

  @Override
  public ApiClientProvider get() {
    return provideApiClient(module);
  }

  public static NetworkModule_ProvideApiClientFactory create(NetworkModule module) {
    return new NetworkModule_ProvideApiClientFactory(module);
  }

  public static ApiClientProvider provideApiClient(NetworkModule instance) {
    // Fails with NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(instance.provideApiClient());
  }
}
