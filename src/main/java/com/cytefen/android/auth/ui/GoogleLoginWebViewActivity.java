package com.cytefen.android.auth.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.cytefen.android.AppController;
import com.cytefen.android.R;
import com.cytefen.android.metrics.MetricsScreen;
import com.cytefen.android.framework.network.CallException;
import com.cytefen.android.model.util.ErrorParser;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.JsonUtil;
import com.cytefen.smsheet.JsonParser;
import com.cytefen.smsheet.MultiClose;
import com.cytefen.smsheet.StructuredObject;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Loads a Google login page inside a web view and returns the access token or the error from its JSON response
 * to the caller.
 */
public final class GoogleLoginWebViewActivity extends Activity
{
    /**
     * Receives the login response from the web page.
     */
    static final class JSInterface
    {
        private final Activity m_activity;

        JSInterface(Activity activity)
        {
            m_activity = activity;
        }

        @JavascriptInterface
        public void sendResponse(String json)
        {
            // A page with no response yields null or the text "undefined"; returning leaves the
            // page open so a later page load can send one.
            if (json == null || json.equals("undefined"))
            {
                // No response available; leave the activity open.
                return;
            }
            Intent output = new Intent();
            int resultCode = RESULT_OK;
            try (MultiClose close = new MultiClose())
            {
                JsonParser parser = close.add(new JsonParser());
                parser.consume(json);
                StructuredObject parsed = close.add(parser.finish());
                // This is a plain text search, so "accessToken" anywhere in the JSON, even nested,
                // takes the token branch.
                if (json.contains("\"accessToken\""))
                {
                    // Callers read the result from the "token" or "exception" extra.
                    output.putExtra("token", processToken(parsed));
                }
                else
                {
                    output.putExtra("exception", processError(parsed));
                    resultCode = RESULT_CANCELED;
                }
            }
            catch (IOException error)
            {
                AppController.getInstance().getMetricsReporter().reportException(
                        error, false, "An error occured while deserializing response");
                // A parse failure cancels with neither extra set.
                resultCode =  RESULT_CANCELED;
            }
            m_activity.setResult(resultCode, output);
            m_activity.finish();
        }

        private String processToken(StructuredObject content) throws IOException
        {
            long rootToken = content.getRootValueToken();
            long valueToken = content.getMapFieldValueToken(rootToken, "accessToken");
            return JsonUtil.parseStringValue("accessToken", content, valueToken);
        }

        private CallException processError(StructuredObject content) throws IOException
        {
            // Errors are always parsed as HTTP 500, whatever the page reported.
            return ErrorParser.parseCallException(
                    HttpURLConnection.HTTP_INTERNAL_ERROR, content, content.getRootValueToken());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_google_login);

        m_webView = findViewById(R.id.webview_fragment);
        // Registered before loadUrl so the first page can already call it.
        m_webView.addJavascriptInterface(new JSInterface(GoogleLoginWebViewActivity.this));
        m_webView.setWebViewListener(() ->
        {
            Toast.makeText(GoogleLoginWebViewActivity.this, getString(R.string.check_internet), Toast.LENGTH_LONG)
                .show();
            // No result is set, so the caller gets the default RESULT_CANCELED.
            finish();
        });

        // The caller must supply "key_redirect_url".
        Uri redirectUrl = Uri.parse(getIntent().getStringExtra("key_redirect_url"));
        Assume.notNull(redirectUrl);
        m_webView.loadUrl(redirectUrl.toString());
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (m_webView != null)
        {
            m_webView.onPause();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MetricsScreen.GOOGLE_LOGIN.report();

        if (m_webView != null)
        {
            m_webView.onResume();
        }
    }

    private GoogleLoginWebView m_webView;
}
