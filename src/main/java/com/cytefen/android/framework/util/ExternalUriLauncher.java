/*
 * Opens a Uri in whichever app handles ACTION_VIEW, tagging the intent with this app's package
 * name, and shows an in-app alert through DialogTracker when no handler exists.
 */
package com.cytefen.android.framework.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;

import com.cytefen.android.framework.R;

import javax.inject.Inject;

public final class ExternalUriLauncher {
    public final DialogTracker m_dialogTracker;
    public final Context m_context;

    @Inject
    public ExternalUriLauncher(DialogTracker dialogTracker, Context context) {
        m_dialogTracker = dialogTracker;
        m_context = context;
    }

    public void launchExternalUri(Uri url) {
        if (url.getScheme() == null) {
            // Add a default scheme when the URL has none.

            url = Uri.parse("http://" + url);
        }
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, url);
        viewIntent.putExtra(Browser.EXTRA_APPLICATION_ID, m_context.getPackageName());

        try {
            m_context.startActivity(viewIntent);
        } catch (ActivityNotFoundException ex) {
            m_dialogTracker.notificationAlert(m_context.getString(R.string.framework_no_url_handler,
                    url.toString()));
        }
    }
}
