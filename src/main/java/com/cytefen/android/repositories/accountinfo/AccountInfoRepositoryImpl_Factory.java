/*
 * Builds AccountInfoRepositoryImpl from eight injected dependencies: the account manager, the
 * application context, the auth, environment settings, metrics, override and shared-preference
 * providers, and the Room database. Each dependency sits behind its own Provider, so nothing is
 * resolved when the factory is built. get() resolves all eight only when an instance is asked for
 * and passes them to newInstance, which calls the repository constructor. create is a static way
 * to build the factory, and newInstance can be called directly with values already in hand.
 */
package com.cytefen.android.repositories.accountinfo;

import android.content.Context;
import com.cytefen.android.accounts.CytefenAccountManager;
import com.cytefen.android.framework.providers.AuthProvider;
import com.cytefen.android.framework.providers.EnvironmentSettingsProvider;
import com.cytefen.android.framework.providers.MetricsProvider;
import com.cytefen.android.framework.providers.OverrideProvider;
import com.cytefen.android.framework.providers.SharedPreferencesProvider;
import com.cytefen.android.repositories.CytefenRoomDatabase;
import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AccountInfoRepositoryImpl_Factory implements Factory<AccountInfoRepositoryImpl> {
  /**
   * The factory keeps providers rather than their values, so every get() call asks each provider
   * again.
   */
  public final Provider<CytefenAccountManager> accountManagerProvider;

  public final Provider<Context> applicationContextProvider;

  public final Provider<AuthProvider> authProvider;

  public final Provider<EnvironmentSettingsProvider> environmentSettingsProvider;

  public final Provider<MetricsProvider> metricsProvider;

  public final Provider<OverrideProvider> overrideProvider;

  public final Provider<SharedPreferencesProvider> sharedPreferencesProvider;

  public final Provider<CytefenRoomDatabase> roomDatabaseProvider;

  /**
   * Only stores the providers and calls none of them, so building the factory does no work on the
   * dependencies.
   */
  public AccountInfoRepositoryImpl_Factory(Provider<CytefenAccountManager> accountManagerProvider, Provider<Context> applicationContextProvider, Provider<AuthProvider> authProvider, Provider<EnvironmentSettingsProvider> environmentSettingsProvider, Provider<MetricsProvider> metricsProvider, Provider<OverrideProvider> overrideProvider, Provider<SharedPreferencesProvider> sharedPreferencesProvider, Provider<CytefenRoomDatabase> roomDatabaseProvider) {
    this.accountManagerProvider = accountManagerProvider;
    this.applicationContextProvider = applicationContextProvider;
    this.authProvider = authProvider;
    this.environmentSettingsProvider = environmentSettingsProvider;
    this.metricsProvider = metricsProvider;
    this.overrideProvider = overrideProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.roomDatabaseProvider = roomDatabaseProvider;
  }

  @Override
  public AccountInfoRepositoryImpl get() {
    // Each call constructs a new AccountInfoRepositoryImpl with new; whether the dependencies
    // inside it are shared between calls depends only on what each provider returns. The arguments
    // are read in the same order newInstance declares its parameters.
    return newInstance(accountManagerProvider.get(), applicationContextProvider.get(), authProvider.get(), environmentSettingsProvider.get(), metricsProvider.get(), overrideProvider.get(), sharedPreferencesProvider.get(), roomDatabaseProvider.get());
  }

  /**
   * Static equivalent of the public constructor that takes the same eight providers in the same
   * order.
   */
  public static AccountInfoRepositoryImpl_Factory create(Provider<CytefenAccountManager> accountManagerProvider, Provider<Context> applicationContextProvider, Provider<AuthProvider> authProvider, Provider<EnvironmentSettingsProvider> environmentSettingsProvider, Provider<MetricsProvider> metricsProvider, Provider<OverrideProvider> overrideProvider, Provider<SharedPreferencesProvider> sharedPreferencesProvider, Provider<CytefenRoomDatabase> roomDatabaseProvider) {
    return new AccountInfoRepositoryImpl_Factory(accountManagerProvider, applicationContextProvider, authProvider, environmentSettingsProvider, metricsProvider, overrideProvider, sharedPreferencesProvider, roomDatabaseProvider);
  }

  /**
   * Skips the providers entirely and forwards the given values unchanged, in order, to the
   * repository constructor.
   */
  public static AccountInfoRepositoryImpl newInstance(CytefenAccountManager accountManager, Context applicationContext, AuthProvider authProvider, EnvironmentSettingsProvider environmentSettingsProvider, MetricsProvider metricsProvider, OverrideProvider overrideProvider, SharedPreferencesProvider sharedPreferencesProvider, CytefenRoomDatabase roomDatabase) {
    return new AccountInfoRepositoryImpl(accountManager, applicationContext, authProvider, environmentSettingsProvider, metricsProvider, overrideProvider, sharedPreferencesProvider, roomDatabase);
  }
}
