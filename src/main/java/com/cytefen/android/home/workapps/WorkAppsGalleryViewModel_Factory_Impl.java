/*
 * Adapts WorkAppsGalleryViewModel_Factory to the WorkAppsGalleryViewModel.Factory interface.
 * create forwards to the delegate's get. createFactoryProvider wraps a single adapter in an
 * InstanceFactory, so every lookup returns that same adapter.
 */
package com.cytefen.android.home.workapps;

import dagger.internal.InstanceFactory;
import dagger.internal.Provider;

public final class WorkAppsGalleryViewModel_Factory_Impl implements WorkAppsGalleryViewModel.Factory {
  public final WorkAppsGalleryViewModel_Factory delegateFactory;

  public WorkAppsGalleryViewModel_Factory_Impl(WorkAppsGalleryViewModel_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public WorkAppsGalleryViewModel create() {
    return delegateFactory.get();
  }

  public static Provider<WorkAppsGalleryViewModel.Factory> createFactoryProvider(
      WorkAppsGalleryViewModel_Factory delegateFactory) {
    return InstanceFactory.create(new WorkAppsGalleryViewModel_Factory_Impl(delegateFactory));
  }
}
