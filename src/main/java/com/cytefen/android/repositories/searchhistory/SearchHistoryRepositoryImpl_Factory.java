/*
 * Builds SearchHistoryRepositoryImpl objects for Dagger from one CytefenRoomDatabase provider.
 * create stores the provider. Each get call resolves it and passes the database to newInstance,
 * which can also be called directly.
 */
package com.cytefen.android.repositories.searchhistory;

import com.cytefen.android.repositories.CytefenRoomDatabase;
import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SearchHistoryRepositoryImpl_Factory implements Factory<SearchHistoryRepositoryImpl> {
  public final Provider<CytefenRoomDatabase> databaseProvider;

  public SearchHistoryRepositoryImpl_Factory(Provider<CytefenRoomDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public SearchHistoryRepositoryImpl get() {
    // Resolves the provider on every call, so each call yields a new repository.
    return newInstance(databaseProvider.get());
  }

  public static SearchHistoryRepositoryImpl_Factory create(Provider<CytefenRoomDatabase> databaseProvider) {
    return new SearchHistoryRepositoryImpl_Factory(databaseProvider);
  }

  public static SearchHistoryRepositoryImpl newInstance(CytefenRoomDatabase database) {
    return new SearchHistoryRepositoryImpl(database);
  }
}
