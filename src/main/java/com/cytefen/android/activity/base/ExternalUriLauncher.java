/*
 * Opens a URI in whichever app handles ACTION_VIEW for it, adding an http scheme when none is
 * given. If no app can handle it, reports this through DialogTracker.
 */
package com.cytefen.android.activity.base;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;

import com.cytefen.android.R;

public final class ExternalUriLauncher
{
    private final DialogTracker m_dialogTracker;
    private final Context m_context;

    public ExternalUriLauncher(DialogTracker dialogTracker, Context context)
    {
        m_dialogTracker = dialogTracker;
        m_context = context;
    }

    public void launchExternalUri(Uri uri)
    {
        Uri externalUri;

        // Take a best guess at including a scheme if not present.
        if (uri.getScheme() == null)
        {
            externalUri = Uri.parse("http://" + uri);
        }
        else
        {
            externalUri = uri;
        }
        Intent i = new Intent(Intent.ACTION_VIEW, externalUri);
        i.putExtra(Browser.EXTRA_APPLICATION_ID, m_context.getPackageName());
        try
        {
            m_context.startActivity(i);
        }
        catch (ActivityNotFoundException ex)
        {
            // The message includes the URI after the scheme was added, and it replaces any dialog
            // the tracker is showing.
            m_dialogTracker.notificationAlert(m_context.getString(R.string.browsing_not_possible, externalUri.toString()));
        }
    }
}
