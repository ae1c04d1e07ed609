/*
 * A Dagger factory that produces a GlideRequests by calling FrameworkModule.provideGlideRequests.
 * On every call, get pulls a Context from its provider and delegates to the static
 * provideGlideRequests, which generated code can also call directly. The factory caches nothing;
 * caching is up to the scope of the component.
 */
package com.cytefen.android.framework.di;

import android.content.Context;

import com.cytefen.android.framework.glide.GlideRequests;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class FrameworkModule_ProvideGlideRequestsFactory implements Factory<GlideRequests> {
  public final FrameworkModule module;

  public final Provider<Context> contextProvider;

  public FrameworkModule_ProvideGlideRequestsFactory(FrameworkModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public GlideRequests get() {
    return provideGlideRequests(module, contextProvider.get());
  }

  public static FrameworkModule_ProvideGlideRequestsFactory create(FrameworkModule module,
      Provider<Context> contextProvider) {
    return new FrameworkModule_ProvideGlideRequestsFactory(module, contextProvider);
  }

  public static GlideRequests provideGlideRequests(FrameworkModule instance, Context context) {
    // checkNotNullFromProvides throws NullPointerException if the module method returns null,
    // because the binding is not declared nullable.
    return Preconditions.checkNotNullFromProvides(instance.provideGlideRequests(context));
  }
}
