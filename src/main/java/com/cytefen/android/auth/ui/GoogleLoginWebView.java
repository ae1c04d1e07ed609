/*
 * Runs the Google sign-in page in the shared web view and pulls the login response out of it
 * through a JavaScript bridge. loadUrl records the host of the requested page. Each later page
 * that finishes on that same host is told to call window.cytefen_interface.sendResponse with the
 * result of its own getResp function. The activity registers the receiving object under that name
 * through addJavascriptInterface. Links to the user agreement are taken out of the web view and
 * opened in a separate document activity, and load errors are logged and passed to an optional
 * listener.
 */
package com.cytefen.android.auth.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cytefen.android.AppController;
import com.cytefen.android.R;
import com.cytefen.android.activity.webdoc.CytefenWebView;
import com.cytefen.android.activity.webdoc.WebDocActivity;
import com.cytefen.android.logger.Logger;
import com.cytefen.android.metrics.MetricsScreen;

/**
 * Subclass of CytefenWebView. Used to inject a client.
 */
public final class GoogleLoginWebView extends CytefenWebView
{
    interface WebViewListener
    {
        void onReceivedError();
    }

    public GoogleLoginWebView(Context context)
    {
        super(context);
    }

    public GoogleLoginWebView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public GoogleLoginWebView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Only loads made through this method replace the stored host; redirects inside the web view
     * do not, so the JavaScript hand-off stays tied to the address asked for here.
     */
    @Override
    public void loadUrl(String url)
    {
        m_originalUri = Uri.parse(url);
        super.loadUrl(url);
    }

    void addJavascriptInterface(GoogleLoginWebViewActivity.JSInterface jsinterface)
    {
        // The name must match the one used in the javascript: URL loaded in onPageFinished.
        m_webView.addJavascriptInterface(jsinterface, "cytefen_interface");
    }

    @Override
    protected void initWebView(final WebView webView)
    {
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Returning true stops the web view from navigating, so the agreement opens in its
                // own screen while the login page stays where it is.
                if (isUserAgreementPDF(url))
                {
                    launchUserAgreementViewer();
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                Logger.v("Google login onPageFinished: %s", url);
                super.onPageFinished(view, url);
                setShowLoading(false);

                Uri newUri = Uri.parse(url);

                // Only request the response through JS while still on the originally loaded host.
                if (newUri.getHost() != null && newUri.getHost().equals(m_originalUri.getHost()))
                {
                    // String.equals is case-sensitive: if the original host is login.example.com,
                    // a page finishing on other.example.com gets no call, and a page with no host
                    // is skipped.
                    view.loadUrl("javascript:window.cytefen_interface.sendResponse(getResp())");
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl)
            {
                super.onReceivedError(view, errorCode, description, failingUrl);

                Logger.e("JS Error on google webview login: code: %d, description: %s, for url: %s",
                        errorCode, description, failingUrl);

                // The listener is optional; without one the error is only logged.
                if (m_listener != null)
                {
                    m_listener.onReceivedError();
                }
            }

            private boolean isUserAgreementPDF(String url)
            {
                // A null url is never overridden.
                if (url == null)
                {
                    return false;
                }

                Uri baseUri = AppController.getInstance().getWebUrl();
                Uri urlUri = Uri.parse(url);
                if (urlUri == null)
                {
                    return true;
                }

                boolean isPathCorrect = false;

                // Scheme and authority must equal those of the app's web URL, ignoring case, and a
                // URL lacking either is rejected; the port is part of the authority, so it must
                // match as well.
                boolean isDomainCorrect =
                        urlUri.getScheme() != null &&
                        urlUri.getAuthority() != null &&
                        urlUri.getScheme().compareToIgnoreCase(baseUri.getScheme()) == 0 &&
                        urlUri.getAuthority().compareToIgnoreCase(baseUri.getAuthority()) == 0;

                if (isDomainCorrect)
                {
                    isPathCorrect = urlUri.getPath() != null &&
                            (
                                    urlUri.getPath().compareToIgnoreCase("/files/useragreement.pdf") == 0 ||
                                            urlUri.getPath().compareToIgnoreCase("/user-agreement") == 0
                            );
                }

                return isPathCorrect;
            }

            private void launchUserAgreementViewer()
            {
                // The viewer opens the address held in resources, not the link that was tapped.
                Uri query = Uri.parse(getResources().getString(R.string.user_agreement_url));
                Intent launchIntent =
                        WebDocActivity.createStartIntent(
                                getContext(),
                                query,
                                getContext().getString(R.string.user_agreement),
                                true,
                                false,
                                MetricsScreen.USER_AGREEMENT, (String) null);
                getContext().startActivity(launchIntent);
            }
        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setSaveFormData(false);
        // Removes every cookie from the app's cookie store, so the page starts with no earlier
        // session; passing null means no callback is made when removal completes.
        CookieManager.getInstance().removeAllCookies(null);
        // Needed for the page's getResp function and for the javascript: URL loaded on each
        // finished page.
        webSettings.setJavaScriptEnabled(true);
    }

    private Uri m_originalUri;
    private WebViewListener m_listener;

    void setWebViewListener(WebViewListener m_listener)
    {
        this.m_listener = m_listener;
    }
}
