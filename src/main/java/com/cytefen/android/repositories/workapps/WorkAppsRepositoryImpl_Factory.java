/*
 * Dagger factory for WorkAppsRepositoryImpl. It keeps one provider per constructor argument; get()
 * pulls a value from each provider and passes the values to newInstance, which calls the
 * constructor. create builds the factory from the providers.
 */
package com.cytefen.android.repositories.workapps;

import android.content.Context;

import com.cytefen.android.apiclientprovider.service.WorkAppApiService;
import com.cytefen.android.framework.providers.UserSettingsProvider;
import com.cytefen.android.repositories.CytefenRoomDatabase;
import com.cytefen.android.repositories.recents.RecentsRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class WorkAppsRepositoryImpl_Factory implements Factory<WorkAppsRepositoryImpl> {
  /**
   * Each provider field supplies one constructor argument, resolved only when get() is called.
   */
  public final Provider<Context> applicationContextProvider;

  public final Provider<WorkAppApiService> apiServiceProvider;

  public final Provider<CytefenRoomDatabase> databaseProvider;

  public final Provider<RecentsRepository> recentsRepositoryProvider;

  public final Provider<UserSettingsProvider> userSettingsProvider;

  public WorkAppsRepositoryImpl_Factory(Provider<Context> applicationContextProvider,
      Provider<WorkAppApiService> apiServiceProvider,
      Provider<CytefenRoomDatabase> databaseProvider,
      Provider<RecentsRepository> recentsRepositoryProvider,
      Provider<UserSettingsProvider> userSettingsProvider) {
    this.applicationContextProvider = applicationContextProvider;
    this.apiServiceProvider = apiServiceProvider;
    this.databaseProvider = databaseProvider;
    this.recentsRepositoryProvider = recentsRepositoryProvider;
    this.userSettingsProvider = userSettingsProvider;
  }

  @Override
  public WorkAppsRepositoryImpl get() {
    // Each call asks all five providers again and builds a new repository; whether the
    // dependencies themselves are shared depends on those providers.
    return newInstance(applicationContextProvider.get(), apiServiceProvider.get(), databaseProvider.get(), recentsRepositoryProvider.get(), userSettingsProvider.get());
  }

  public static WorkAppsRepositoryImpl_Factory create(
      Provider<Context> applicationContextProvider,
      Provider<WorkAppApiService> apiServiceProvider,
      Provider<CytefenRoomDatabase> databaseProvider,
      Provider<RecentsRepository> recentsRepositoryProvider,
      Provider<UserSettingsProvider> userSettingsProvider) {
    return new WorkAppsRepositoryImpl_Factory(applicationContextProvider, apiServiceProvider, databaseProvider, recentsRepositoryProvider, userSettingsProvider);
  }

  public static WorkAppsRepositoryImpl newInstance(Context applicationContext,
      WorkAppApiService apiService, CytefenRoomDatabase database,
      RecentsRepository recentsRepository, UserSettingsProvider userSettingsProvider) {
    // Arguments are passed in constructor order, so a change to that constructor's signature must
    // be matched here and in get().
    return new WorkAppsRepositoryImpl(applicationContext, apiService, database, recentsRepository, userSettingsProvider);
  }
}
