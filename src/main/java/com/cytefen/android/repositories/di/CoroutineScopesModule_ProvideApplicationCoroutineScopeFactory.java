/*
 * Supplies the application CoroutineScope by passing a dispatcher from an injected provider to the
 * module's scope method. get() and the static method share that route, and the static one also
 * serves callers that already hold both values.
 */
package com.cytefen.android.repositories.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;

public final class CoroutineScopesModule_ProvideApplicationCoroutineScopeFactory implements Factory<CoroutineScope> {
  public final CoroutineScopesModule module;

  public final Provider<CoroutineDispatcher> dispatcherProvider;

  public CoroutineScopesModule_ProvideApplicationCoroutineScopeFactory(CoroutineScopesModule module,
      Provider<CoroutineDispatcher> dispatcherProvider) {
    this.module = module;
    this.dispatcherProvider = dispatcherProvider;
  }

  @Override
  public CoroutineScope get() {
    // Each call asks the provider for a dispatcher and the module for a scope, and this class
    // keeps no cached instance.
    return provideApplicationCoroutineScope(module, dispatcherProvider.get());
  }

  public static CoroutineScopesModule_ProvideApplicationCoroutineScopeFactory create(
      CoroutineScopesModule module, Provider<CoroutineDispatcher> dispatcherProvider) {
    return new CoroutineScopesModule_ProvideApplicationCoroutineScopeFactory(module, dispatcherProvider);
  }

  public static CoroutineScope provideApplicationCoroutineScope(CoroutineScopesModule instance,
      CoroutineDispatcher dispatcher) {
    // A null from the module becomes a NullPointerException here instead of reaching consumers.
    return Preconditions.checkNotNullFromProvides(instance.provideApplicationCoroutineScope(dispatcher));
  }
}
