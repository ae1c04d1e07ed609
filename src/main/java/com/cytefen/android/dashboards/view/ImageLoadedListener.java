/*
 * Callback telling a view that the image at a URL has loaded.
 */
package com.cytefen.android.dashboards.view;

interface ImageLoadedListener {
    void notifyImageLoaded(String url);
}
