package com.cytefen.android.notifications;

import android.widget.Toast;

/**
 * An event notification that shows a toast.
 */
public final class ToastNotification implements Notifier.Notification
{
    /**
     * Initialize with the toast to show
     */
    public ToastNotification(Toast toast)
    {
        m_toast = toast;
    }

    /**
     * Show the notification.
     */
    @Override
    public void show()
    {
        // Display happens here, not when the toast was built by the event.
        m_toast.show();
    }

    /** The toast to show */
    private final Toast m_toast;
}
