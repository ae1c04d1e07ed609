/*
 * Builds a WorkManager Configuration for Dagger by getting a SingletonWorkerFactory from its
 * provider and passing it to the AndroidWorkModule instance. A component that holds the factory
 * uses get() and the static create(), while the static provideWorkManagerConfiguration lets
 * callers skip the provider.
 */
package com.cytefen.android.di;

import androidx.work.Configuration;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AndroidWorkModule_ProvideWorkManagerConfigurationFactory implements Factory<Configuration> {
  private final AndroidWorkModule module;

  private final Provider<SingletonWorkerFactory> singletonWorkerFactoryProvider;

  public AndroidWorkModule_ProvideWorkManagerConfigurationFactory(AndroidWorkModule module,
      Provider<SingletonWorkerFactory> singletonWorkerFactoryProvider) {
    this.module = module;
    this.singletonWorkerFactoryProvider = singletonWorkerFactoryProvider;
  }

  @Override
  public Configuration get() {
    return provideWorkManagerConfiguration(module, singletonWorkerFactoryProvider.get());
  }

  public static AndroidWorkModule_ProvideWorkManagerConfigurationFactory create(AndroidWorkModule module,
      Provider<SingletonWorkerFactory> singletonWorkerFactoryProvider) {
    return new AndroidWorkModule_ProvideWorkManagerConfigurationFactory(module, singletonWorkerFactoryProvider);
  }

  public static Configuration provideWorkManagerConfiguration(AndroidWorkModule instance,
      SingletonWorkerFactory singletonWorkerFactory) {
    // checkNotNullFromProvides throws NullPointerException when the module returns null, so a null
    // configuration fails here rather than later.
    return Preconditions.checkNotNullFromProvides(instance.provideWorkManagerConfiguration(singletonWorkerFactory));
  }
}
