/*
 * Wraps a WebView in a FrameLayout and adds an optional centred progress spinner and a switch that
 * turns scrolling and zoom on or off. The WebView is created in init as a subclass whose scrolling
 * calls do nothing while m_scrollEnabled is false, and the same flag drives the zoom and scrollbar
 * settings in configureScrollbar. Methods such as loadHtmlData, onPause and onResume check
 * m_webView for null, so they do nothing after onDestroy nulls it.
 */
package com.cytefen.android.dashboards.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.cytefen.android.dashboards.DashboardActivityProvider;
import com.cytefen.android.logger.Logger;

import java.util.Locale;

/**
 * A customized webview control with additional functionality such as:
 * - disabling scroll
 * - showing a loading progress indicator
 */
public final class EmbeddedWebView extends FrameLayout {

    @Nullable
    public WebView m_webView;
    /**
     * Starts true and is only ever set to false, by computeScroll when the content's scroll range
     * exceeds the view's size; nothing in this class sets it back.
     */
    public boolean m_doesContentFit = true;
    /**
     * Read by the WebView subclass on every scroll call, so a change takes effect on the next
     * scroll.
     */
    public boolean m_scrollEnabled;
    public boolean m_showLoading;
    public boolean m_progressBarEnabled;
    /**
     * Still the default 0 while the constructor runs init, which equals Color.TRANSPARENT, so no
     * background is applied until setWebViewBackgroundColor is called.
     */
    public int m_webViewBackgroundColor;
    @Nullable
    public ProgressBar m_progressBar;
    /**
     * Kept so resetChromeWebClient can tell the previous client to leave full screen before that
     * client is replaced or the view is destroyed.
     */
    @Nullable
    public WebChromeClient m_webChromeClient;

    public EmbeddedWebView(Context context) {
        super(context);

        init();
    }

    public EmbeddedWebView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public EmbeddedWebView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    public void loadHtmlData(String baseUrl, String htmlData) {
        if (m_webView != null) {
            // The HTML is loaded as UTF-8, with baseUrl used to resolve relative references, and
            // no history URL is given.
            m_webView.loadDataWithBaseURL(baseUrl, htmlData, "text/html", "utf-8", null);
        }
    }

    public void setZoomScale(float scale) {
        if (m_webView != null) {
            // scale the web content through the page's changeZoomScale function
            final String jsCode = String.format(Locale.US, "changeZoomScale('%.2f');", scale);
            m_webView.evaluateJavascript(jsCode, null);
        }
    }

