/*
 * Extends the document view for web forms. Each loadUrl works out whether the URL is a form, using
 * UrlUtil's form key. That form state decides link handling: a login redirect is handed to the
 * listener, and links within the same form load in place. When openWithIntent is set, other
 * non-special links go to an external activity and the listener is asked to finish.
 * enableFileUpload sends file choosers on form pages to the listener. The pending callback is then
 * completed by handleFileUpload. Two back-press helpers leave the report-abuse page or an error
 * page.
 */
package com.cytefen.android.activity.webdoc;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.cytefen.android.AppController;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.UrlUtil;

public final class WebFormView extends WebDocView {
    private boolean                 m_isForm;
    private String                  m_formKey;
    private boolean                 m_isDisplayingError;
    /**
     * Separate from WebDocView's own listener and set through setWebFormViewListener. It receives
     * form exits, login redirects and file selection.
     */
    private WebFormViewListener     m_listener;
    /**
     * The callback waiting for a file choice, held until handleFileUpload answers it.
     */
    private ValueCallback<Uri[]>    m_filePathCallback;

    public WebFormView(Context context) {
        super(context);
    }

    public WebFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebFormView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initWebView(WebView webView) {
        webView.setWebViewClient(new CytefenWebFormDocView());
    }

    @Override
    void initSettings(boolean supportZoom, boolean openWithIntent, Integer initialScale) {
        super.initSettings(supportZoom, openWithIntent, initialScale);
        WebSettings settings = m_webView.getSettings();
        // DOM storage is switched on here whatever the caller chose earlier; a later
        // setDomStorageEnabled call can still change it.
        settings.setSaveFormData(false);
        settings.setDomStorageEnabled(true);
    }

    @Override
    public void loadUrl(String url) {
        // The form state is recomputed only on loadUrl, not on in-page navigation. A
        // non-Cytefen or opaque URI such as "mailto:x" clears it.
        Uri uri = getCytefenUri(url);
        if (uri != null && uri.isHierarchical()) {
            m_formKey = UrlUtil.getFormKey(uri);
            // An empty or null key means the page is not treated as a form.
            m_isForm = !TextUtils.isEmpty(m_formKey);
        } else {
            m_isForm = false;
            m_formKey = null;
        }
        super.loadUrl(url);
    }

