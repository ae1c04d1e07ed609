package com.cytefen.android.appstore;

/**
 * App stores have different rating pages depending on where the app was downloaded.
 */
public interface AppStore {

    /**
     * Whether showRatingPage has a store page to open for this install source.
     */
    boolean hasRatingPage();

    void showRatingPage();

    void downloadAppFromStore(String packageName, int requestCode);
}
