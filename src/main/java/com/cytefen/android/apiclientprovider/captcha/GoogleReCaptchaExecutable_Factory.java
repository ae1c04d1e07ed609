/*
 * Creates a new GoogleReCaptchaExecutable on every get call, reading the application context from
 * the injected provider at that moment rather than at construction. The static create and
 * newInstance helpers let generated code build the factory or the object directly.
 */
package com.cytefen.android.apiclientprovider.captcha;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class GoogleReCaptchaExecutable_Factory implements Factory<GoogleReCaptchaExecutable> {
  public final Provider<Context> appContextProvider;

  public GoogleReCaptchaExecutable_Factory(Provider<Context> appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  @Override
  public GoogleReCaptchaExecutable get() {
    return newInstance(appContextProvider.get());
  }

  public static GoogleReCaptchaExecutable_Factory create(Provider<Context> appContextProvider) {
    return new GoogleReCaptchaExecutable_Factory(appContextProvider);
  }

  public static GoogleReCaptchaExecutable newInstance(Context appContext) {
    return new GoogleReCaptchaExecutable(appContext);
  }
}
