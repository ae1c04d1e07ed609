/*
 * Builds NetworkStatusProviderImpl objects for Dagger, taking the application Context from a
 * supplied Provider only when an instance is requested, not when the factory itself is made.
 */
package com.cytefen.android.framework.providers;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class NetworkStatusProviderImpl_Factory implements Factory<NetworkStatusProviderImpl> {
  public final Provider<Context> applicationContextProvider;

  public NetworkStatusProviderImpl_Factory(Provider<Context> applicationContextProvider) {
    this.applicationContextProvider = applicationContextProvider;
  }

  @Override
  public NetworkStatusProviderImpl get() {
    // Each call resolves the context provider again and constructs a new instance through
    // newInstance.
    return newInstance(applicationContextProvider.get());
  }

  public static NetworkStatusProviderImpl_Factory create(
      Provider<Context> applicationContextProvider) {
    return new NetworkStatusProviderImpl_Factory(applicationContextProvider);
  }

  public static NetworkStatusProviderImpl newInstance(Context applicationContext) {
    return new NetworkStatusProviderImpl(applicationContext);
  }
}
