package com.cytefen.android.activity.webdoc

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView

import androidx.core.net.toUri

import com.cytefen.android.webview.view.WebDocView

/**
 * A customized WebDocView that deals specifically with some welcome screen web view's quirks
 */
class CustomWelcomeScreenView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): WebDocView(context, attrs, defStyleAttr)
{
    /**
     * Set by loadUrl; onReceivedError reads it, so a URL must be loaded before any error arrives.
     */
    lateinit var originalUri: Uri

    /**
     * Only the latest redirect is kept, so earlier hops in a redirect chain are no longer matched.
     */
    var redirectUri: Uri? = null

    override fun initSettings(zoomEnabled: Boolean, openWithIntent: Boolean, initialScaleInPercent: Int?)
    {
        super.initSettings(zoomEnabled, openWithIntent, initialScaleInPercent)
        // Together with loadWithOverviewMode, the page is laid out at its viewport width and
        // zoomed out to fit the screen.
        m_webView?.settings?.useWideViewPort = true
        m_webView?.settings?.loadWithOverviewMode = true
    }

    /**
     * Loads provided url and remembers it as the original url.
     *
     * @param url - Url to be loaded.
     */
    override fun loadUrl(url: String)
    {
        originalUri = url.toUri()
        super.loadUrl(url)
    }

    override fun initWebView(webView: WebView) {
        // Base initWebView is not called, so this client alone filters which load errors reach the
        // error page.
        webView.webViewClient = CustomWelcomeWebDocView()
    }

    /**
     * handle the broken url...
     */
    inner class CustomWelcomeWebDocView : CytefenWebDocView()
    {
        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError)
        {
            // The original url may redirect, so only errors for the original or the redirect url are handled.
            if ((originalUri.compareTo(request.url) == 0) || ((redirectUri != null) && (redirectUri!!.compareTo(request.url) == 0)))
            {
                // we are to load this error page
                super.onReceivedError(view, request, error)
            }
        }

        override fun shouldOverrideUrlLoading(view: WebView, newUrl: Uri, isRedirect: Boolean) : Boolean
        {
            // Recorded before delegating, so an error on the redirect target still shows the error
            // page.
            if (isRedirect)
            {
                redirectUri = newUrl
            }
            return super.shouldOverrideUrlLoading(view, newUrl, isRedirect)
        }
    }
}
