/*
 * Builds ImageMapRepositoryImpl objects for Dagger from four providers: an API service, a remote
 * image data source, the Room database and a coroutine dispatcher. The static create method wraps
 * the providers in a factory, and each get call reads one value from every provider and passes
 * them to newInstance, which calls the repository constructor. Every get call produces a new
 * repository object, so any sharing depends on the providers. newInstance can be called directly
 * with ready-made dependencies.
 */
package com.cytefen.android.repositories.imagemap;

import com.cytefen.android.repositories.CytefenRoomDatabase;
import com.cytefen.android.repositories.imagemap.data.ImageDataRemoteDataSource;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

public final class ImageMapRepositoryImpl_Factory implements Factory<ImageMapRepositoryImpl> {
  public final Provider<ImageMapApiService> apiServiceProvider;

  public final Provider<ImageDataRemoteDataSource> imageDataRemoteDataSourceProvider;

  public final Provider<CytefenRoomDatabase> databaseProvider;

  /**
   * The dispatcher is injected like any other dependency, so the repository uses whichever
   * CoroutineDispatcher the provider supplies.
   */
  public final Provider<CoroutineDispatcher> dispatcherProvider;

  public ImageMapRepositoryImpl_Factory(Provider<ImageMapApiService> apiServiceProvider,
      Provider<ImageDataRemoteDataSource> imageDataRemoteDataSourceProvider,
      Provider<CytefenRoomDatabase> databaseProvider,
      Provider<CoroutineDispatcher> dispatcherProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.imageDataRemoteDataSourceProvider = imageDataRemoteDataSourceProvider;
    this.databaseProvider = databaseProvider;
    this.dispatcherProvider = dispatcherProvider;
  }

  @Override
  public ImageMapRepositoryImpl get() {
    // Providers are read in constructor-parameter order on every call, so each returned repository
    // gets fresh lookups of all four dependencies.
    return newInstance(apiServiceProvider.get(), imageDataRemoteDataSourceProvider.get(), databaseProvider.get(), dispatcherProvider.get());
  }

  public static ImageMapRepositoryImpl_Factory create(
      Provider<ImageMapApiService> apiServiceProvider,
      Provider<ImageDataRemoteDataSource> imageDataRemoteDataSourceProvider,
      Provider<CytefenRoomDatabase> databaseProvider,
      Provider<CoroutineDispatcher> dispatcherProvider) {
    return new ImageMapRepositoryImpl_Factory(apiServiceProvider, imageDataRemoteDataSourceProvider, databaseProvider, dispatcherProvider);
  }

  public static ImageMapRepositoryImpl newInstance(ImageMapApiService apiService,
      ImageDataRemoteDataSource imageDataRemoteDataSource, CytefenRoomDatabase database,
      CoroutineDispatcher dispatcher) {
    return new ImageMapRepositoryImpl(apiService, imageDataRemoteDataSource, database, dispatcher);
  }
}
