package com.cytefen.android.webview.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cytefen.android.metrics.MetricsReporter;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.UrlUtil;

/**
 * Class for displaying web forms in a web view.
 */
public final class WebFormView extends WebDocView {

    /**
     * Independent of WebDocView.WebViewListener. A host may set both.
     */
    public interface WebFormViewListener {
        /**
         * A login redirection is requested.
         */
        void onLoginRedirect();

        /**
         * The web doc is done, finish any activities.
         */
        void finishWebDoc();

        /**
         * Request result from starting this intent.
         * @param intent Intent requesting the result.
         */
        void startSelectFile(Intent intent);
    }

    /**
     * Whether the loaded url is a Cytefen form.
     */
    public boolean m_isForm;
    public String m_formKey;
    public boolean m_isDisplayingError;
    /**
     * This field is distinct from the inherited WebViewListener field. Calls made in this class
     * reach this listener, while calls in WebDocView reach the other.
     */
    public WebFormViewListener m_listener;
    /**
     * Kept from onShowFileChooser until handleFileUpload answers it.
     */
    public ValueCallback<Uri[]> m_filePathCallback;

    public WebFormView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initWebView(WebView webView) {
        webView.setWebViewClient(new CytefenWebFormDocView());
    }

    @Override
    public void initSettings(boolean useZoom, boolean openWithIntent, @Nullable Integer initialScale) {
        super.initSettings(useZoom, openWithIntent, initialScale);
        WebSettings webSettings = m_webView.getSettings();

        // Disable saving form data.
        webSettings.setSaveFormData(false);
        // Always on for forms. A later setDomStorageEnabled(false) turns it off again.
        webSettings.setDomStorageEnabled(true);
    }

    @Override
    public void loadUrl(String url) {
        // Form state is set before loading, so link checks for the new page compare against the
        // new form key.
        Uri uri = getCytefenUri(url);
        if (uri == null || !uri.isHierarchical()) {
            m_isForm = false;
            m_formKey = null;
        } else {
            // A null or empty form key means the page is not a form.
            m_isForm = !TextUtils.isEmpty(m_formKey = UrlUtil.getFormKey(uri));

        }
        super.loadUrl(url);
    }

    /**
     * Enable the native file picking dialog for web page file upload links.
     */
    public void enableFileUpload() {
        m_webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                String url = mWebView.getUrl();
                Uri uri = getCytefenUri(url);
                if (uri == null || !m_isForm) {
                    // Default file picking
                    return super.onShowFileChooser(mWebView, filePathCallback, fileChooserParams);
                }

                if (m_listener == null) {
                    return super.onShowFileChooser(mWebView, filePathCallback, fileChooserParams);
                }

                // WebView waits for onReceiveValue after this returns true.
                m_filePathCallback = filePathCallback;

                m_listener.startSelectFile(fileChooserParams.createIntent());

                return true;
            }
        });
    }

    /**
     * Load a file Uri from an intent request.
     * @param uri Uri of the selected file.
     */
    public void handleFileUpload(Uri uri) {
        if (m_filePathCallback != null) {
            // A null uri delivers null, which WebView treats as a cancelled pick. The callback is
            // cleared, so repeated calls deliver nothing.
            m_filePathCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
        }

        m_filePathCallback = null;
    }

    /**
     * Sets the listener for web form view events.
     * @param listener The WebFormListener.
     */
    public void setWebFormViewListener(@Nullable WebFormViewListener listener) {
        m_listener = listener;
    }

    /**
     * Sets the web view in an error state.
     */
    public void setDisplayingError() {
        m_isDisplayingError = true;
    }

    /**
     * Attempt to navigate backward from the "report abuse" form.
     *
     * @return Whether or not backward navigation was performed.
     */
    public boolean goBackFromReportAbuseForm() {
        Uri uri = getCytefenUri(m_webView.getUrl());
        if (uri == null) {
            return false;
        }

        // Only the last path segment is checked, ignoring case.
        boolean isReportAbuse = "reportabuse".equalsIgnoreCase(uri.getLastPathSegment());
        if (isReportAbuse) {
            m_webView.goBack();
        }

        return isReportAbuse;
    }

    /**
     * Navigates backward when there was an error.
     *
     * @return Whether or not backward navigation was performed.
     */
    public boolean goBackFromError() {
        if (m_isDisplayingError) {
            // Cleared before going back, so the next back press is handled normally.
            m_isDisplayingError = false;
            m_webView.goBack();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns a cytefen Uri if it is cytefen otherwise null
     * @param url The url in question.
     * @return The cytefen Uri or null if not cytefen.
     */
    public final Uri getCytefenUri(String url) {
        // Null or empty input returns null without parsing.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        if (uri == null) {
            return null;
        }

        String host = uri.getHost();
        // URLs without a host, relative or opaque, are rejected before the Cytefen check.
        if (host == null) {
            return null;
        }

        if (UrlUtil.isCytefenUri(uri)) {
            return uri;
        }

        return null;
    }

    public final class CytefenWebFormDocView extends CytefenWebDocView {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, Uri url, boolean isRedirect) {
            String path = url.getLastPathSegment();
            url.getHost();

            // If a login redirection is requested, notify the listener and stop loading.
            // If it's reportabuse or the privacy policy, the default handling applies.
            if (path != null && UrlUtil.isCytefenUri(url)) {
                // The redirect check lives only in the base class. Login redirects and same-form
                // links are therefore decided here even when isRedirect is true. A login redirect
                // is cancelled even when no listener is set.
                if ((path.equalsIgnoreCase("m") || path.equalsIgnoreCase("home"))
                        && "wf".equalsIgnoreCase(url.getQueryParameter("lgt"))) {
                    if (m_listener != null) {
                        m_listener.onLoginRedirect();
                    }

                    return true;
                } else if (m_isForm && TextUtils.equals(UrlUtil.getFormKey(url), m_formKey)) {
                    // Urls of the same form load in the page
                    return false;
                } else if (path.equalsIgnoreCase("privacy_m") || path.equalsIgnoreCase("privacy")
                        || path.equalsIgnoreCase("reportabuse")) {
                    // The base class loads reportabuse and routes the privacy pages to the
                    // WebViewListener.
                    return super.shouldOverrideUrlLoading(view, url, isRedirect);
                }
            }

            // Runs for redirects too. Unlike the base class, it finishes the web doc whether or
            // not an app opens the link, and never calls onReceivedError.
            if (m_isForm && isOpenWithIntent()) {
                Intent intent = new Intent(Intent.ACTION_VIEW, url);

                try {
                    Context context = Assume.notNull(getContext());
                    context.startActivity(intent);

                    if (m_listener != null) {
                        m_listener.finishWebDoc();
                    }

                    return true;
                } catch (ActivityNotFoundException e) {
                    MetricsReporter.getInstance().reportException(e, "No activity found to handle type.");
                    if (m_listener != null) {
                        m_listener.finishWebDoc();
                    }

                    return true;
                }
            }

            // Non-form pages, and forms without intents, fall back to WebDocView's rules.
            return super.shouldOverrideUrlLoading(view, url, isRedirect);
        }
    }
}
