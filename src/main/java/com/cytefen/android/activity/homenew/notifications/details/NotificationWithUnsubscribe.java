/*
 * Implemented by details controllers that offer an unsubscribe menu action.
 */
package com.cytefen.android.activity.homenew.notifications.details;

public interface NotificationWithUnsubscribe {

    void unsubscribeFromNotification();
    boolean isUnsubscribeMenuItemVisible();

}
