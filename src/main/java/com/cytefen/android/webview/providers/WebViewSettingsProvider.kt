package com.cytefen.android.webview.providers

/**
 * Settings the app's web views read when they are set up.
 */
interface WebViewSettingsProvider {
    /**
     * Appended to the web view's own user agent.
     */
    fun getUserAgentSuffix(): String
}
