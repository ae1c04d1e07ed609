/*
 * Builds SharedPreferencesProviderImpl objects around a SharedPreferencesManager. The manager is
 * read from the stored provider on each get() call and passed to newInstance(), which callers may
 * also use directly with a manager they already hold.
 */
package com.cytefen.android.providers;

import com.cytefen.android.SharedPreferencesManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SharedPreferencesProviderImpl_Factory implements Factory<SharedPreferencesProviderImpl> {
  public final Provider<SharedPreferencesManager> sharedPrefsProvider;

  public SharedPreferencesProviderImpl_Factory(
      Provider<SharedPreferencesManager> sharedPrefsProvider) {
    this.sharedPrefsProvider = sharedPrefsProvider;
  }

  @Override
  public SharedPreferencesProviderImpl get() {
    // A fresh SharedPreferencesProviderImpl results from each call, and the manager it receives is
    // whatever the provider returns.
    return newInstance(sharedPrefsProvider.get());
  }

  public static SharedPreferencesProviderImpl_Factory create(
      Provider<SharedPreferencesManager> sharedPrefsProvider) {
    return new SharedPreferencesProviderImpl_Factory(sharedPrefsProvider);
  }

  public static SharedPreferencesProviderImpl newInstance(SharedPreferencesManager sharedPrefs) {
    return new SharedPreferencesProviderImpl(sharedPrefs);
  }
}