    public void clear() {
        if (m_webView != null) {
            // Loading about:blank empties the page but keeps the WebView usable, unlike onDestroy.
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
            // remove the current custom client first
            resetChromeWebClient();

            // set the new custom client
            m_webChromeClient = client;
            m_webView.setWebChromeClient(m_webChromeClient);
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

    @Override
    public void onDetachedFromWindow() {
        Logger.d("EmbeddedWebView.onDetachedFromWindow %s", this);

        super.onDetachedFromWindow();
    }

    public void onRecycled() {
        if (m_webView != null) {
            // Recycling clears the WebView cache, disk files included, but keeps the WebView alive
            // for reuse.
            m_webView.clearCache(true);
        }
    }

    public void onDestroy() {
        Logger.d("EmbeddedWebView.onDestroy %s", this);

        if (m_webView != null) {
            // The chrome client is reset before destroy so it can leave full screen. Nulling
            // m_webView afterwards makes the later null-checked calls do nothing.
            resetChromeWebClient();

            m_webView.clearCache(true);
            m_webView.destroy();
            m_webView = null;
        }
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        m_scrollEnabled = scrollEnabled;
        if (m_webView != null) {
            // configureScrollbar uses m_webView without a null check, so it is only called here
            // once the WebView exists.
            configureScrollbar();
        }
    }

    public void setContextMenuEnabled(boolean enabled) {
        if (m_webView != null) {
            m_webView.setLongClickable(enabled);
            m_webView.setHapticFeedbackEnabled(enabled);

            if (!enabled) {
                // A listener that returns true consumes every long press, so the WebView's default
                // long-press handling does not run.
                m_webView.setOnLongClickListener(v -> true);
            } else {
                m_webView.setOnLongClickListener(null);
            }
        }
    }

    public void setShowLoading(boolean showLoading) {
        m_showLoading = showLoading;
        // The flag is stored even when no spinner exists yet, so setProgressBarEnabled can later
        // show or hide the spinner to match it.
        if (m_progressBar != null && m_progressBarEnabled) {
            m_progressBar.setVisibility(m_showLoading ? View.VISIBLE : View.GONE);
        }
    }

    public void setProgressBarEnabled(boolean enabled) {
        m_progressBarEnabled = enabled;
        // The spinner is created only once and centred, and because it is added after the WebView
        // it draws on top. Disabling it later only hides it and leaves it in the layout.
        if (enabled && m_progressBar == null) {
            m_progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
            m_progressBar.setIndeterminate(true);
            m_progressBar.setVisibility(m_showLoading ? View.VISIBLE : View.GONE);

            LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            addView(m_progressBar, layoutParams);
        } else if (m_progressBar != null) {
            m_progressBar.setVisibility(enabled && m_showLoading ? View.VISIBLE : View.GONE);
        }
    }

    public void setWebViewBackgroundColor(int color) {
        m_webViewBackgroundColor = color;
        if (m_webView != null) {
            m_webView.setBackgroundColor(m_webViewBackgroundColor);
        }
    }

    public final void configureScrollbar() {
        WebSettings settings = m_webView.getSettings();
        // With scrolling off, a wide viewport is used and zoom is disabled. With scrolling on,
        // pinch zoom works through the built-in controls while the on-screen zoom buttons stay
        // hidden.
        settings.setUseWideViewPort(!m_scrollEnabled);
        settings.setSupportZoom(m_scrollEnabled);
        settings.setBuiltInZoomControls(m_scrollEnabled);
        settings.setDisplayZoomControls(false);

        m_webView.setVerticalScrollBarEnabled(m_scrollEnabled);
        m_webView.setHorizontalScrollBarEnabled(m_scrollEnabled);
    }

    public final void resetChromeWebClient() {
        // inform current chrome client to stop any active full screen mode
        if (m_webChromeClient != null) {
            m_webChromeClient.onHideCustomView();
        }

        m_webChromeClient = null;
    }

    public final void init() {
        if (m_webView == null) {
            m_webView = new WebView(getContext()) {
                @Override
                public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
                    // While scrolling is disabled, over-scroll returns false and programmatic
                    // scrollTo calls are dropped.
                    return m_scrollEnabled && super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
                }

                @Override
                public void scrollTo(int x, int y) {
                    if (m_scrollEnabled) {
                        super.scrollTo(x, y);
                    }
                }

                @Override
                public void computeScroll() {
                    if (m_scrollEnabled) {
                        super.computeScroll();
                    }

                    // The fit check runs even when scrolling is disabled: content 1200 pixels wide
                    // in a view 1000 pixels wide marks the content as not fitting.
                    if ((computeHorizontalScrollRange() > getWidth()) ||
                            (computeVerticalScrollRange() > getHeight())) {
                        m_doesContentFit = false;
                    }
                }
            };

            if (m_webViewBackgroundColor != Color.TRANSPARENT) {
                m_webView.setBackgroundColor(m_webViewBackgroundColor);
            }

            final WebSettings webSettings = m_webView.getSettings();
            // javascript usage must be enabled in order to resize the widget on mobile devices
            webSettings.setJavaScriptEnabled(true);

            // Scripts may not open new windows on their own.
            webSettings.setJavaScriptCanOpenWindowsAutomatically(false);

            String originalUserAgentSuffix = webSettings.getUserAgentString();
            // The hosting context must implement DashboardActivityProvider.Factory. The provider's
            // suffix is appended directly to the WebView's default user agent, so any separator
            // must come from the suffix itself.
            String userAgentSuffix = ((DashboardActivityProvider.Factory) getContext()).createDashboardProvider().getUserAgentSuffix();
            webSettings.setUserAgentString(originalUserAgentSuffix + userAgentSuffix);

            configureScrollbar();
        }

        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The WebView fills the whole frame.
        addView(m_webView, layoutParams);
    }
}
