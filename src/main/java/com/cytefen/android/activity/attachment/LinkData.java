/*
 * An immutable Parcelable that carries a picked link's display name, URL, RemoteLinkType and
 * subtype. BaseLinkChooserActivity returns one in its "linkData" result extra, and the Parcel
 * constructor reads fields in the same order writeToParcel writes them.
 */
package com.cytefen.android.activity.attachment;

import android.os.Parcel;
import android.os.Parcelable;

public final class LinkData implements Parcelable {
    /**
     * DropboxLinkChooserActivity passes null for the subtype, so callers of getSubType must allow
     * null.
     */
    public LinkData(String fileName, String link, RemoteLinkType linkType, String linkSubType) {
        m_fileName = fileName;
        m_link = link;
        m_linkType = linkType;
        m_subType = linkSubType;
    }

    public String getFileName() {
        return m_fileName;
    }

    public String getLink() {
        return m_link;
    }

    public RemoteLinkType getLinkType() {
        return m_linkType;
    }

    public String getSubType() {
        return m_subType;
    }

    public final String m_fileName;
    public final String m_link;
    public final RemoteLinkType m_linkType;
    public final String m_subType;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(m_fileName);
        dest.writeString(m_link);
        // The enum is written with Java serialization, and readSerializable gives back the same
        // enum constant.
        dest.writeSerializable(m_linkType);
        dest.writeString(m_subType);
    }

    public LinkData(Parcel in) {
        m_fileName = in.readString();
        m_link = in.readString();
        m_linkType = (RemoteLinkType) in.readSerializable();
        m_subType = in.readString();
    }

    public static final Creator<LinkData> CREATOR = new Creator<LinkData>() {

        @Override
        public LinkData createFromParcel(Parcel source) {
            return new LinkData(source);
        }

        @Override
        public LinkData[] newArray(int size) {
            // A negative size is clamped to zero instead of throwing.
            return new LinkData[Math.max(size, 0)];
        }
    };
}
