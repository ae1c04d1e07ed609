/*
 * Wraps a WebView for showing outside pages: it configures the base class's inner m_webView with
 * its own page client and chrome client, and forwards page events (load finished, errors,
 * redirects, downloads, file-chooser requests) to one optional WebViewListener. Pages that ask for
 * a new window have the target URL handed to another app through an ACTION_VIEW intent. File
 * upload takes two steps: onShowFileChooser stores the callback and asks the listener to start a
 * chooser, then the host calls handleFileUpload with the picked Uri or null to answer and clear
 * it.
 */
package com.cytefen.android.activity.webdoc

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Message
import android.util.AttributeSet
import android.view.View
import android.webkit.RenderProcessGoneDetail
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import com.cytefen.android.AppController
import com.cytefen.android.util.UrlUtil
import com.cytefen.android.webview.view.CytefenWebView

class ExternalUrlView @JvmOverloads constructor(context: Context, attrs: AttributeSet) : CytefenWebView(context, attrs) {

    /**
     * Held between onShowFileChooser and handleFileUpload; null when no chooser request is
     * pending.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    private var listener: WebViewListener? = null
    /**
     * Set by the first finished load and never reset here, so it records whether any page has
     * loaded before a later offline error.
     */
    private var pageFinished = false

    override fun initWebView(webView: WebView) {
        // Needed so links with a new-window target and script window.open reach onCreateWindow
        // instead of loading in place.
        webView.settings.setSupportMultipleWindows(true)
        webView.webViewClient = ExternalUrlWebClient()
        webView.webChromeClient = ExternalUrlWebChromeClient()
        webView.setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength -> listener?.onDownload(url, userAgent, contentDisposition, mimetype, contentLength) }
    }

    override fun setOnTouchListener(listener: View.OnTouchListener) {
        m_webView?.setOnTouchListener(listener)
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun initSettings(zoomEnabled: Boolean, initialScaleInPercent: Int?) {
        // Does nothing if the base class has not created the inner WebView yet.
        val webView = m_webView ?: return

        // The scale is in percent, so 100 means one-to-one; null keeps the WebView default.
        initialScaleInPercent?.let {
            webView.setInitialScale(it)
        }

        webView.settings.apply {
            javaScriptEnabled = true
            // Zoom mode lays the page out at device width and allows pinch zoom without on-screen
            // buttons; the other mode uses the page's wide viewport, zoomed out to fit the screen.
            if (zoomEnabled) {
                setSupportZoom(true)
                builtInZoomControls = true
                displayZoomControls = false
                useWideViewPort = false
                loadWithOverviewMode = false
            } else {
                useWideViewPort = true
                loadWithOverviewMode = true
            }
        }
    }

    fun handleFileUpload(data: Uri?) {
        // A null Uri passes a null array, which WebView treats as a cancelled choice; the callback
        // is cleared afterwards so a repeated call does nothing.
        filePathCallback?.onReceiveValue(data?.let { arrayOf(it) })
        filePathCallback = null
    }

    fun setDomStorageEnabled(enabled: Boolean) {
        m_webView?.settings?.domStorageEnabled = enabled
    }

    fun setWebViewListener(listener: WebViewListener?) {
        this.listener = listener
    }

    fun attemptBackwardNavigation(): Boolean {
        // canGoBack is nullable through m_webView, so a missing WebView yields false; goBack runs
        // only when the answer is true, and that answer is returned.
        return m_webView?.canGoBack().also { can ->
            if (can == true) {
                m_webView?.goBack()
            }
        } ?: false
    }

    fun canGoForward(): Boolean = m_webView?.canGoForward() ?: false

    fun attemptForwardNavigation(): Boolean {
        return m_webView?.canGoForward().also { can ->
            if (can == true) {
                m_webView?.goForward()
            }
        } ?: false
    }

    /**
     * Returns false only when no app handles the URI, after reporting it; other exceptions from
     * startActivity propagate.
     */
    fun tryOpenInBrowser(uri: Uri): Boolean {
        val intent = Intent(Intent.ACTION_VIEW, uri)
        return try {
            context.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            AppController.getInstance().metricsReporter.reportException(e, "No activity found to handle type.")
            false
        }
    }

    inner class ExternalUrlWebClient : WebViewClient() {

        override fun onPageFinished(view: WebView?, url: String?) {
            pageFinished = true
            super.onPageFinished(view, url)
            setShowLoading(false)
            listener?.onPageFinished()
        }

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            // Failed subresources such as images are ignored; only a failed top-level page is
            // reported.
            if (!request.isForMainFrame) return
            val context = this@ExternalUrlView.context ?: return
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork: NetworkInfo? = connectivityManager.activeNetworkInfo
            // With a connected network the failure is a page error; otherwise the listener learns
            // whether a page had loaded earlier.
            if (activeNetwork != null && activeNetwork.isConnected) {
                listener?.onReceivedError()
            } else {
                listener?.onNoConnection(pageFinished)
            }
        }

        override fun onRenderProcessGone(webView: WebView, rpgd: RenderProcessGoneDetail): Boolean {
            listener?.onPageFailedToLoad()
            // Returning true tells WebView the crash is handled, so the app process is not killed.
            return true
        }

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            // Redirects are only reported; super returns false, so WebView still follows them.
            if (request.isRedirect) {
                listener?.onRedirect(request.url)
            }
            return super.shouldOverrideUrlLoading(view, request)
        }
    }

    inner class ExternalUrlWebChromeClient : WebChromeClient() {

        override fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean {
            if (view == null) return false

            val hitTestResult = view.hitTestResult
            // UNKNOWN_TYPE covers opens not from a tapped link, such as script calls, where the
            // hit test gives no URL; a throwaway WebView is handed over and its first navigation
            // is caught instead.
            if (hitTestResult.type == WebView.HitTestResult.UNKNOWN_TYPE) {
                val transport = resultMsg?.obj as? WebView.WebViewTransport ?: return false

                transport.webView = WebView(view.context).apply {
                    webViewClient = object : WebViewClient() {
                        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                            return handleUrl(request.url.toString(), view, isDialog, isUserGesture, resultMsg)
                        }
                    }
                }

                // Delivers the new WebView to the opener; true says a window was created.
                resultMsg?.sendToTarget()
                return true
            }

            // For a tapped link the hit test's extra holds its URL, for example an anchor's href.
            return handleUrl(hitTestResult.extra, view, isDialog, isUserGesture, resultMsg)
        }

        /**
         * In onCreateWindow a false result means no window was made; in the throwaway WebView's
         * client it lets that WebView load the URL. If no app opens the URL, the listener gets an
         * error and super's result is returned.
         */
        fun handleUrl(urlString: String?, view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean {
            return when {
                urlString != null -> {
                    // Open the target externally; fall back to the default handling if no app can take it.
                    val uri = Uri.parse(urlString)
                    if (tryOpenInBrowser(uri)) {
                        false
                    } else {
                        listener?.onReceivedError()
                        super.onCreateWindow(view, isDialog, isUserGesture, resultMsg)
                    }
                }
                else -> super.onCreateWindow(view, isDialog, isUserGesture, resultMsg)
            }
        }

        override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams): Boolean {
            // Only Cytefen pages get the app's picker; others fall back to the default
            // handling.
            UrlUtil.getCytefenUri(webView.url) ?: return super.onShowFileChooser(webView, filePathCallback, fileChooserParams)
            // Stored before the chooser starts so handleFileUpload can answer it.
            this@ExternalUrlView.filePathCallback = filePathCallback
            listener?.startSelectFile(fileChooserParams.createIntent())
            return true
        }
    }

    interface WebViewListener {
        fun onPageFinished()
        fun onPageFailedToLoad()
        fun onDownload(url: String, userAgent: String, contentDisposition: String, mimetype: String, contentLength: Long)
        fun onReceivedError()
        /**
         * Default treats being offline as an ordinary error, so implementers may ignore the
         * distinction.
         */
        fun onNoConnection(pageFinishedLoading: Boolean) {
            onReceivedError()
        }
        fun startSelectFile(chooserIntent: Intent)
        fun onRedirect(redirectTarget: Uri)
    }
}
