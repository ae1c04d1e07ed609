package com.cytefen.android.di;

import androidx.work.Configuration;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AndroidWorkModule_ProvideWorkManagerConfigurationFactory implements Factory<Configuration> {

  public static Configuration provideWorkManagerConfiguration(AndroidWorkModule instance,
      SingletonWorkerFactory singletonWorkerFactory) {
    // Throws NullPointerException if the module returns null, so WorkManager never receives a null
    // Configuration.
    return Preconditions.checkNotNullFromProvides(instance.provideWorkManagerConfiguration(singletonWorkerFactory));
  }
}
