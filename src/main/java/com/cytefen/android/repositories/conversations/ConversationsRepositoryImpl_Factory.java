/*
 * Builds ConversationsRepositoryImpl for dependency injection from an API service provider and a
 * coroutine dispatcher provider. Each get resolves both and constructs a new repository through
 * newInstance.
 */
package com.cytefen.android.repositories.conversations;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

public final class ConversationsRepositoryImpl_Factory implements Factory<ConversationsRepositoryImpl> {
  public final Provider<ConversationsApiService> _apiServiceProvider;

  public final Provider<CoroutineDispatcher> _ioDispatcherProvider;

  public ConversationsRepositoryImpl_Factory(Provider<ConversationsApiService> _apiServiceProvider,
      Provider<CoroutineDispatcher> _ioDispatcherProvider) {
    this._apiServiceProvider = _apiServiceProvider;
    this._ioDispatcherProvider = _ioDispatcherProvider;
  }

  @Override
  public ConversationsRepositoryImpl get() {
    // The service comes first and the dispatcher second, matching newInstance and the constructor.
    // Both are resolved on every call.
    return newInstance(_apiServiceProvider.get(), _ioDispatcherProvider.get());
  }

  public static ConversationsRepositoryImpl_Factory create(
      Provider<ConversationsApiService> _apiServiceProvider,
      Provider<CoroutineDispatcher> _ioDispatcherProvider) {
    return new ConversationsRepositoryImpl_Factory(_apiServiceProvider, _ioDispatcherProvider);
  }

  public static ConversationsRepositoryImpl newInstance(ConversationsApiService _apiService,
      CoroutineDispatcher _ioDispatcher) {
    // Takes ready instances directly, skipping the providers.
    return new ConversationsRepositoryImpl(_apiService, _ioDispatcher);
  }
}
