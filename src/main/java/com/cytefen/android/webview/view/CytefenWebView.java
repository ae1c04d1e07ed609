/*
 * Hosts a WebView and a centered, indeterminate progress bar inside a RelativeLayout that this
 * FrameLayout wraps. After inflation, the settings provider is injected through the application's
 * component factory. Then init builds the views and calls the subclass hook initWebView before
 * adding the provider's suffix to the user agent. The load and reload calls do nothing while the
 * WebView is absent. Detaching from the window destroys the WebView and clears the field. Loading
 * visibility is kept in m_showLoading, so it can be set before the progress bar exists.
 */
package com.cytefen.android.webview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cytefen.android.webview.di.WebViewComponentFactory;
import com.cytefen.android.webview.providers.WebViewSettingsProvider;

import javax.inject.Inject;

public abstract class CytefenWebView extends FrameLayout {
    public Context context;
    public WebView m_webView;
    public ProgressBar m_progressBar;
    public RelativeLayout m_layout;
    /**
     * Whether the progress bar is currently showing.
     */
    public boolean m_showLoading;

    public CytefenWebView(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public CytefenWebView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public CytefenWebView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Inject
    public WebViewSettingsProvider webViewSettingsProvider;

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // In the layout editor preview, injection and WebView creation are skipped, so the view
        // stays empty.
        if (isInEditMode()) {
            return;
        }

        ((WebViewComponentFactory) context.getApplicationContext()).createWebViewComponent().inject(this);
        // init must run after injection because it reads webViewSettingsProvider; the cast above
        // requires the application context to implement WebViewComponentFactory.
        init();
    }

    public void onPause() {
        // Requires init to have run and the view to still be attached, since m_webView is used
        // without a null check.
        m_webView.onPause();
    }

    public void onResume() {
        m_webView.onResume();
    }

    @Override
    public void onDetachedFromWindow() {
        if (m_webView != null) {
            // The views are removed from their parent before destroy. Clearing the field turns
            // later load calls into no-ops.
            m_layout.removeAllViews();
            m_webView.destroy();
            m_webView = null;
        }

        super.onDetachedFromWindow();
    }

    /**
     * Sets the progress bar visibility and state.
     * @param showLoading Show the progress bar.
     */
    public final void setShowLoading(boolean showLoading) {
        m_showLoading = showLoading;
        // Before init the bar does not exist; init applies the stored m_showLoading when it
        // creates the bar.
        if (m_progressBar != null) {
            m_progressBar.setVisibility(m_showLoading ? VISIBLE : GONE);
        }
    }

    public void loadUrl(String url) {
        if (m_webView != null) {
            m_webView.loadUrl(url);
        }
    }

    public void loadDataWithBaseUrl(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        if (m_webView != null) {
            m_webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        }
    }

    public void reload() {
        if (m_webView != null) {
            m_webView.reload();
        }
    }

    /**
     * Initializes the controls
     */
    public final void init() {
        if (m_webView == null) {
            // The WebView and progress bar are created only when m_webView is absent.
            m_webView = new WebView(getContext());
            m_progressBar = new ProgressBar(getContext());
            m_progressBar.setIndeterminate(true);
            m_progressBar.setVisibility(m_showLoading ? VISIBLE : GONE);

            // The subclass hook runs before the user agent change, for example to install its own
            // WebViewClient.
            initWebView(m_webView);

            String userAgentString = m_webView.getSettings().getUserAgentString();
            // The suffix is appended as is, so any separating space must come from the provider.
            m_webView.getSettings().setUserAgentString(userAgentString + webViewSettingsProvider.getUserAgentSuffix());
        }

        // layout setup
        m_layout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        m_layout.addView(m_webView, layoutParams);

        RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The bar is centered over the full-size WebView and, being added second, is drawn on top
        // of it.
        progressBarParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        m_layout.addView(m_progressBar, progressBarParams);
        addView(m_layout);
    }

    /**
     * Called from init each time a new WebView is created.
     */
    public abstract void initWebView(WebView webView);
}
