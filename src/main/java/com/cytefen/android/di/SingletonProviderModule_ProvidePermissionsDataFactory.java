/*
 * Produces PermissionsDataProvider by getting a SharedPreferencesManager from its provider and
 * passing it to SingletonProviderModule.providePermissionsData. Nothing is resolved early: the
 * constructor stores only the module and the provider, and get() fetches the
 * SharedPreferencesManager each time before calling the module.
 */
package com.cytefen.android.di;

import com.cytefen.android.SharedPreferencesManager;
import com.cytefen.android.framework.providers.PermissionsDataProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class SingletonProviderModule_ProvidePermissionsDataFactory implements Factory<PermissionsDataProvider> {
  public final SingletonProviderModule module;

  public final Provider<SharedPreferencesManager> sharedPreferencesManagerProvider;

  public SingletonProviderModule_ProvidePermissionsDataFactory(SingletonProviderModule module,
      Provider<SharedPreferencesManager> sharedPreferencesManagerProvider) {
    this.module = module;
    this.sharedPreferencesManagerProvider = sharedPreferencesManagerProvider;
  }

  @Override
  public PermissionsDataProvider get() {
    // If the SharedPreferencesManager provider throws, the exception leaves get() before the
    // module is called.
    return providePermissionsData(module, sharedPreferencesManagerProvider.get());
  }

  public static SingletonProviderModule_ProvidePermissionsDataFactory create(
      SingletonProviderModule module, Provider<SharedPreferencesManager> sharedPreferencesManagerProvider) {
    return new SingletonProviderModule_ProvidePermissionsDataFactory(module, sharedPreferencesManagerProvider);
  }

  public static PermissionsDataProvider providePermissionsData(SingletonProviderModule instance,
      SharedPreferencesManager sharedPreferencesManager) {
    // If the module returns null, checkNotNullFromProvides throws NullPointerException, so get()
    // never returns null.
    return Preconditions.checkNotNullFromProvides(instance.providePermissionsData(sharedPreferencesManager));
  }
}
