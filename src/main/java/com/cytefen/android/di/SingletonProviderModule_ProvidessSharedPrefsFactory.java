/*
 * Supplies SharedPreferencesManager from SingletonProviderModule.providessSharedPrefs, which takes
 * no arguments, so the factory stores only the module. The permissions-data factory in this
 * package takes this same type through a provider.
 */
package com.cytefen.android.di;

import com.cytefen.android.SharedPreferencesManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SingletonProviderModule_ProvidessSharedPrefsFactory implements Factory<SharedPreferencesManager> {
  public final SingletonProviderModule module;

  public SingletonProviderModule_ProvidessSharedPrefsFactory(SingletonProviderModule module) {
    this.module = module;
  }

  @Override
  public SharedPreferencesManager get() {
    return providessSharedPrefs(module);
  }

  public static SingletonProviderModule_ProvidessSharedPrefsFactory create(
      SingletonProviderModule module) {
    return new SingletonProviderModule_ProvidessSharedPrefsFactory(module);
  }

  public static SharedPreferencesManager providessSharedPrefs(SingletonProviderModule instance) {
    // checkNotNullFromProvides turns a null result into a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.providessSharedPrefs());
  }
}
