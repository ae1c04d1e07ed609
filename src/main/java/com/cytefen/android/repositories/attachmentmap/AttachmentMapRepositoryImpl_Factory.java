/*
 * Builds AttachmentMapRepositoryImpl from an AttachmentMapApiService and the Room database. get()
 * resolves both providers when an instance is asked for and passes them to newInstance, which
 * calls the constructor in the order api service, then database.
 */
package com.cytefen.android.repositories.attachmentmap;

import com.cytefen.android.repositories.CytefenRoomDatabase;
import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AttachmentMapRepositoryImpl_Factory implements Factory<AttachmentMapRepositoryImpl> {
  public final Provider<AttachmentMapApiService> apiServiceProvider;

  public final Provider<CytefenRoomDatabase> databaseProvider;

  public AttachmentMapRepositoryImpl_Factory(Provider<AttachmentMapApiService> apiServiceProvider, Provider<CytefenRoomDatabase> databaseProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.databaseProvider = databaseProvider;
  }

  @Override
  public AttachmentMapRepositoryImpl get() {
    // Each call constructs a new repository; whether the service and database are shared depends
    // on what the providers return.
    return newInstance(apiServiceProvider.get(), databaseProvider.get());
  }

  public static AttachmentMapRepositoryImpl_Factory create(Provider<AttachmentMapApiService> apiServiceProvider, Provider<CytefenRoomDatabase> databaseProvider) {
    return new AttachmentMapRepositoryImpl_Factory(apiServiceProvider, databaseProvider);
  }

  /**
   * Forwards already-resolved values straight to the constructor without touching any provider.
   */
  public static AttachmentMapRepositoryImpl newInstance(AttachmentMapApiService apiService, CytefenRoomDatabase database) {
    return new AttachmentMapRepositoryImpl(apiService, database);
  }
}
