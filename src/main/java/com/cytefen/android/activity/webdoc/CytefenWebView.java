/*
 * Hosts a WebView inside a FrameLayout, with an indeterminate progress bar centred over it, and
 * builds both once inflation finishes. Subclasses configure the new WebView through initWebView,
 * and the user agent is extended afterwards. The load and reload methods pass calls to the WebView
 * only while it exists. Detaching from the window destroys the WebView and clears the reference,
 * so those guarded calls do nothing after that. The loading flag is stored, so setShowLoading
 * works whether it is called before or after the progress bar exists.
 */
package com.cytefen.android.activity.webdoc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.cytefen.android.AppController;

public abstract class CytefenWebView extends FrameLayout {
    protected WebView m_webView;

    private RelativeLayout m_layout;
    private ProgressBar    m_progressBar;

    /**
     * Stored so that a setShowLoading call made before init still takes effect when the progress
     * bar is created.
     */
    private boolean        m_showLoading;

    public CytefenWebView(Context context) {
        super(context);
    }

    public CytefenWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CytefenWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In a layout editor preview no WebView is built, so m_webView stays null there.
        if(isInEditMode()) {
            return;
        }

        init();
    }

    public void onPause() {
        m_webView.onPause();
    }

    public void onResume() {
        m_webView.onResume();
    }

    @Override
    public void onDetachedFromWindow() {
        if(m_webView != null) {
            // The WebView is removed from its container before it is destroyed. Nulling the field
            // turns the guarded load and reload methods into no-ops.
            m_layout.removeAllViews();
            m_webView.destroy();
            m_webView = null;
        }
        super.onDetachedFromWindow();
    }

    public final void setShowLoading(boolean showLoading) {
        m_showLoading = showLoading;
        if (m_progressBar != null) {
            m_progressBar.setVisibility(showLoading ? View.VISIBLE : View.GONE);
        }
    }

    public void loadUrl(String url) {
        if(m_webView != null) {
            m_webView.loadUrl(url);
        }
    }

    public void loadDataWithBaseUrl(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        if(m_webView != null) {
            m_webView.loadDataWithBaseURL(baseUrl,data,mimeType,encoding,historyUrl);
        }
    }

    public void reload() {
        if(m_webView != null) {
            m_webView.reload();
        }
    }

    private void init() {
        // The WebView and progress bar are created only while the field is null, but the
        // RelativeLayout below is built and added on every call.
        if(m_webView == null) {
            m_webView = new WebView(getContext());
            m_progressBar = new ProgressBar(getContext());
            m_progressBar.setIndeterminate(true);
            m_progressBar.setVisibility(m_showLoading ? View.VISIBLE : View.GONE);
            // The subclass hook runs before the user agent is changed, so the suffix is appended
            // to whatever string the WebView reports at that point.
            initWebView(m_webView);
            // Append our user agent suffix to the one the WebView gives us.
            String userAgent = m_webView.getSettings().getUserAgentString();
            userAgent += AppController.getInstance().getUserAgentSuffix();
            m_webView.getSettings().setUserAgentString(userAgent);
        }

        m_layout = new RelativeLayout(getContext());
        // The WebView fills the container. The progress bar is added after it and centred, so it
        // is drawn on top of the page.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        m_layout.addView(m_webView, layoutParams);

        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        m_layout.addView(m_progressBar, layoutParams);

        addView(m_layout);
    }

    /**
     * Called once from init with the newly created WebView; implementations attach their
     * WebViewClient here.
     */
    protected abstract void initWebView(WebView webView);
}
