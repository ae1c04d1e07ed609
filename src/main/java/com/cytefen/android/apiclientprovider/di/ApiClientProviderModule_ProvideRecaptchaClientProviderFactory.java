/*
 * Exposes the module's provideRecaptchaClientProvider method as a Factory. Each get call first
 * resolves the ReCaptchaExecutable and the MetricsProvider from their providers and then asks the
 * module to build a ReCaptchaExecutableProvider from them, so nothing is cached in this class.
 */
package com.cytefen.android.apiclientprovider.di;

import com.cytefen.android.apiclientprovider.captcha.ReCaptchaExecutable;
import com.cytefen.android.apiclientprovider.captcha.ReCaptchaExecutableProvider;
import com.cytefen.android.framework.providers.MetricsProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class ApiClientProviderModule_ProvideRecaptchaClientProviderFactory implements Factory<ReCaptchaExecutableProvider> {
  public final ApiClientProviderModule module;

  public final Provider<ReCaptchaExecutable> reCaptchaExecutableProvider;

  public final Provider<MetricsProvider> metricsProvider;

  public ApiClientProviderModule_ProvideRecaptchaClientProviderFactory(
      ApiClientProviderModule module,
      Provider<ReCaptchaExecutable> reCaptchaExecutableProvider,
      Provider<MetricsProvider> metricsProvider) {
    this.module = module;
    this.reCaptchaExecutableProvider = reCaptchaExecutableProvider;
    this.metricsProvider = metricsProvider;
  }

  @Override
  public ReCaptchaExecutableProvider get() {
    // Both dependencies are fetched on every call; whether they are shared instances depends on
    // how their providers were bound, not on this factory.
    return provideRecaptchaClientProvider(module, reCaptchaExecutableProvider.get(), metricsProvider.get());
  }

  public static ApiClientProviderModule_ProvideRecaptchaClientProviderFactory create(
      ApiClientProviderModule module,
      Provider<ReCaptchaExecutable> reCaptchaExecutableProvider,
      Provider<MetricsProvider> metricsProvider) {
    return new ApiClientProviderModule_ProvideRecaptchaClientProviderFactory(module, reCaptchaExecutableProvider, metricsProvider);
  }

  public static ReCaptchaExecutableProvider provideRecaptchaClientProvider(
      ApiClientProviderModule instance, ReCaptchaExecutable reCaptchaExecutable,
      MetricsProvider metricsProvider) {
    // checkNotNullFromProvides throws if the module method returns null, so get never hands out a
    // null provider.
    return Preconditions.checkNotNullFromProvides(instance.provideRecaptchaClientProvider(reCaptchaExecutable, metricsProvider));
  }
}
