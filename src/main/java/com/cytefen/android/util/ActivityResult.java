package com.cytefen.android.util;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A parcelable that represents the requestCode, resultCode, and (optional) Intent result of an activity execution.
 */
public final class ActivityResult implements Parcelable {
    /**
     * The requestCode used in the original startActivityForResult call.
     */
    public final int requestCode;

    /**
     * The result code that was delivered by the activity with onActivityResult
     *
     * @see android.app.Activity
     */
    public final int resultCode;

    /**
     * The intent that was (optionally) delivered in the onActivityResult call.
     */
    public final Intent intent;

    /**
     * Write order must match the Parcel constructor: requestCode, resultCode, then intent.
     * writeValue also records a null intent, which reads back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(requestCode);
        dest.writeInt(resultCode);
        dest.writeValue(intent);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable CREATOR
     *
     * @see android.os.Parcelable.Creator
     */
    public static final Creator<ActivityResult> CREATOR = new Creator<ActivityResult>() {
        @Override
        public ActivityResult createFromParcel(final Parcel source) {
            return new ActivityResult(source);
        }

        @Override
        public ActivityResult[] newArray(final int size) {
            return new ActivityResult[size];
        }
    };

    @Override
    public String toString() {
        final String intentStr;
        if (intent != null) {
            intentStr = intent.toString() != null ? intent.toString() : "intent";
        } else {
            intentStr = null;
        }
        // The intent part is left out when there is no intent, e.g. "ActivityResult(1, -1)".
        final String suffix = intentStr != null ? ", " + intentStr : "";
        return "ActivityResult(" + requestCode + ", " + resultCode + suffix + ")";
    }


    /**
     * Parcelable constructor
     *
     * @param source the parcelable
     */
    public ActivityResult(final Parcel source) {
        requestCode = source.readInt();
        resultCode = source.readInt();
        intent = (Intent) source.readValue(Intent.class.getClassLoader());
    }

    /**
     * Constructor
     *
     * @param requestCode the requestCode from startActivityForResult
     * @param resultCode  the resultCode from activity's onActivityResult call
     * @param intent      the intent
     */
    public ActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        // Cloned, so later changes by the caller to its Intent do not affect this result.
        this.intent = intent != null ? (Intent) intent.clone() : null;
    }
}
