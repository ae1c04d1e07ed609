/*
 * Creates AuthProviderImpl instances whose only dependency is the application Context. The Context
 * is read from the stored provider on each get() call, while newInstance() takes it directly.
 */
package com.cytefen.android.providers;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AuthProviderImpl_Factory implements Factory<AuthProviderImpl> {
  public final Provider<Context> applicationContextProvider;

  public AuthProviderImpl_Factory(Provider<Context> applicationContextProvider) {
    this.applicationContextProvider = applicationContextProvider;
  }

  @Override
  public AuthProviderImpl get() {
    // Every call builds a new AuthProviderImpl, so any reuse of one instance has to come from
    // outside this factory.
    return newInstance(applicationContextProvider.get());
  }

  public static AuthProviderImpl_Factory create(Provider<Context> applicationContextProvider) {
    return new AuthProviderImpl_Factory(applicationContextProvider);
  }

  public static AuthProviderImpl newInstance(Context applicationContext) {
    return new AuthProviderImpl(applicationContext);
  }
}
