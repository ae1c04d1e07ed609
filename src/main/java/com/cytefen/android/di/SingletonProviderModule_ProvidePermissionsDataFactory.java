package com.cytefen.android.di;

import com.cytefen.android.SharedPreferencesManager;
import com.cytefen.android.framework.providers.PermissionsDataProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SingletonProviderModule_ProvidePermissionsDataFactory implements Factory<PermissionsDataProvider> {

  /**
   * Needs a SharedPreferencesManager. Throws NullPointerException if the module returns null.
   */
  public static PermissionsDataProvider providePermissionsData(SingletonProviderModule instance,
      SharedPreferencesManager sharedPreferencesManager) {
    return Preconditions.checkNotNullFromProvides(instance.providePermissionsData(sharedPreferencesManager));
  }
}
