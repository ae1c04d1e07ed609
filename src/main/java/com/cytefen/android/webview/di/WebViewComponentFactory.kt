package com.cytefen.android.webview.di

/**
 * Supplies the WebViewComponent that injects CytefenWebView.
 */
interface WebViewComponentFactory {
    fun createWebViewComponent(): WebViewComponent?
}
