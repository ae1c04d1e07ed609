/*
 * Shows a web page or a string of HTML inside a WebDocView under an optional toolbar. The static
 * builders and configureStartIntent store the URL or HTML, title, zoom, link handling, initial
 * scale, metrics screen and content description as intent extras under fixed string keys, and
 * onCreate reads the same keys back, so both sides must stay in step. onCreate sets up the layout,
 * toolbar and view settings, then finishInit loads the content. WebListener reports load failures
 * with a toast and can close the screen when it was opened through showYoutubeVideo.
 */
package com.cytefen.android.activity.webdoc;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.cytefen.android.AppController;
import com.cytefen.android.framework.activity.CytefenActivityBase;
import com.cytefen.android.metrics.MetricsScreen;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.StringUtil;
import com.cytefen.android.webview.view.WebDocView;

import java.util.Locale;

public class WebDocActivity extends CytefenActivityBase {
    /**
     * Replaced in onCreate only when the intent carries a metrics_screen extra;
     * reportMetricsScreen reports whichever value it holds.
     */
    public MetricsScreen m_metricsScreen = MetricsScreen.WEB_UNSPECIFIED;
    public WebDocView m_webView;
    /**
     * True only when the intent has youtube_behavior set, which among these builders only
     * showYoutubeVideo does.
     */
    public boolean m_youtubeBehavior;

    public class WebListener implements WebDocView.WebViewListener {
        /**
         * onCreate attaches one listener per activity, so this flag limits the no-connection toast
         * to once per activity even if the view reports the loss repeatedly.
         */
        public boolean m_noConnectionErrorShown = false;

        @Override
        public boolean onPrivacyPolicyClicked() {
            return false;
        }

