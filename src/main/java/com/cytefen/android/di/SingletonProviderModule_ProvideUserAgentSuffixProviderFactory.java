package com.cytefen.android.di;

import com.cytefen.android.webview.providers.WebViewSettingsProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SingletonProviderModule_ProvideUserAgentSuffixProviderFactory implements Factory<WebViewSettingsProvider> {

  /**
   * Checks that the module's WebViewSettingsProvider is non-null. A null result throws
   * NullPointerException.
   */
  public static WebViewSettingsProvider provideUserAgentSuffixProvider(SingletonProviderModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideUserAgentSuffixProvider());
  }
}
