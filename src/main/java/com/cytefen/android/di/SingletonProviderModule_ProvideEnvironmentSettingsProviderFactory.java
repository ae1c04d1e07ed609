/*
 * Exposes the EnvironmentSettingsProvider returned by
 * SingletonProviderModule.provideEnvironmentSettingsProvider; that module method takes no
 * arguments, so the factory holds nothing but the module.
 */
package com.cytefen.android.di;

import com.cytefen.android.framework.providers.EnvironmentSettingsProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SingletonProviderModule_ProvideEnvironmentSettingsProviderFactory implements Factory<EnvironmentSettingsProvider> {
  public final SingletonProviderModule module;

  public SingletonProviderModule_ProvideEnvironmentSettingsProviderFactory(
      SingletonProviderModule module) {
    this.module = module;
  }

  @Override
  public EnvironmentSettingsProvider get() {
    // This class caches nothing: each call reaches the module again, and reusing one instance is
    // left to the module or component.
    return provideEnvironmentSettingsProvider(module);
  }

  public static SingletonProviderModule_ProvideEnvironmentSettingsProviderFactory create(
      SingletonProviderModule module) {
    return new SingletonProviderModule_ProvideEnvironmentSettingsProviderFactory(module);
  }

  public static EnvironmentSettingsProvider provideEnvironmentSettingsProvider(
      SingletonProviderModule instance) {
    // A null result raises NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideEnvironmentSettingsProvider());
  }
}
