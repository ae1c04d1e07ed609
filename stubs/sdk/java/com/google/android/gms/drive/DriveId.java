// Stand-in for the Google Drive Android API (play-services-drive, withdrawn by its maker),
// written for this app's calls. No Drive service is reached: every request fails with
// "service disabled", so the app's own error path runs.
package com.google.android.gms.drive;

import android.os.Parcel;
import android.os.Parcelable;

public final class DriveId implements Parcelable {

    private final String m_resourceId;

    public DriveId(String resourceId) {
        m_resourceId = resourceId;
    }

    public DriveResource asDriveResource() {
        return () -> this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(m_resourceId);
    }

    public static final Creator<DriveId> CREATOR = new Creator<DriveId>() {
        @Override
        public DriveId createFromParcel(Parcel source) {
            return new DriveId(source.readString());
        }

        @Override
        public DriveId[] newArray(int size) {
            return new DriveId[size];
        }
    };
}
