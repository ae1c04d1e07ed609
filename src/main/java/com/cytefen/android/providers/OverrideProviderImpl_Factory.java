/*
 * Creates OverrideProviderImpl objects around a FeatureFlagsProvider, which is taken from the
 * stored Dagger provider each time get() runs. newInstance() accepts a FeatureFlagsProvider that
 * is already resolved.
 */
package com.cytefen.android.providers;

import com.cytefen.devtools.featureflags.FeatureFlagsProvider;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class OverrideProviderImpl_Factory implements Factory<OverrideProviderImpl> {
  public final Provider<FeatureFlagsProvider> featureFlagsProvider;

  public OverrideProviderImpl_Factory(Provider<FeatureFlagsProvider> featureFlagsProvider) {
    this.featureFlagsProvider = featureFlagsProvider;
  }

  @Override
  public OverrideProviderImpl get() {
    // The field named featureFlagsProvider is a Provider that wraps a FeatureFlagsProvider, so its
    // get() returns the FeatureFlagsProvider that is handed to the constructor.
    return newInstance(featureFlagsProvider.get());
  }

  public static OverrideProviderImpl_Factory create(
      Provider<FeatureFlagsProvider> featureFlagsProvider) {
    return new OverrideProviderImpl_Factory(featureFlagsProvider);
  }

  public static OverrideProviderImpl newInstance(FeatureFlagsProvider featureFlagsProvider) {
    return new OverrideProviderImpl(featureFlagsProvider);
  }
}
