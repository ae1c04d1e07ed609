package com.cytefen.android.webview.view;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cytefen.android.metrics.MetricsReporter;
import com.cytefen.android.util.UrlUtil;

/**
 * Class which implements a view for a WebView
 */
public class WebDocView extends CytefenWebView {
    /**
     * onNoConnection falls back to onReceivedError. Implementers that ignore connectivity only
     * need onReceivedError and onPrivacyPolicyClicked.
     */
    public interface WebViewListener {
        default void onPageFinished() {
        }

        boolean onPrivacyPolicyClicked();

        /**
         * wasPageFinished is m_pageFinished. It becomes true on the first finished page and is not
         * cleared in this class.
         */
        default void onNoConnection(boolean wasPageFinished) {
            onReceivedError();
        }

        void onReceivedError();
    }

    /**
     * If true, open all links with an Intent rather than in the WV.
     */
    public boolean m_openWithIntent;

    /**
     * Listener for interesting events which the host app needs to know about.
     */
    public WebViewListener m_listener;

    public boolean m_pageFinished;

    public WebDocView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public WebDocView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initWebView(WebView webView) {
        // The client is installed from init, before any URL can be loaded.
        webView.setWebViewClient(new CytefenWebDocView());
    }

    /**
     * Needs m_webView, so call this only after inflation. A null initialScale keeps the WebView's
     * default scale.
     */
    public void initSettings(boolean useZoom, boolean openWithIntent, @Nullable Integer initialScale) {
        if (initialScale != null) {
            m_webView.setInitialScale(initialScale);
        }

        m_openWithIntent = openWithIntent;
        WebSettings webSettings = m_webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        // Enable zooming if requested
        if (useZoom) {
            // Pinch zoom stays available while the on-screen zoom buttons are hidden. Wide
            // viewport and overview are off, so the page keeps its own width.
            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false);
            webSettings.setUseWideViewPort(false);
            webSettings.setLoadWithOverviewMode(false);
        } else {
            // enable zoom to fit
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
        }
    }

    public void setDomStorageEnabled(boolean enabled) {
        m_webView.getSettings().setDomStorageEnabled(enabled);
    }

    /**
     * Set the listener to notify when interesting events happen.
     * @param listener The WebViewListener.
     */
    public void setWebViewListener(@Nullable WebViewListener listener) {
        m_listener = listener;
    }

    /**
     * Whether or not links are configured to open with an Intent.
     * @return {@code true} for Intent, {@code false} otherwise.
     */
    public boolean isOpenWithIntent() {
        return m_openWithIntent;
    }

    /**
     * Attempts go backward in the history, if it's not possible, return false
     * @return {@code true} if going back, {@code false} if can't go
     */
    public boolean attemptBackwardNavigation() {
        // Returns false when there is no history, so the caller can handle back itself.
        boolean canGoBack = m_webView.canGoBack();
        if (canGoBack) {
            m_webView.goBack();
        }
        return canGoBack;
    }

    public class CytefenWebDocView extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            m_pageFinished = true;
            super.onPageFinished(view, url);
            // Hides the spinner on every finished page, including error pages.
            setShowLoading(false);
            if (m_listener != null) {
                m_listener.onPageFinished();
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Failed CSP report posts are ignored.
            String contentType = request.getRequestHeaders().get("Content-Type");
            // A missing header gives null, which equalsIgnoreCase treats as no match.
            if ("post".equalsIgnoreCase(request.getMethod()) && "application/csp-report".equalsIgnoreCase(contentType)) {
                return;
            }

            Context context = getContext();
            // Without a Context connectivity cannot be checked, so the listener is not told.
            if (context == null) {
                return;
            }

            final ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();

            // Offline errors go only to onNoConnection. Exactly one listener call is made per
            // error.
            if (!(networkInfo != null && networkInfo.isConnected())) {
                if (m_listener != null) {
                    m_listener.onNoConnection(m_pageFinished);
                }

                return;
            }

            if (m_listener != null) {
                m_listener.onReceivedError();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webview, WebResourceRequest request) {
            // Routes the request-based callback into the Uri overload, which WebFormView
            // overrides.
            return shouldOverrideUrlLoading(webview, request.getUrl(), request.isRedirect());
        }

        public boolean shouldOverrideUrlLoading(WebView view, Uri url, boolean isRedirect) {
            // Redirects always load inside the WebView, bypassing the intent and privacy rules
            // below.
            if (isRedirect) {
                return false;
            }

            final String lastSegment = url.getLastPathSegment();

            // If it's reportabuse, just load it
            // If it's the privacy policy, the special listener may have it's own handling
            if (lastSegment != null && UrlUtil.isCytefenUri(url)) {
                if (lastSegment.equalsIgnoreCase("reportabuse")) {
                    return false;
                } else if (lastSegment.equalsIgnoreCase("privacy_m") || lastSegment.equalsIgnoreCase("privacy")) {
                    // true cancels the load. With no listener the privacy link is neither loaded
                    // nor opened elsewhere.
                    return m_listener == null || m_listener.onPrivacyPolicyClicked();
                }
            }

            // Every other link, Cytefen or not, goes to an external app when intents are
            // enabled.
            if (isOpenWithIntent()) {
                Intent intent = new Intent(Intent.ACTION_VIEW, url);

                try {
                    Context context = getContext();
                    context.startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException e) {
                    MetricsReporter.getInstance().reportException(e, "No activity found to handle type.");
                }

                // If no app can handle the link, the listener gets an error and the WebView still
                // does not load it.
                if (m_listener != null) {
                    m_listener.onReceivedError();
                }

                return true;
            }

            // by default
            return false;
        }
    }
}
