/*
 * Configures the WebView for documents, exposes back and forward navigation, and reports load
 * events to a WebViewListener. Its client marks the first finished page and hides the spinner. It
 * drops failed CSP report POSTs and tells the listener whether other errors happened while online
 * or offline. For link clicks, redirects and report-abuse pages load in place and privacy links go
 * to the listener. When openWithIntent is set, other links go to an external ACTION_VIEW activity.
 * initSettings and the navigation methods use m_webView directly, so they need inflation to have
 * finished.
 */
package com.cytefen.android.activity.webdoc;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cytefen.android.AppController;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.UrlUtil;

import java.util.Map;

public class WebDocView extends CytefenWebView {
    private WebViewListener m_listener;
    /**
     * Set on the first onPageFinished and never reset. It is passed to onNoConnection so the
     * listener can tell whether a page had already loaded before the connection was lost.
     */
    private boolean         m_pageFinished;
    private boolean         m_openWithIntent;

    public WebDocView(Context context) {
        super(context);
    }

    public WebDocView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebDocView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initWebView(WebView webView) {
        webView.setWebViewClient(new CytefenWebDocView());
    }

    /**
     * With supportZoom, pinch zoom is enabled without on-screen buttons and the page keeps its own
     * width. Without it, a wide viewport and overview mode fit the page to the screen width. A
     * null initialScale leaves the WebView's default scale.
     */
    void initSettings(boolean supportZoom, boolean openWithIntent, Integer initialScale) {
        if(initialScale != null) {
            m_webView.setInitialScale(initialScale);
        }
        m_openWithIntent = openWithIntent;
        WebSettings settings = m_webView.getSettings();
        settings.setJavaScriptEnabled(true);
        if(supportZoom) {
            settings.setSupportZoom(true);
            settings.setBuiltInZoomControls(true);
            settings.setDisplayZoomControls(false);
            settings.setUseWideViewPort(false);
            settings.setLoadWithOverviewMode(false);
        } else {
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
        }
    }

    void setDomStorageEnabled(boolean enabled) {
        m_webView.getSettings().setDomStorageEnabled(enabled);
    }

    void setWebViewListener(WebViewListener listener) {
        m_listener = listener;
    }

    boolean isOpenWithIntent() {
        return m_openWithIntent;
    }

    /**
     * Returns whether the back press was used; false leaves it to the caller.
     */
    public boolean attemptBackwardNavigation() {
        if(m_webView.canGoBack()) {
            m_webView.goBack();
            return true;
        } else {
            return false;
        }
    }

    public boolean canGoForward() {
        return m_webView.canGoForward();
    }

    public boolean attemptForwardNavigation() {
        if(m_webView.canGoForward()) {
            m_webView.goForward();
            return true;
        } else {
            return false;
        }
    }

    class CytefenWebDocView extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            m_pageFinished = true;
            super.onPageFinished(view, url);
            // Runs after every finished page, so the spinner is hidden even if
            // setShowLoading(true) was called again later.
            setShowLoading(false);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            Map<String, String> headers = request.getRequestHeaders();
            // Map.get matches keys exactly, so only a header stored under exactly "Content-Type"
            // is found.
            String contentType = headers.get("Content-Type");

            // A failed POST of a CSP violation report is ignored, so it is not shown to the user
            // as a page error.
            if("post".equalsIgnoreCase(request.getMethod())
                    && "application/csp-report".equalsIgnoreCase(contentType)) {
                return;
            }

            Context context = getContext();
            if (context == null) {
                return;
            }

            ConnectivityManager connectivityManager =
                    ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            // With a connected network the failure counts as a load error. With no active network,
            // or one that is not connected, onNoConnection is called, and its default
            // implementation falls back to onReceivedError.
            if(networkInfo != null && networkInfo.isConnected()) {
                if(m_listener != null) {
                    m_listener.onReceivedError();
                }
            } else{
                if(m_listener != null) {
                    m_listener.onNoConnection(m_pageFinished);
                }
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
            // Passes the URL and redirect flag to the Uri-based overload, which WebFormView
            // overrides.
            return shouldOverrideUrlLoading(view, request.getUrl(), request.isRedirect());
        }

        protected boolean shouldOverrideUrlLoading(final WebView view, Uri uri, boolean isRedirect) {
            boolean result = false;
            // Redirects always load inside the WebView and never reach the listener or an external
            // activity.
            if(isRedirect) {
                return false;
            }
            String lastPathSegment = uri.getLastPathSegment();

            // This applies only when UrlUtil.isCytefenUri accepts the URI. A privacy link returns
            // true, so the WebView skips it, when there is no listener; otherwise the listener's
            // answer is returned. A report-abuse link loads in place.
            if((lastPathSegment != null && UrlUtil.isCytefenUri(uri))) {
                if(lastPathSegment.equalsIgnoreCase("reportabuse")) {
                    return false;
                } else if (lastPathSegment.equalsIgnoreCase("privacy_m") || lastPathSegment.equalsIgnoreCase("privacy")) {
                    result = m_listener == null || m_listener.onPrivacyPolicyClicked();
                    return result;
                }
            }

            // Without openWithIntent the result stays false, so the WebView loads the link itself.
            if(m_openWithIntent) {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    Context context = getContext();
                    Assume.notNull(context);
                    context.startActivity(intent);
                    result = true;
                } catch (ActivityNotFoundException e) {
                    AppController.getInstance().getMetricsReporter().reportException(e, false, "No activity found to handle type.");
                    // The result stays true even though no activity opened the link, so the
                    // WebView still does not load it; the listener is told instead.
                    result = true;
                    if(m_listener != null) {
                        m_listener.onReceivedError();
                    }
                }
            }
            return result;
        }
    }

    interface WebViewListener {
        /**
         * Treats a lost connection as a plain error unless an implementer overrides this to use
         * pageFinished.
         */
        default void onNoConnection(boolean pageFinished) {
            onReceivedError();
        }

        void onReceivedError();

        boolean onPrivacyPolicyClicked();
    }
}
