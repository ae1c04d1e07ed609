package com.cytefen.android.model.notifications;

/**
 * Base class for receiving notification details.
 */
public abstract class NotificationContent {

    /**
     * Base for the approval, reminder and share notification content types. It holds no state.
     */
    public NotificationContent() {

    }
}
