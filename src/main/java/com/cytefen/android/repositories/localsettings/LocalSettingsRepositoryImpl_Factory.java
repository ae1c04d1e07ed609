/*
 * Supplies LocalSettingsRepositoryImpl to Dagger. The three providers given to create or the
 * constructor are held, and each get call resolves all three and hands them to newInstance, which
 * constructs a new repository.
 */
package com.cytefen.android.repositories.localsettings;

import android.content.Context;

import com.cytefen.android.framework.providers.MetricsProvider;
import com.cytefen.android.repositories.CytefenRoomDatabase;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class LocalSettingsRepositoryImpl_Factory implements Factory<LocalSettingsRepositoryImpl> {
  public final Provider<Context> applicationContextProvider;

  public final Provider<CytefenRoomDatabase> databaseProvider;

  public final Provider<MetricsProvider> metricsProvider;

  public LocalSettingsRepositoryImpl_Factory(Provider<Context> applicationContextProvider,
      Provider<CytefenRoomDatabase> databaseProvider,
      Provider<MetricsProvider> metricsProvider) {
    this.applicationContextProvider = applicationContextProvider;
    this.databaseProvider = databaseProvider;
    this.metricsProvider = metricsProvider;
  }

  @Override
  public LocalSettingsRepositoryImpl get() {
    // Providers are resolved in argument order (context, database, metrics) on every call, so a
    // provider that throws stops construction before the repository exists.
    return newInstance(applicationContextProvider.get(), databaseProvider.get(), metricsProvider.get());
  }

  public static LocalSettingsRepositoryImpl_Factory create(
      Provider<Context> applicationContextProvider, Provider<CytefenRoomDatabase> databaseProvider,
      Provider<MetricsProvider> metricsProvider) {
    return new LocalSettingsRepositoryImpl_Factory(applicationContextProvider, databaseProvider, metricsProvider);
  }

  // Static so callers that already hold the three values can build the repository without wrapping
  // them in providers; get also goes through here.
  public static LocalSettingsRepositoryImpl newInstance(Context applicationContext,
      CytefenRoomDatabase database, MetricsProvider metricsProvider) {
    return new LocalSettingsRepositoryImpl(applicationContext, database, metricsProvider);
  }
}
