/*
 * Exposes the module's provideMoshi method as a Factory. Each get call asks the module again, and
 * checkNotNullFromProvides throws if the module returns null, so consumers of this factory are
 * never handed a null Moshi.
 */
package com.cytefen.android.apiclientprovider.di;

import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApiClientProviderModule_ProvideMoshiFactory implements Factory<Moshi> {
  public final ApiClientProviderModule module;

  public ApiClientProviderModule_ProvideMoshiFactory(ApiClientProviderModule module) {
    this.module = module;
  }

  @Override
  public Moshi get() {
    return provideMoshi(module);
  }

  public static ApiClientProviderModule_ProvideMoshiFactory create(ApiClientProviderModule module) {
    return new ApiClientProviderModule_ProvideMoshiFactory(module);
  }

  public static Moshi provideMoshi(ApiClientProviderModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideMoshi());
  }
}
