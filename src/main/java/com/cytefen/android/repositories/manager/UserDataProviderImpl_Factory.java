/*
 * Builds UserDataProviderImpl from a metrics provider and the Room database, each supplied through
 * a Dagger Provider. Every get() call resolves both providers and constructs a new instance.
 */
package com.cytefen.android.repositories.manager;

import com.cytefen.android.framework.providers.MetricsProvider;
import com.cytefen.android.repositories.CytefenRoomDatabase;
import dagger.internal.Factory;
import dagger.internal.Provider;

public final class UserDataProviderImpl_Factory implements Factory<UserDataProviderImpl> {
  /**
   * This provider and databaseProvider are resolved only inside get(), not when the factory is
   * built.
   */
  public final Provider<MetricsProvider> metricsProvider;

  public final Provider<CytefenRoomDatabase> databaseProvider;

  public UserDataProviderImpl_Factory(Provider<MetricsProvider> metricsProvider, Provider<CytefenRoomDatabase> databaseProvider) {
    this.metricsProvider = metricsProvider;
    this.databaseProvider = databaseProvider;
  }

  @Override
  public UserDataProviderImpl get() {
    return newInstance(metricsProvider.get(), databaseProvider.get());
  }

  /**
   * Wraps the providers without resolving them.
   */
  public static UserDataProviderImpl_Factory create(Provider<MetricsProvider> metricsProvider, Provider<CytefenRoomDatabase> databaseProvider) {
    return new UserDataProviderImpl_Factory(metricsProvider, databaseProvider);
  }

  /**
   * Lets callers that already hold both values skip the providers.
   */
  public static UserDataProviderImpl newInstance(MetricsProvider metricsProvider, CytefenRoomDatabase database) {
    return new UserDataProviderImpl(metricsProvider, database);
  }
}
