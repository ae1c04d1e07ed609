/*
 * Produces a FeatureFlagsProvider for Dagger by passing a SharedPreferenceHelper and a Context,
 * each taken from its own provider, to DevToolsModule.provideFeatureFlagsProvider. The factory
 * only holds the module and the two providers; nothing is resolved until get() runs, and create()
 * just wraps the constructor.
 */
package com.cytefen.android.di;

import android.content.Context;

import com.cytefen.devtools.featureflags.FeatureFlagsProvider;
import com.cytefen.devtools.featureflags.SharedPreferenceHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DevToolsModule_ProvideFeatureFlagsProviderFactory implements Factory<FeatureFlagsProvider> {
  public final DevToolsModule module;

  public final Provider<SharedPreferenceHelper> sharedPreferenceHelperProvider;

  public final Provider<Context> contextProvider;

  public DevToolsModule_ProvideFeatureFlagsProviderFactory(DevToolsModule module,
      Provider<SharedPreferenceHelper> sharedPreferenceHelperProvider,
      Provider<Context> contextProvider) {
    this.module = module;
    this.sharedPreferenceHelperProvider = sharedPreferenceHelperProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public FeatureFlagsProvider get() {
    // Java evaluates arguments left to right, so the SharedPreferenceHelper provider is queried
    // before the Context provider on every call.
    return provideFeatureFlagsProvider(module, sharedPreferenceHelperProvider.get(), contextProvider.get());
  }

  public static DevToolsModule_ProvideFeatureFlagsProviderFactory create(DevToolsModule module,
      Provider<SharedPreferenceHelper> sharedPreferenceHelperProvider,
      Provider<Context> contextProvider) {
    return new DevToolsModule_ProvideFeatureFlagsProviderFactory(module, sharedPreferenceHelperProvider, contextProvider);
  }

  public static FeatureFlagsProvider provideFeatureFlagsProvider(DevToolsModule instance,
      SharedPreferenceHelper sharedPreferenceHelper, Context context) {
    // checkNotNullFromProvides turns a null from the module into a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideFeatureFlagsProvider(sharedPreferenceHelper, context));
  }
}
