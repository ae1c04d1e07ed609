/*
 * Base for app-store targets: subclasses supply the rating link, and this class turns links into
 * ACTION_VIEW intents started from the held activity. When no installed app can open the URI, both
 * public actions catch ActivityNotFoundException, report it to the metrics reporter and show a
 * long toast naming the URI, so the caller never sees the exception.
 */
package com.cytefen.android.appstore;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.cytefen.android.AppController;
import com.cytefen.android.R;
import com.cytefen.android.util.DeviceUtil;

abstract class AbstractAppStore implements AppStore {
    private final Activity m_context;

    AbstractAppStore(final Activity context) {
        m_context = context;
    }

    /**
     * Link opened by showRatingPage; it is passed straight to Uri.parse.
     */
    abstract String getRatingsLink();

    @Override
    public final void showRatingPage() {
        final Uri uri = Uri.parse(getRatingsLink());
        final Intent goToMarketIntent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            m_context.startActivity(goToMarketIntent);
        } catch (final ActivityNotFoundException e) {
            AppController.getInstance().getMetricsReporter()
                    .reportException(e, false, "Unable to go to product detail page");
            final String message = m_context.getString(R.string.no_url_handler, uri.toString());
            Toast.makeText(m_context, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Download different apps from market/Amazon
     *
     * @param packageName package name of the app
     * @param requestCode request code for calling startActivityForResult
     */
    @Override
    public void downloadAppFromStore(final String packageName, final int requestCode) {
        // Search in googlePlay/Amazon.
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        final Uri uri;
        if (DeviceUtil.isRunningOnKindleFire()) {
            uri = Uri.parse("amzn://apps/android?p=" + packageName);
        } else {
            uri = Uri.parse("market://details?id=" + packageName);
        }
        intent.setData(uri);
        try {
            // Started for a result so that the outcome comes back to this activity tagged with
            // requestCode.
            m_context.startActivityForResult(intent, requestCode);
        } catch (final ActivityNotFoundException e) {
            AppController.getInstance().getMetricsReporter()
                    .reportException(e, false, "Unable to go to product detail page");
            final String message = m_context.getString(R.string.no_url_handler, uri.toString());
            Toast.makeText(m_context, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Subclasses use this to build links from the app's own package name.
     */
    Activity getContext() {
        return m_context;
    }
}
