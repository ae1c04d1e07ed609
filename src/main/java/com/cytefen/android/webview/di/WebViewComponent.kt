package com.cytefen.android.webview.di

import com.cytefen.android.webview.view.CytefenWebView

/**
 * Injects a CytefenWebView; instances come from the nested Factory.
 */
interface WebViewComponent {
    fun inject(cytefenWebView: CytefenWebView)

    interface Factory {
        fun create(): WebViewComponent
    }
}
