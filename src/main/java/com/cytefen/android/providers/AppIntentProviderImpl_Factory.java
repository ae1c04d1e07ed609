/*
 * Supplies AppIntentProviderImpl objects, which need no dependencies. create() hands back one
 * shared factory instance, while get() and newInstance() each construct a new
 * AppIntentProviderImpl.
 */
package com.cytefen.android.providers;

import dagger.internal.Factory;

public final class AppIntentProviderImpl_Factory implements Factory<AppIntentProviderImpl> {
  public static final class InstanceHolder {
    public static final AppIntentProviderImpl_Factory INSTANCE = new AppIntentProviderImpl_Factory();
  }

  @Override
  public AppIntentProviderImpl get() {
    return newInstance();
  }

  public static AppIntentProviderImpl_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static AppIntentProviderImpl newInstance() {
    return new AppIntentProviderImpl();
  }
}
