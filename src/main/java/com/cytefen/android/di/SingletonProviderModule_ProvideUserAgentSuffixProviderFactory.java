/*
 * Returns the WebViewSettingsProvider built by
 * SingletonProviderModule.provideUserAgentSuffixProvider; that module method takes no arguments,
 * so the factory keeps only the module.
 */
package com.cytefen.android.di;

import com.cytefen.android.webview.providers.WebViewSettingsProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SingletonProviderModule_ProvideUserAgentSuffixProviderFactory implements Factory<WebViewSettingsProvider> {
  public final SingletonProviderModule module;

  public SingletonProviderModule_ProvideUserAgentSuffixProviderFactory(SingletonProviderModule module) {
    this.module = module;
  }

  @Override
  public WebViewSettingsProvider get() {
    return provideUserAgentSuffixProvider(module);
  }

  public static SingletonProviderModule_ProvideUserAgentSuffixProviderFactory create(
      SingletonProviderModule module) {
    return new SingletonProviderModule_ProvideUserAgentSuffixProviderFactory(module);
  }

  public static WebViewSettingsProvider provideUserAgentSuffixProvider(SingletonProviderModule instance) {
    // Throws NullPointerException if the module returns null; otherwise each call returns whatever
    // the module produces at that moment.
    return Preconditions.checkNotNullFromProvides(instance.provideUserAgentSuffixProvider());
  }
}
