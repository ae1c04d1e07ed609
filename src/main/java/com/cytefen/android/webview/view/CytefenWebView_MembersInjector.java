/*
 * Sets the public webViewSettingsProvider field of a given CytefenWebView, which init later reads
 * for the user agent suffix.
 */
package com.cytefen.android.webview.view;

import com.cytefen.android.webview.providers.WebViewSettingsProvider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class CytefenWebView_MembersInjector {
  public static void injectWebViewSettingsProvider(
      CytefenWebView instance, WebViewSettingsProvider webViewSettingsProvider) {
    instance.webViewSettingsProvider = webViewSettingsProvider;
  }
}
