/*
 * Adapts TemplateGalleryViewModel_Factory to the TemplateGalleryViewModel.Factory interface by
 * forwarding create's SavedStateHandle to the delegate's get.
 */
package com.cytefen.android.templategallery;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.InstanceFactory;
import dagger.internal.Provider;

public final class TemplateGalleryViewModel_Factory_Impl implements TemplateGalleryViewModel.Factory {
  public final TemplateGalleryViewModel_Factory delegateFactory;

  public TemplateGalleryViewModel_Factory_Impl(TemplateGalleryViewModel_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public TemplateGalleryViewModel create(SavedStateHandle savedStateHandle) {
    return delegateFactory.get(savedStateHandle);
  }

  /**
   * Wraps a single adapter in an InstanceFactory, so each get on the returned provider yields that
   * same adapter object.
   */
  public static Provider<TemplateGalleryViewModel.Factory> createFactoryProvider(
      TemplateGalleryViewModel_Factory delegateFactory) {
    return InstanceFactory.create(new TemplateGalleryViewModel_Factory_Impl(delegateFactory));
  }
}
