/*
 * Supplies the IO CoroutineDispatcher; get() hands the stored module to the static method, which
 * makes the actual module call and can also be used without creating a factory.
 */
package com.cytefen.android.repositories.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlinx.coroutines.CoroutineDispatcher;

public final class DispatchersModule_ProvidesIoDispatcherFactory implements Factory<CoroutineDispatcher> {
  public final DispatchersModule module;

  public DispatchersModule_ProvidesIoDispatcherFactory(DispatchersModule module) {
    this.module = module;
  }

  @Override
  public CoroutineDispatcher get() {
    return providesIoDispatcher(module);
  }

  public static DispatchersModule_ProvidesIoDispatcherFactory create(DispatchersModule module) {
    return new DispatchersModule_ProvidesIoDispatcherFactory(module);
  }

  public static CoroutineDispatcher providesIoDispatcher(DispatchersModule instance) {
    // The module is consulted on every call, and a null result throws a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.providesIoDispatcher());
  }
}
