/*
 * Operations a details view exposes: load progress, data refresh, and transition start and end
 * hooks.
 */
package com.cytefen.android.activity.homenew.notifications.details;

public interface DetailsViewInterface {
    void clearLoadProgress();
    void showLoadProgress();
    void notifyDataChange();

    void onTransitionStart();
    void onTransitionEnd();
}
