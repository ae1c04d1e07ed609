/*
 * Wraps a WebView inside a FrameLayout, adds an optional progress spinner, and forwards loading,
 * zoom, lifecycle and client calls to the WebView. Every public operation checks the WebView for
 * null first, so after onDestroy nulls it they all do nothing. The m_scrollEnabled flag is read
 * both by the WebView subclass created in init, which blocks scrolling when it is off, and by
 * configureScrollbar, which sets zoom and scrollbar options to match. The progress bar is created
 * lazily and shows only when both m_progressBarEnabled and m_showLoading are true.
 */
package com.cytefen.android.activity.dashboard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.cytefen.android.AppController;
import com.cytefen.android.logger.Logger;

import java.util.Locale;

/**
 * A FrameLayout hosting a WebView with an optional loading progress bar.
 */
public final class EmbeddedWebView extends FrameLayout {
    private boolean m_doesContentFit;
    private ProgressBar m_progressBar;
    private boolean m_scrollEnabled;
    private boolean m_showLoading;

    private boolean m_progressBarEnabled;
    private WebView m_webView;
    private WebChromeClient m_webChromeClient;
    private int m_webViewBackgroundColor;

    public EmbeddedWebView(Context context) {
        super(context);
        init();
    }

    public EmbeddedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EmbeddedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The base URL lets relative links in the HTML resolve; no history URL is given.
     */
    public void loadHtmlData(String baseUrl, String data) {
        if (m_webView != null) {
            m_webView.loadDataWithBaseURL(baseUrl, data, "text/html", "utf-8", null);
        }
    }

    public void setZoomScale(float zoomScale) {
        if (m_webView != null) {
            // Locale.US keeps the decimal point a dot on every device, so 1.5 becomes
            // changeZoomScale('1.50'); and the call depends on the loaded page defining that
            // function.
            String script = String.format(Locale.US, "changeZoomScale('%.2f');", zoomScale);
            m_webView.evaluateJavascript(script, null);
        }
    }

    public void clear() {
        if (m_webView != null) {
            // Loading about:blank replaces the current page with an empty one and leaves the view
            // usable.
            m_webView.loadUrl("about:blank");
        }
    }

    public void setWebViewClient(WebViewClient client) {
        if (m_webView != null) {
            m_webView.setWebViewClient(client);
        }
    }

    public void setWebChromeClient(WebChromeClient client) {
        if (m_webView != null) {
            // Any full-screen custom view shown by the previous chrome client is hidden before the
            // new client replaces it.
            resetChromeWebClient();
            m_webView.setWebChromeClient(m_webChromeClient = client);
        }
    }

    public void onPause() {
        if (m_webView != null) {
            m_webView.onPause();
        }
    }

    public void onResume() {
        if (m_webView != null) {
            m_webView.onResume();
        }
    }

    @Override public void onDetachedFromWindow() {
        Logger.d("EmbeddedWebView.onDetachedFromWindow %s", this);
        super.onDetachedFromWindow();
    }

    public void onRecycled() {
        if (m_webView != null) {
            // clearCache(true) clears disk files as well as the in-memory cache, so a recycled
            // view does not keep the previous content's resources.
            m_webView.clearCache(true);
        }
    }

    public void onDestroy() {
        Logger.d("EmbeddedWebView.onDestroy %s", this);
        if (m_webView != null) {
            // The order here matters: the custom view is dismissed and the cache cleared while the
            // WebView still exists, then it is destroyed and nulled. init is not run again, so
            // this instance cannot show web content afterwards.
            resetChromeWebClient();
            m_webView.clearCache(true);
            m_webView.destroy();
            m_webView = null;
        }
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        m_scrollEnabled = scrollEnabled;
        if (m_webView != null) {
            // configureScrollbar dereferences the WebView, so it runs only while one exists; the
            // flag itself is always stored.
            configureScrollbar();
        }
    }

