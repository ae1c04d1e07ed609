package com.cytefen.android.auth.ui

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.webkit.CookieManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.cytefen.android.logger.Logger
import com.cytefen.android.webview.view.CytefenWebView
import java.util.Locale

class AppleLoginWebView : CytefenWebView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    private lateinit var listener: WebViewListener

    override fun initWebView(webView: WebView) {
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest
            ): Boolean {
                val hasHost = request.url.authority?.lowercase(Locale.US) == "www.apple.com"
                if (hasHost && request.url.pathSegments.size == 0) {
                    return true
                } else if (handleTokenRedirect(request.url)) {
                    return true
                }

                return super.shouldOverrideUrlLoading(view, request)
            }

            override fun onReceivedError(
                view: WebView,
                req: WebResourceRequest,
                err: WebResourceError
            ) {
                super.onReceivedError(view, req, err)

                val errorCode = err.errorCode
                val description = err.description
                val mUrl = req.url
                val message =
                    "Error on Apple webview login: code: $errorCode, description: $description, for url: $mUrl"
                Logger.e(message)

                // Sub-resource failures, such as a script or image, are only logged; a main-frame
                // failure ends the flow through the listener.
                if (req.isForMainFrame) {
                    listener.onReceivedError()
                }
            }
        }

        // Cookies are cleared before any page loads, so the WebView starts without cookies saved
        // by an earlier sign-in.
        CookieManager.getInstance().removeAllCookies(null)
        webView.settings.javaScriptEnabled = true
    }

    fun handleTokenRedirect(uri: Uri): Boolean {
        if ("cytefen" == uri.scheme && "apple.auth" == uri.authority) {
            // Missing parameters become empty strings, so the listener never receives null and can
            // detect a result with neither code nor token.
            val token = uri.getQueryParameter("id_token") ?: ""
            val userInfo = uri.getQueryParameter("user") ?: ""
            val state = uri.getQueryParameter("state") ?: ""
            val code = uri.getQueryParameter("code") ?: ""
            listener.onAuthenticated(userInfo, state, token, code)
            return true
        } else {
            return false
        }
    }

    internal fun setWebViewListener(listener: WebViewListener) {
        this.listener = listener
    }

    internal interface WebViewListener {
        fun onAuthenticated(userInfo: String, state: String, token: String, code: String)
        fun onReceivedError()
    }
}
