/*
 * Constructs UserSettingsProviderImpl from the application Context, the AppController and an
 * OverrideProvider. The three Dagger providers are stored by create() or the constructor and
 * resolved only inside get(). get() passes their values, in constructor order, to newInstance().
 * newInstance() itself skips providers and takes resolved objects.
 */
package com.cytefen.android.providers;

import android.content.Context;

import com.cytefen.android.AppController;
import com.cytefen.android.framework.providers.OverrideProvider;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class UserSettingsProviderImpl_Factory implements Factory<UserSettingsProviderImpl> {
  public final Provider<Context> applicationContextProvider;

  public final Provider<AppController> appControllerProvider;

  public final Provider<OverrideProvider> overrideProvider;

  public UserSettingsProviderImpl_Factory(Provider<Context> applicationContextProvider,
      Provider<AppController> appControllerProvider,
      Provider<OverrideProvider> overrideProvider) {
    this.applicationContextProvider = applicationContextProvider;
    this.appControllerProvider = appControllerProvider;
    this.overrideProvider = overrideProvider;
  }

  @Override
  public UserSettingsProviderImpl get() {
    // Providers are queried left to right, Context first and OverrideProvider last, and each call
    // yields a new UserSettingsProviderImpl.
    return newInstance(applicationContextProvider.get(), appControllerProvider.get(), overrideProvider.get());
  }

  public static UserSettingsProviderImpl_Factory create(
      Provider<Context> applicationContextProvider, Provider<AppController> appControllerProvider,
      Provider<OverrideProvider> overrideProvider) {
    return new UserSettingsProviderImpl_Factory(applicationContextProvider, appControllerProvider, overrideProvider);
  }

  public static UserSettingsProviderImpl newInstance(Context applicationContext,
      AppController appController, OverrideProvider overrideProvider) {
    return new UserSettingsProviderImpl(applicationContext, appController, overrideProvider);
  }
}
