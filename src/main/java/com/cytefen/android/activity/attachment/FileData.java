/*
 * A Parcelable record of a chosen file: name, resolved path, content Uri, link type, subtype and
 * size. writeToParcel and the Parcel constructor must keep the same field order, because the
 * fields are read back by position.
 */
package com.cytefen.android.activity.attachment;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

class FileData implements Parcelable {

    public final String m_fileName;
    public final String m_resolvedPath;
    public final Uri m_contentUri;
    public final RemoteLinkType m_linkType;
    public final String m_subType;
    /**
     * The only non-final field, so the size can be set after construction.
     */
    public long m_fileSize;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(m_fileName);
        dest.writeString(m_resolvedPath);
        dest.writeParcelable(m_contentUri, flags);
        // The link type goes through Java serialization, which enum constants support.
        dest.writeSerializable(m_linkType);
        dest.writeString(m_subType);
        dest.writeLong(m_fileSize);
    }

    public FileData(Parcel in) {
        m_fileName = in.readString();
        m_resolvedPath = in.readString();
        m_contentUri = in.readParcelable(null);
        m_linkType = (RemoteLinkType) in.readSerializable();
        m_subType = in.readString();
        m_fileSize = in.readLong();
    }

    public static final Creator<FileData> CREATOR = new Creator<FileData>() {

        @Override
        public FileData createFromParcel(Parcel source) {
            return new FileData(source);
        }

        @Override
        public FileData[] newArray(int size) {
            // A negative size is clamped to zero instead of throwing.
            return new FileData[Math.max(size, 0)];
        }
    };
}
