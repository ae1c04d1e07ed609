/*
 * Plain description of an image placed in a cell: an ID, alt text, a file name and pixel width and
 * height. It can be passed between Android components as a Parcelable.
 */
package com.cytefen.smsheet;

import android.os.Parcel;
import android.os.Parcelable;

public class CellImage implements Parcelable {
    public String imageId;
    public String altText;
    public String filename;
    public int width;
    public int height;

    public CellImage() {
    }

    public CellImage(String imageId, String altText, String filename, int width, int height) {
        this.imageId = imageId;
        this.altText = altText;
        this.filename = filename;
        this.width = width;
        this.height = height;
    }

    /**
     * Reads the three strings and then the two ints in exactly the order writeToParcel writes
     * them. Changing the order in one method without the other mixes up the fields.
     */
    public CellImage(Parcel in) {
        imageId = in.readString();
        altText = in.readString();
        filename = in.readString();
        width = in.readInt();
        height = in.readInt();
    }

    @Override
    public int describeContents() {
        // 0 reports that the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageId);
        dest.writeString(altText);
        dest.writeString(filename);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    /**
     * Android recreates parcelled objects through a public static field named CREATOR, so this
     * field's name and signature must stay as they are.
     */
    public static final Creator<CellImage> CREATOR = new Creator<CellImage>() {
        @Override
        public CellImage createFromParcel(Parcel in) {
            return new CellImage(in);
        }

        @Override
        public CellImage[] newArray(int size) {
            return new CellImage[size];
        }
    };
}
