/*
 * Yields MetricsProviderImpl objects, which need no dependencies. create() always returns the one
 * factory held in InstanceHolder, whereas get() makes a new MetricsProviderImpl every time.
 */
package com.cytefen.android.providers;

import dagger.internal.Factory;

public final class MetricsProviderImpl_Factory implements Factory<MetricsProviderImpl> {
  public static final class InstanceHolder {
    public static final MetricsProviderImpl_Factory INSTANCE = new MetricsProviderImpl_Factory();
  }

  @Override
  public MetricsProviderImpl get() {
    return newInstance();
  }

  public static MetricsProviderImpl_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static MetricsProviderImpl newInstance() {
    return new MetricsProviderImpl();
  }
}
