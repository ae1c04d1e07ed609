/*
 * Supplies LocalDataInfoProvider by delegating to
 * SingletonProviderModule.provideLocalDataInfoProvider, a no-argument module method, so the module
 * reference is the only state.
 */
package com.cytefen.android.di;

import com.cytefen.android.framework.providers.LocalDataInfoProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SingletonProviderModule_ProvideLocalDataInfoProviderFactory implements Factory<LocalDataInfoProvider> {
  public final SingletonProviderModule module;

  public SingletonProviderModule_ProvideLocalDataInfoProviderFactory(SingletonProviderModule module) {
    this.module = module;
  }

  @Override
  public LocalDataInfoProvider get() {
    // Every get() calls the module again.
    return provideLocalDataInfoProvider(module);
  }

  public static SingletonProviderModule_ProvideLocalDataInfoProviderFactory create(
      SingletonProviderModule module) {
    return new SingletonProviderModule_ProvideLocalDataInfoProviderFactory(module);
  }

  public static LocalDataInfoProvider provideLocalDataInfoProvider(SingletonProviderModule instance) {
    // Throws NullPointerException when the module returns null, so get() yields either a provider
    // or an exception.
    return Preconditions.checkNotNullFromProvides(instance.provideLocalDataInfoProvider());
  }
}
