package com.cytefen.android.activity.dashboard.view;

/**
 * Notified with the URL of an image once that image has finished loading.
 */
interface ImageLoadedListener {
    void notifyImageLoaded(String url);
}
