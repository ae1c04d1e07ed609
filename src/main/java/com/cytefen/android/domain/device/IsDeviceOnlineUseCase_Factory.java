/*
 * Supplies IsDeviceOnlineUseCase to Dagger from one NetworkStatusProvider provider: get() resolves
 * it and hands it to newInstance, which calls the constructor.
 */
package com.cytefen.android.domain.device;

import com.cytefen.android.framework.providers.NetworkStatusProvider;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class IsDeviceOnlineUseCase_Factory implements Factory<IsDeviceOnlineUseCase> {
  public final Provider<NetworkStatusProvider> networkStatusProvider;

  public IsDeviceOnlineUseCase_Factory(Provider<NetworkStatusProvider> networkStatusProvider) {
    this.networkStatusProvider = networkStatusProvider;
  }

  @Override
  public IsDeviceOnlineUseCase get() {
    // The network status provider is fetched anew on each get(), so each use case gets whatever
    // instance that binding returns.
    return newInstance(networkStatusProvider.get());
  }

  public static IsDeviceOnlineUseCase_Factory create(
      Provider<NetworkStatusProvider> networkStatusProvider) {
    return new IsDeviceOnlineUseCase_Factory(networkStatusProvider);
  }

  public static IsDeviceOnlineUseCase newInstance(NetworkStatusProvider networkStatusProvider) {
    return new IsDeviceOnlineUseCase(networkStatusProvider);
  }
}
