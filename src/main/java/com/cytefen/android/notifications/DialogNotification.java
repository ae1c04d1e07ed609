package com.cytefen.android.notifications;

import android.content.Context;
import android.content.Intent;

/**
 * An event notification that shows a dialog.
 */
public final class DialogNotification implements Notifier.Notification
{
    /**
     * Initialize with notification text
     */
    public DialogNotification(Context context, String message)
    {
        // The context is used later to start the activity; Notifier passes the active activity
        // here.
        m_context = context;
        m_message = message;
    }

    /**
     * Show the notification.
     */
    @Override
    public void show()
    {
        // NotificationActivity reads the text from the "message" extra, so the key must match on
        // both sides.
        final Intent intent = new Intent(m_context, NotificationActivity.class);
        intent.putExtra("message", m_message);
        m_context.startActivity(intent);
    }

    /** The current context */
    private final Context m_context;

    /** The notification message to show */
    private final String m_message;
}
