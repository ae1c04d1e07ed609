/*
 * Describes an image placed in a cell and carries it through a Parcel. The identifier, alt text
 * and original size are fixed at construction. The scaled size and error flag are public mutable
 * fields set later. A parcel round trip carries all seven fields.
 */
package com.cytefen.android.ux.celldraw;

import android.os.Parcel;
import android.os.Parcelable;

import com.cytefen.smsheet.CellImage;

public final class ImageReference implements Parcelable
{
    public static final Parcelable.Creator<ImageReference> CREATOR
        = new Parcelable.Creator<ImageReference>()
    {
        @Override
        public ImageReference createFromParcel(Parcel in)
        {
            return new ImageReference(in);
        }

        @Override
        public ImageReference[] newArray(int size)
        {
            return new ImageReference[size];
        }
    };

    public final String imageId;
    public final String altText;
    public final int originalWidth;
    public final int originalHeight;

    /**
     * Zero until assigned, since neither public constructor sets them.
     */
    public int scaledWidth;
    public int scaledHeight;

    /**
     * False after either public constructor; it is parcelled as one byte, 1 for true.
     */
    public boolean error;

    /**
     * Copies id, alt text and size from the CellImage; its width and height become the original
     * dimensions.
     */
    public ImageReference(CellImage other)
    {
        imageId = other.imageId;
        altText = other.altText;
        originalHeight = other.height;
        originalWidth = other.width;
    }

    public ImageReference(String imageId, String altText, int originalWidth, int originalHeight)
    {
        this.imageId = imageId;
        this.altText = altText;
        this.originalWidth = originalWidth;
        this.originalHeight = originalHeight;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        // This write order must match the reads in the Parcel constructor.
        out.writeString(imageId);
        out.writeString(altText);
        out.writeInt(originalWidth);
        out.writeInt(originalHeight);
        out.writeInt(scaledWidth);
        out.writeInt(scaledHeight);
        out.writeByte((byte) (error ? 1 : 0));
    }

    private ImageReference(Parcel in)
    {
        imageId = in.readString();
        altText = in.readString();
        originalWidth = in.readInt();
        originalHeight = in.readInt();
        scaledWidth = in.readInt();
        scaledHeight = in.readInt();
        error = in.readByte() != 0;
    }
}
