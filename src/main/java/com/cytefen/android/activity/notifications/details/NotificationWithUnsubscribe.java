package com.cytefen.android.activity.notifications.details;

/**
 * Interface for Notifications that can be unsubscribed from.
 */
public interface NotificationWithUnsubscribe
{
    /**
     * @return True if unsubscribe is a valid menu option for this notification right now
     */
    boolean isUnsubscribeMenuItemVisible();

    /**
     * Starts unsubscribing from this notification's subscription.
     */
    void unsubscribeFromNotification();
}
