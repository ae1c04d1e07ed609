/*
 * Builds CollectionViewModel objects from two values given per call, a collection id and a title,
 * plus a solutions repository and a coroutine dispatcher taken from stored providers. create only
 * stores the providers; get asks each provider for a value and hands all four values to
 * newInstance, which calls the constructor.
 */
package com.cytefen.android.home.browse;

import com.cytefen.android.repositories.solutions.SolutionsRepository;

import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

public final class CollectionViewModel_Factory {
  public final Provider<SolutionsRepository> solutionsRepositoryProvider;

  public final Provider<CoroutineDispatcher> defaultDispatcherProvider;

  public CollectionViewModel_Factory(
      Provider<SolutionsRepository> solutionsRepositoryProvider,
      Provider<CoroutineDispatcher> defaultDispatcherProvider) {
    this.solutionsRepositoryProvider = solutionsRepositoryProvider;
    this.defaultDispatcherProvider = defaultDispatcherProvider;
  }

  /**
   * Both providers are queried anew on each call, so whether view models share the repository or
   * dispatcher depends on how those providers are scoped.
   */
  public CollectionViewModel get(String collectionId, String title) {
    return newInstance(collectionId, title, solutionsRepositoryProvider.get(), defaultDispatcherProvider.get());
  }

  public static CollectionViewModel_Factory create(
      Provider<SolutionsRepository> solutionsRepositoryProvider,
      Provider<CoroutineDispatcher> defaultDispatcherProvider) {
    return new CollectionViewModel_Factory(solutionsRepositoryProvider, defaultDispatcherProvider);
  }

  public static CollectionViewModel newInstance(String collectionId, String title,
      SolutionsRepository solutionsRepository, CoroutineDispatcher defaultDispatcher) {
    return new CollectionViewModel(collectionId, title, solutionsRepository, defaultDispatcher);
  }
}
