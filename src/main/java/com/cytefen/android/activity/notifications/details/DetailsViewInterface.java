/*
 * Calls a details controller makes on its view during a load.
 */
package com.cytefen.android.activity.notifications.details;

public interface DetailsViewInterface {
    void showLoadProgress();
    void clearLoadProgress();
    void notifyDataChange();
}
