/*
 * Supplies SheetEngineProviderImpl objects to Dagger by pairing a Provider of
 * SharedPreferencesProvider with the static newInstance helper: create builds the factory, and get
 * combines the two.
 */
package com.cytefen.android.framework.sheetengine;

import com.cytefen.android.framework.providers.SharedPreferencesProvider;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SheetEngineProviderImpl_Factory implements Factory<SheetEngineProviderImpl> {
  public final Provider<SharedPreferencesProvider> sharedPreferencesProvider;

  public SheetEngineProviderImpl_Factory(
      Provider<SharedPreferencesProvider> sharedPreferencesProvider) {
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  @Override
  public SheetEngineProviderImpl get() {
    // The preferences dependency is fetched only when get runs, and every call yields a new
    // SheetEngineProviderImpl.
    return newInstance(sharedPreferencesProvider.get());
  }

  public static SheetEngineProviderImpl_Factory create(
      Provider<SharedPreferencesProvider> sharedPreferencesProvider) {
    return new SheetEngineProviderImpl_Factory(sharedPreferencesProvider);
  }

  public static SheetEngineProviderImpl newInstance(
      SharedPreferencesProvider sharedPreferencesProvider) {
    return new SheetEngineProviderImpl(sharedPreferencesProvider);
  }
}