    void enableFileUpload() {
        m_webView.setWebChromeClient(new WebChromeClient() {
            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                String url = webView.getUrl();
                // The app's picker is used only for forms on Cytefen hosts. With no listener,
                // true is still returned and the callback stays pending until handleFileUpload.
                if (getCytefenUri(url) != null && m_isForm) {
                    m_filePathCallback = filePathCallback;
                    if (m_listener != null) {
                        // The picker intent comes from the WebView's own chooser parameters, so it
                        // follows the accept types the page asked for.
                        m_listener.startSelectFile(fileChooserParams.createIntent());
                    }
                    return true;
                }
                // Outside forms on the app's hosts, WebChromeClient's default handling is used.
                return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            }
        });
    }

    void handleFileUpload(Uri fileUri) {
        if (m_filePathCallback != null) {
            // A null file answers the callback with null, which tells the WebView the choice was
            // cancelled. The callback is cleared so it is answered at most once, and a later call
            // does nothing.
            Uri[] uris = fileUri == null ? null : new Uri[] { fileUri };
            m_filePathCallback.onReceiveValue(uris);
        }
        m_filePathCallback = null;
    }

    void setWebFormViewListener(WebFormViewListener listener) {
        m_listener = listener;
    }

    void setDisplayingError() {
        m_isDisplayingError = true;
    }

    /**
     * Goes back only while the report-abuse page on a Cytefen host is showing. The result tells
     * the caller whether the back press was used.
     */
    boolean goBackFromReportAbuseForm() {
        Uri uri = getCytefenUri(m_webView.getUrl());
        if(uri == null) {
            return false;
        }
        String lastPathSegment = uri.getLastPathSegment();
        boolean isReportAbuse = "reportabuse".equalsIgnoreCase(lastPathSegment);
        if(isReportAbuse) {
            m_webView.goBack();
        }
        return isReportAbuse;
    }

    /**
     * m_isDisplayingError is used up once: the first back press after setDisplayingError goes back
     * and clears it, and the next press returns false.
     */
    boolean goBackFromError() {
        if(m_isDisplayingError) {
            m_isDisplayingError = false;
            m_webView.goBack();
            return true;
        }
        return false;
    }

    private Uri getCytefenUri(String url) {
        if(TextUtils.isEmpty(url)) {
            return null;
        }
        // Any host ending in ".cytefen.com" matches, whatever the scheme, so "http" and "https"
        // are both accepted.
        Uri uri = Uri.parse(url);
        if(uri == null) {
            return null;
        }
        String host = uri.getHost();
        if(host == null) {
            return null;
        }

        // Only subdomains match: "app.cytefen.com" passes, while a bare "cytefen.com" fails
        // because it lacks the leading dot.
        if(host.toLowerCase().endsWith(".cytefen.com")) {
            return uri;
        } else {
            return null;
        }
    }

    private final class CytefenWebFormDocView extends CytefenWebDocView {
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, Uri uri, boolean isRedirect) {
            // Unlike the parent, redirects are not let through first: they also pass the login and
            // form checks, and meet the parent's redirect rule only in the fallback branch.
            boolean result = false;
            String lastPathSegment = uri.getLastPathSegment();
            String host = uri.getHost();

            boolean isSpecialPage = false;
            // This uses the same subdomain suffix test as getCytefenUri, so a bare domain never
            // counts as special here.
            if(lastPathSegment != null && host != null && host.toLowerCase().endsWith(".cytefen.com")) {
                // For example, a link whose last segment is "home" with the query "lgt=wf" calls
                // onLoginRedirect. It returns true whether or not a listener is set, so the
                // WebView never loads it.
                if ((lastPathSegment.equalsIgnoreCase("m") || lastPathSegment.equalsIgnoreCase("home"))
                        && "wf".equalsIgnoreCase(uri.getQueryParameter("lgt"))) {
                    if (m_listener != null) {
                        m_listener.onLoginRedirect();
                    }
                    return true;
                } else if(m_isForm) {
                    // If another form matches the same formKey continue loading.
                    String formKey = UrlUtil.getFormKey(uri);
                    // While m_isForm is true, m_formKey is non-empty, so a link with no form key
                    // never matches and falls through.
                    if(TextUtils.equals(formKey, m_formKey)) {
                        return false;
                    }
                }

                // Privacy and report-abuse pages skip the external-intent exit below and are
                // handled by the parent's rules.
                if (lastPathSegment.equalsIgnoreCase("privacy_m") || lastPathSegment.equalsIgnoreCase("privacy")) {
                    isSpecialPage = true;
                } else if(lastPathSegment.equalsIgnoreCase("reportabuse")){
                    isSpecialPage = true;
                }
            }

            // Leaving the form sends the link to an external activity and finishes the document,
            // even when no activity could be found.
            if (!isSpecialPage && m_isForm && isOpenWithIntent()) {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    Context context = getContext();
                    Assume.notNull(context);
                    context.startActivity(intent);
                    result = true;
                    if(m_listener != null) {
                        m_listener.finishWebDoc();
                    }
                } catch (ActivityNotFoundException e) {
                    AppController.getInstance().getMetricsReporter().reportException(e, false, "No activity found to handle type.");
                    result = true;
                    if(m_listener != null) {
                        m_listener.finishWebDoc();
                    }
                }
            } else {
                // The parent's rules cover non-form pages, special pages and the case where
                // openWithIntent is off; that parent code uses WebDocView's own listener, not this
                // one.
                result = super.shouldOverrideUrlLoading(view, uri, isRedirect);
            }
            return result;
        }
    }

    interface WebFormViewListener {
        void finishWebDoc();
        void onLoginRedirect();

        void startSelectFile(Intent intent);
    }
}
