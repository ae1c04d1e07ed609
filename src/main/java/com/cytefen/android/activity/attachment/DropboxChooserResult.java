package com.cytefen.android.activity.attachment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

/**
 * The file the Dropbox app's chooser hands back (action GET_PREVIEW): its results are an array of
 * bundles, each with the link ("uri") and the file's name ("name"); the first one is the pick.
 */
final class DropboxChooserResult {
    private final Bundle result;

    DropboxChooserResult(Intent data) {
        Parcelable[] results = data == null ? null : data.getParcelableArrayExtra("EXTRA_CHOOSER_RESULTS");
        if (results == null || results.length == 0 || !(results[0] instanceof Bundle)) {
            throw new IllegalArgumentException("No Dropbox chooser result");
        }
        result = (Bundle) results[0];
    }

    public Uri getLink() {
        return result.getParcelable("uri");
    }

    public String getName() {
        return result.getString("name");
    }
}
