/*
 * Adapts CollectionViewModel_Factory to the CollectionViewModel.Factory interface, so callers pass
 * only the collection id and title while the delegate supplies the injected dependencies.
 */
package com.cytefen.android.home.browse;

import dagger.internal.InstanceFactory;
import dagger.internal.Provider;

// Forwards the assisted parameters to the generated factory.
public final class CollectionViewModel_Factory_Impl implements CollectionViewModel.Factory {
  public final CollectionViewModel_Factory delegateFactory;

  public CollectionViewModel_Factory_Impl(CollectionViewModel_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public CollectionViewModel create(String collectionId, String title) {
    return delegateFactory.get(collectionId, title);
  }

  /**
   * The returned provider hands back this one adapter on every get().
   */
  public static Provider<CollectionViewModel.Factory> createFactoryProvider(
      CollectionViewModel_Factory delegateFactory) {
    return InstanceFactory.create(new CollectionViewModel_Factory_Impl(delegateFactory));
  }
}
