/*
 * Builds DashboardLocalDataSourceImpl objects for Dagger. The static create only wraps the two
 * providers and resolves neither. Each get() asks both providers for a fresh value and hands them
 * to newInstance, which just calls the constructor with the database and the dispatcher.
 */
package com.cytefen.android.repositories.dashboards.data;

import com.cytefen.android.repositories.CytefenRoomDatabase;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DashboardLocalDataSourceImpl_Factory implements Factory<DashboardLocalDataSourceImpl> {
  public final Provider<CytefenRoomDatabase> roomDatabaseProvider;

  public final Provider<CoroutineDispatcher> defaultDispatcherProvider;

  public DashboardLocalDataSourceImpl_Factory(Provider<CytefenRoomDatabase> roomDatabaseProvider,
      Provider<CoroutineDispatcher> defaultDispatcherProvider) {
    this.roomDatabaseProvider = roomDatabaseProvider;
    this.defaultDispatcherProvider = defaultDispatcherProvider;
  }

  @Override
  public DashboardLocalDataSourceImpl get() {
    // Both providers are resolved again on every call, so whether the same database or dispatcher
    // object is reused depends on how those providers are scoped, not on this factory.
    return newInstance(roomDatabaseProvider.get(), defaultDispatcherProvider.get());
  }

  public static DashboardLocalDataSourceImpl_Factory create(
      Provider<CytefenRoomDatabase> roomDatabaseProvider,
      Provider<CoroutineDispatcher> defaultDispatcherProvider) {
    return new DashboardLocalDataSourceImpl_Factory(roomDatabaseProvider, defaultDispatcherProvider);
  }

  public static DashboardLocalDataSourceImpl newInstance(CytefenRoomDatabase roomDatabase,
      CoroutineDispatcher defaultDispatcher) {
    return new DashboardLocalDataSourceImpl(roomDatabase, defaultDispatcher);
  }
}