    public void setContextMenuEnabled(boolean enabled) {
        if (m_webView != null) {
            m_webView.setLongClickable(enabled);
            m_webView.setHapticFeedbackEnabled(enabled);

            if (!enabled) {
                // A listener that returns true consumes the long press, so the WebView starts no
                // text selection or context menu.
                m_webView.setOnLongClickListener(v -> true);
            } else {
                m_webView.setOnLongClickListener(null);
            }
        }
    }

    public void setShowLoading(boolean showLoading) {
        m_showLoading = showLoading;
        // When the bar is missing or disabled, only the flag is stored; setProgressBarEnabled
        // applies it later.
        if (m_progressBar != null && m_progressBarEnabled) {
            m_progressBar.setVisibility(showLoading ? View.VISIBLE : View.GONE);
        }
    }

    public void setProgressBarEnabled(boolean progressBarEnabled) {
        m_progressBarEnabled = progressBarEnabled;
        // The bar is built the first time it is enabled and then kept; disabling it afterward only
        // hides it.
        if (progressBarEnabled && m_progressBar == null) {
            m_progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
            m_progressBar.setIndeterminate(true);
            m_progressBar.setVisibility(m_showLoading ? View.VISIBLE : View.GONE);

            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            addView(m_progressBar, layoutParams);
        } else if (m_progressBar != null) {
            m_progressBar.setVisibility(progressBarEnabled && m_showLoading ? View.VISIBLE : View.GONE);
        }
    }

    public void setWebViewBackgroundColor(int color) {
        m_webViewBackgroundColor = color;
        if (m_webView != null) {
            m_webView.setBackgroundColor(color);
        }
    }

    private void configureScrollbar() {
        WebSettings settings = m_webView.getSettings();
        // With scrolling off, the page is laid out to a wide viewport and zooming and scrollbars
        // are disabled; with scrolling on, the reverse holds. The on-screen zoom buttons stay
        // hidden in both cases.
        settings.setUseWideViewPort(!m_scrollEnabled);
        settings.setSupportZoom(m_scrollEnabled);
        settings.setBuiltInZoomControls(m_scrollEnabled);
        settings.setDisplayZoomControls(false);
        m_webView.setVerticalScrollBarEnabled(m_scrollEnabled);
        m_webView.setHorizontalScrollBarEnabled(m_scrollEnabled);
    }

    private void resetChromeWebClient() {
        if (m_webChromeClient != null) {
            m_webChromeClient.onHideCustomView();
        }
        m_webChromeClient = null;
    }

    private void init() {
        if (m_webView == null) {
            // The subclass checks m_scrollEnabled on every call, so turning scrolling off ignores
            // scrollTo, rejects overscroll and skips the scroller update in computeScroll.
            m_webView = new WebView(getContext()) {
                @Override public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
                    return m_scrollEnabled && super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
                }

                @Override public void scrollTo(int x, int y) {
                    if (m_scrollEnabled) {
                        super.scrollTo(x, y);
                    }
                }

                @Override public void computeScroll() {
                    if (m_scrollEnabled) {
                        super.computeScroll();
                    }

                    if (computeHorizontalScrollRange() > getWidth() || computeVerticalScrollRange() > getHeight()) {
                        // the content no longer fits in the view
                        m_doesContentFit = false;
                    }
                }
            };

            if (m_webViewBackgroundColor != 0) {
                m_webView.setBackgroundColor(m_webViewBackgroundColor);
            }

            WebSettings settings = m_webView.getSettings();
            // JavaScript must be on for setZoomScale's evaluateJavascript call to run, while pages
            // still cannot open new windows on their own.
            settings.setJavaScriptEnabled(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(false);
            // The app's suffix is appended to the platform's default user agent rather than
            // replacing it.
            settings.setUserAgentString(settings.getUserAgentString() + AppController.getInstance().getUserAgentSuffix());

            configureScrollbar();
        }

        // The WebView fills the frame; a progress bar added later sits above it and is centered.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(m_webView, layoutParams);
    }
}
