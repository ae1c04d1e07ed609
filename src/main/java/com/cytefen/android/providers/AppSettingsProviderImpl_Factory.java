/*
 * Constructs AppSettingsProviderImpl from an application Context and the AppController, both
 * pulled from providers when get() runs. create() only stores the two providers. newInstance()
 * lets callers pass ready objects directly, without any provider lookup.
 */
package com.cytefen.android.providers;

import android.content.Context;

import com.cytefen.android.AppController;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AppSettingsProviderImpl_Factory implements Factory<AppSettingsProviderImpl> {
  public final Provider<Context> applicationContextProvider;

  public final Provider<AppController> appControllerProvider;

  public AppSettingsProviderImpl_Factory(Provider<Context> applicationContextProvider,
      Provider<AppController> appControllerProvider) {
    this.applicationContextProvider = applicationContextProvider;
    this.appControllerProvider = appControllerProvider;
  }

  @Override
  public AppSettingsProviderImpl get() {
    // The Context is fetched before the AppController because arguments are evaluated left to
    // right. If a null provider was passed to the constructor, the NullPointerException shows up
    // here rather than when the factory is built.
    return newInstance(applicationContextProvider.get(), appControllerProvider.get());
  }

  public static AppSettingsProviderImpl_Factory create(Provider<Context> applicationContextProvider,
      Provider<AppController> appControllerProvider) {
    return new AppSettingsProviderImpl_Factory(applicationContextProvider, appControllerProvider);
  }

  public static AppSettingsProviderImpl newInstance(Context applicationContext,
      AppController appController) {
    return new AppSettingsProviderImpl(applicationContext, appController);
  }
}
