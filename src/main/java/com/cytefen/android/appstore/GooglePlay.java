/*
 * Google Play target: always reports a rating page, and links to the market details page of the
 * app's own package.
 */
package com.cytefen.android.appstore;

import android.app.Activity;

final class GooglePlay extends AbstractAppStore {

    GooglePlay(final Activity context) {
        super(context);
    }

    @Override
    String getRatingsLink() {
        return "market://details?id=" + getContext().getPackageName();
    }

    @Override
    public boolean hasRatingPage() {
        return true;
    }
}
