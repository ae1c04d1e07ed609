/*
 * Builds ImageDataRemoteDataSourceImpl instances for Dagger. Each get call pulls a GlideRequests
 * from the held provider and passes it to newInstance, so every call constructs a new data source.
 */
package com.cytefen.android.repositories.imagemap.data;

import com.cytefen.android.framework.glide.GlideRequests;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ImageDataRemoteDataSourceImpl_Factory implements Factory<ImageDataRemoteDataSourceImpl> {
  public final Provider<GlideRequests> glideRequestsProvider;

  public ImageDataRemoteDataSourceImpl_Factory(Provider<GlideRequests> glideRequestsProvider) {
    this.glideRequestsProvider = glideRequestsProvider;
  }

  @Override
  public ImageDataRemoteDataSourceImpl get() {
    // The provider is resolved only here, at the moment an instance is requested, not when the
    // factory is created.
    return newInstance(glideRequestsProvider.get());
  }

  public static ImageDataRemoteDataSourceImpl_Factory create(
      Provider<GlideRequests> glideRequestsProvider) {
    return new ImageDataRemoteDataSourceImpl_Factory(glideRequestsProvider);
  }

  public static ImageDataRemoteDataSourceImpl newInstance(GlideRequests glideRequests) {
    return new ImageDataRemoteDataSourceImpl(glideRequests);
  }
}
