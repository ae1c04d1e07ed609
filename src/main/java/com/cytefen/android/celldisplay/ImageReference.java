/*
 * Holds what is known about an image shown in a cell, so it can be passed between Android
 * components as a Parcelable. Identity, alternate text and original size are fixed at
 * construction, while the scaled size and error flag stay mutable for later layout or loading code
 * to fill in. writeToParcel and the Parcel constructor handle the same seven fields in the same
 * order.
 */
package com.cytefen.android.celldisplay;

import android.os.Parcel;
import android.os.Parcelable;

import com.cytefen.smsheet.CellImage;

/**
 * A lightweight object to remember image reference/scale information
 */
public final class ImageReference implements Parcelable {
  public final String imageId;
  public final String altText;
  public final int originalWidth;
  public final int originalHeight;
  /**
   * Both constructors leave the scaled size at 0 and error false until a caller assigns them.
   */
  public int scaledWidth;
  public int scaledHeight;
  public boolean error;

  public ImageReference(CellImage image) {
    imageId = image.imageId;
    altText = image.altText;
    originalHeight = image.height;
    originalWidth = image.width;
  }

  public ImageReference(String imageId, String altText, int originalWidth, int originalHeight) {
    this.imageId = imageId;
    this.altText = altText;
    this.originalWidth = originalWidth;
    this.originalHeight = originalHeight;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(imageId);
    dest.writeString(altText);
    dest.writeInt(originalWidth);
    dest.writeInt(originalHeight);
    dest.writeInt(scaledWidth);
    dest.writeInt(scaledHeight);
    // The boolean travels as a byte, 1 for true and 0 for false; the reader below treats any
    // non-zero byte as true.
    dest.writeByte(error ? (byte) 1 : (byte) 0);
  }

  /**
   * Reads fields in exactly the order writeToParcel writes them; changing one side without the
   * other shifts every later value.
   */
  protected ImageReference(Parcel in) {
    imageId = in.readString();
    altText = in.readString();
    originalWidth = in.readInt();
    originalHeight = in.readInt();
    scaledWidth = in.readInt();
    scaledHeight = in.readInt();
    error = in.readByte() != 0;
  }

  public static final Parcelable.Creator<ImageReference> CREATOR = new Parcelable.Creator<ImageReference>() {
    @Override
    public ImageReference createFromParcel(Parcel source) {
      return new ImageReference(source);
    }

    @Override
    public ImageReference[] newArray(int size) {
      return new ImageReference[size];
    }
  };
}