        @Override
        public void onReceivedError() {
            Toast.makeText(WebDocActivity.this, WebDocActivity.this.getString(com.cytefen.android.R.string.error_generic_server_message), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onNoConnection(boolean hasPageFinished) {
            // Reuses the generic server error toast for a lost connection; the flag is set after
            // the check, so later calls stay silent.
            if (!this.m_noConnectionErrorShown) {
                onReceivedError();
            }
            this.m_noConnectionErrorShown = true;
            // Closes the screen only if the page never finished loading; a finished page stays up
            // with just the toast.
            if (WebDocActivity.this.m_youtubeBehavior && !hasPageFinished) {
                WebDocActivity.this.finish();
            }
        }
    }

    /**
     * Unlike the other overloads, the caller picks the activity class here; no initial scale or
     * content description is stored.
     */
    public static Intent createStartIntent(Context context, Uri uri, String title, boolean zoomEnabled, boolean openLinksWithIntent, MetricsScreen metricsScreen, Class activityClass) {
        Intent intent = new Intent(context, activityClass);
        intent.setData(uri);
        configureStartIntent(intent, title, zoomEnabled, openLinksWithIntent, null, metricsScreen, null);
        return intent;
    }

    public static Intent createStartIntent(Context context, Uri uri, String title, boolean zoomEnabled, boolean openLinksWithIntent, int initialScaleInPercent, MetricsScreen metricsScreen) {
        Intent intent = new Intent(context, WebDocActivity.class);
        intent.setData(uri);
        configureStartIntent(intent, title, zoomEnabled, openLinksWithIntent, Integer.valueOf(initialScaleInPercent), metricsScreen, null);
        return intent;
    }

    public static Intent createStartIntent(Context context, Uri uri, String title, boolean zoomEnabled, boolean openLinksWithIntent, MetricsScreen metricsScreen, String contentDescription) {
        Intent intent = new Intent(context, WebDocActivity.class);
        intent.setData(uri);
        configureStartIntent(intent, title, zoomEnabled, openLinksWithIntent, null, metricsScreen, contentDescription);
        return intent;
    }

    public static Intent createEmbeddedHtmlStartIntent(Context context, String embeddedHtml, String title, boolean zoomEnabled, boolean openLinksWithIntent, MetricsScreen metricsScreen) {
        Intent intent = new Intent(context, WebDocActivity.class);
        intent.putExtra("embedded_html", embeddedHtml);
        configureStartIntent(intent, title, zoomEnabled, openLinksWithIntent, null, metricsScreen, null);
        return intent;
    }

    public static Intent getResetPasswordIntent(Context context) {
        // Builds on the app URI: appends a pwd path segment, the default locale as lang (for
        // example en_US), c=2 and the device model as d, then opens it with zoom on, links kept in
        // the view and an initial scale of 240 percent.
        return createStartIntent(context, AppController.getInstance().getCallContext().getAppUri().buildUpon().appendPath("pwd").appendQueryParameter("lang", Locale.getDefault().toString()).appendQueryParameter("c", "2").appendQueryParameter("d", Build.MODEL).build(), context.getString(com.cytefen.android.R.string.reset_password), true, false, 240, MetricsScreen.RESET_PASSWORD);
    }

    public static void showPrivacyPolicy(final Context context) {
        final Uri privacyPolicyUri = Uri.parse(context.getString(com.cytefen.android.R.string.privacy_policy_url));
        // The (String) null cast picks the overload whose last parameter is the content
        // description; a bare null would also match the overload taking an activity class.
        context.startActivity(createStartIntent(context, privacyPolicyUri, context.getString(com.cytefen.android.R.string.privacy_policy), true, true, MetricsScreen.PRIVACY_POLICY, (String) null));
    }

    public static void showYoutubeVideo(final Context context, final Uri uri) {
        Intent intent = new Intent(context, WebDocActivity.class);
        intent.setData(uri);
        // With a null title the app bar is hidden, zoom is off and no metrics screen is stored, so
        // the screen reports the WEB_UNSPECIFIED default.
        configureStartIntent(intent, null, false, false, null, null, null);
        intent.putExtra("youtube_behavior", true);
        context.startActivity(intent);
    }

    /**
     * A null title, scale, metrics screen or content description leaves that extra out, so
     * onCreate falls back to its defaults; the two booleans are always written.
     */
    public static void configureStartIntent(Intent intent, String title, boolean zoomEnabled, boolean openLinksWithIntent, Integer initialScaleInPercent, MetricsScreen metricsScreen, String contentDescription) {
        if (title != null) {
            intent.putExtra("title", title);
        }
        if (metricsScreen != null) {
            // The Parcelable cast selects the putExtra overload that onCreate's getParcelableExtra
            // reads back.
            intent.putExtra("metrics_screen", (Parcelable) metricsScreen);
        }
        if (initialScaleInPercent != null) {
            intent.putExtra("initial_scale_in_percent", initialScaleInPercent);
        }
        if (contentDescription != null) {
            intent.putExtra("content_description", contentDescription);
        }
        intent.putExtra("zoom_enabled", zoomEnabled);
        intent.putExtra("open_links_with_intent", openLinksWithIntent);
    }

    @Override
    public void onCreate(Bundle bundle) {
        Intent intent = getIntent();
        // Read before super.onCreate runs, so anything the base class does with m_metricsScreen
        // during creation already sees the intent's value.
        MetricsScreen metricsScreen = (MetricsScreen) intent.getParcelableExtra("metrics_screen");
        if (metricsScreen != null) {
            this.m_metricsScreen = metricsScreen;
        }
        super.onCreate(bundle);
        initContentView();
        initToolbar(intent.getStringExtra("title"));
        this.m_webView = (WebDocView) findViewById(com.cytefen.android.R.id.webdoc_webview);
        this.m_webView.setWebViewListener(new WebListener());
        this.m_webView.setShowLoading(true);
        String contentDescription = intent.getStringExtra("content_description");
        if (contentDescription != null) {
            this.m_webView.setContentDescription(contentDescription);
        }
        Integer initialScale = null;
        boolean zoomEnabled = intent.getBooleanExtra("zoom_enabled", false);
        boolean openLinksWithIntent = intent.getBooleanExtra("open_links_with_intent", false);
        this.m_youtubeBehavior = intent.getBooleanExtra("youtube_behavior", false);
        // Guarded by hasExtra, so the 100 fallback is never used and initSettings gets null when
        // no scale was supplied; getResetPasswordIntent's extra gives 240.
        if (intent.hasExtra("initial_scale_in_percent")) {
            initialScale = Integer.valueOf(intent.getIntExtra("initial_scale_in_percent", 100));
        }
        this.m_webView.initSettings(zoomEnabled, openLinksWithIntent, initialScale);
        // Content loading comes last, after the view's settings are in place.
        finishInit();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Skips forwarding to the web view if m_webView has not been assigned.
        if (this.m_webView != null) {
            this.m_webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.m_webView != null) {
            this.m_webView.onResume();
        }
    }

    @Override
    public void reportMetricsScreen() {
        this.m_metricsScreen.report();
    }

    /**
     * Public and non-final, so a subclass may swap the layout; a replacement must still contain
     * the webdoc_webview, app_bar_layout and toolbar ids that onCreate and initToolbar look up.
     */
    public void initContentView() {
        setContentView(com.cytefen.android.R.layout.activity_webview);
    }

    public final void initToolbar(String title) {
        // A null title hides the whole app bar, so there is no up button either.
        if (title == null) {
            findViewById(com.cytefen.android.R.id.app_bar_layout).setVisibility(View.GONE);
            return;
        }
        // Installs the layout's toolbar as the support action bar before reading it back to set
        // the title and up arrow.
        setSupportActionBar((Toolbar) findViewById(com.cytefen.android.R.id.toolbar));
        ActionBar supportActionBar = getSupportActionBar();
        Assume.notNull(supportActionBar);
        supportActionBar.setTitle(title);
        supportActionBar.setDisplayHomeAsUpEnabled(true);
    }

    public void finishInit() {
        // A valid data URI wins over embedded HTML; createEmbeddedHtmlStartIntent sets no data, so
        // its HTML reaches the second branch, and if both are missing or the HTML is blank nothing
        // is loaded.
        Uri data = getIntent().getData();
        final String embeddedHtml = getIntent().getStringExtra("embedded_html");
        if (isUriValid(data)) {
            this.m_webView.loadUrl(data.toString());
        } else if (!StringUtil.isBlank(embeddedHtml)) {
            // The HTML load is posted to the view and runs later on the UI thread, not inside
            // onCreate; the app origin is the base URL, so relative links in the HTML resolve
            // against it.
            this.m_webView.post(new Runnable() {
                public void run() {
                    WebDocActivity.this.m_webView.loadDataWithBaseUrl(WebDocActivity.this.getAppUrl(), embeddedHtml, "text/html", "utf-8", null);
                }
            });
        }
    }

    public WebDocView getWebView() {
        return this.m_webView;
    }

    public final String getAppUrl() {
        Uri appUri = AppController.getInstance().getCallContext().getAppUri();
        return new Uri.Builder().scheme(appUri.getScheme()).authority(appUri.getAuthority()).build().toString();
    }

    /**
     * Rejects only null; because it is overridable, a subclass that refuses more URIs makes
     * finishInit fall through to the embedded HTML.
     */
    public boolean isUriValid(Uri uri) {
        return uri != null;
    }
}
