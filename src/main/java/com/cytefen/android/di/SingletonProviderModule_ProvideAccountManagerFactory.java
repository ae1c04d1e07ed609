/*
 * Wraps SingletonProviderModule.provideAccountManager as a Dagger factory for
 * CytefenAccountManager. The constructor and create() only store the module and the Context
 * provider; get() takes the Context and sends it through the static helper, which the component
 * can also call directly with a Context it already holds.
 */
package com.cytefen.android.di;

import android.content.Context;

import com.cytefen.android.accounts.CytefenAccountManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Supplies CytefenAccountManager from the module using a Context. The Context is only resolved
 * when get() runs.
 */
public final class SingletonProviderModule_ProvideAccountManagerFactory implements Factory<CytefenAccountManager> {
  public final SingletonProviderModule module;

  public final Provider<Context> contextProvider;

  public SingletonProviderModule_ProvideAccountManagerFactory(SingletonProviderModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public CytefenAccountManager get() {
    return provideAccountManager(module, contextProvider.get());
  }

  public static SingletonProviderModule_ProvideAccountManagerFactory create(SingletonProviderModule module,
      Provider<Context> contextProvider) {
    return new SingletonProviderModule_ProvideAccountManagerFactory(module, contextProvider);
  }

  public static CytefenAccountManager provideAccountManager(SingletonProviderModule instance,
      Context context) {
    // checkNotNullFromProvides throws NullPointerException if the module returns null, so get()
    // either returns a non-null manager or fails.
    return Preconditions.checkNotNullFromProvides(instance.provideAccountManager(context));
  }
}
