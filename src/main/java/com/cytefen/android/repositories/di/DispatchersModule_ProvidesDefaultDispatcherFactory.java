/*
 * Supplies the default CoroutineDispatcher by delegating to the module; get() forwards the stored
 * module to the static method, which needs no factory instance.
 */
package com.cytefen.android.repositories.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlinx.coroutines.CoroutineDispatcher;

public final class DispatchersModule_ProvidesDefaultDispatcherFactory implements Factory<CoroutineDispatcher> {
  public final DispatchersModule module;

  public DispatchersModule_ProvidesDefaultDispatcherFactory(DispatchersModule module) {
    this.module = module;
  }

  @Override
  public CoroutineDispatcher get() {
    return providesDefaultDispatcher(module);
  }

  public static DispatchersModule_ProvidesDefaultDispatcherFactory create(DispatchersModule module) {
    return new DispatchersModule_ProvidesDefaultDispatcherFactory(module);
  }

  public static CoroutineDispatcher providesDefaultDispatcher(DispatchersModule instance) {
    // A null return from the module method is rejected here with a NullPointerException; nothing
    // is cached, so each get() calls the module again.
    return Preconditions.checkNotNullFromProvides(instance.providesDefaultDispatcher());
  }
}
