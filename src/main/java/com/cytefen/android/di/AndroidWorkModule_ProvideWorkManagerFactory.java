/*
 * Supplies WorkManager through Dagger: get() takes the application Context from its provider and
 * passes it to AndroidWorkModule.provideWorkManager through the static helper, which rejects a
 * null result.
 */
package com.cytefen.android.di;

import android.content.Context;

import androidx.work.WorkManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AndroidWorkModule_ProvideWorkManagerFactory implements Factory<WorkManager> {
  public final AndroidWorkModule module;

  public final Provider<Context> applicationContextProvider;

  public AndroidWorkModule_ProvideWorkManagerFactory(AndroidWorkModule module,
      Provider<Context> applicationContextProvider) {
    this.module = module;
    this.applicationContextProvider = applicationContextProvider;
  }

  @Override
  public WorkManager get() {
    // This class caches nothing, so each get() asks the provider for a Context and calls the
    // module again; keeping a single instance is not handled in this class.
    return provideWorkManager(module, applicationContextProvider.get());
  }

  public static AndroidWorkModule_ProvideWorkManagerFactory create(AndroidWorkModule module,
      Provider<Context> applicationContextProvider) {
    return new AndroidWorkModule_ProvideWorkManagerFactory(module, applicationContextProvider);
  }

  public static WorkManager provideWorkManager(AndroidWorkModule instance,
      Context applicationContext) {
    return Preconditions.checkNotNullFromProvides(instance.provideWorkManager(applicationContext));
  }
}
