package com.cytefen.android;

import com.cytefen.android.model.FeatureTracker;

/**
 * This class is used to help the app provide suggestions of use.
 */
public final class SuggestionEngine {
    // Sets the feature tracker.  The tracker may be null.
    synchronized void setTracker(FeatureTracker tracker) {
    }


}
