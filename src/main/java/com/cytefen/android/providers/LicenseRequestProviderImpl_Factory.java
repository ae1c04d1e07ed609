/*
 * Supplies LicenseRequestProviderImpl objects built around the AppController, which get() reads
 * from the stored provider on each call and passes to newInstance().
 */
package com.cytefen.android.providers;

import com.cytefen.android.AppController;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class LicenseRequestProviderImpl_Factory implements Factory<LicenseRequestProviderImpl> {
  public final Provider<AppController> appControllerProvider;

  public LicenseRequestProviderImpl_Factory(Provider<AppController> appControllerProvider) {
    this.appControllerProvider = appControllerProvider;
  }

  @Override
  public LicenseRequestProviderImpl get() {
    // Nothing is cached here, so two get() calls yield two distinct LicenseRequestProviderImpl
    // objects, even when the provider returns the same AppController.
    return newInstance(appControllerProvider.get());
  }

  public static LicenseRequestProviderImpl_Factory create(
      Provider<AppController> appControllerProvider) {
    return new LicenseRequestProviderImpl_Factory(appControllerProvider);
  }

  public static LicenseRequestProviderImpl newInstance(AppController appController) {
    return new LicenseRequestProviderImpl(appController);
  }
}
