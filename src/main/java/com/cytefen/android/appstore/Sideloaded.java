/*
 * Target for installs not made by Google Play: reports no rating page and supplies a null rating
 * link.
 */
package com.cytefen.android.appstore;

import android.app.Activity;

final class Sideloaded extends AbstractAppStore {

    Sideloaded(final Activity context) {
        super(context);
    }

    @Override
    String getRatingsLink() {
        return null;
    }

    @Override
    public boolean hasRatingPage() {
        return false;
    }
}
