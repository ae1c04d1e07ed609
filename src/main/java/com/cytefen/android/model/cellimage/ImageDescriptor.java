/*
 * Mutable, poolable key for a requested image, made up of its ID, target size and scale type.
 * Equality and hashing use only the ID and the larger side, so descriptors for one image at
 * 300x200 and 200x300 are equal whatever their scale types.
 */
package com.cytefen.android.model.cellimage;

import com.cytefen.android.framework.util.ScaleType;
import com.cytefen.android.util.Recyclable;

public final class ImageDescriptor implements Recyclable {
    public String imageId;
    public int width;
    public int height;
    public ScaleType scaleType;

    public ImageDescriptor() {
    }

    public ImageDescriptor(String imageId, int width, int height, ScaleType scaleType) {
        this.imageId = imageId;
        this.width = width;
        this.height = height;
        this.scaleType = scaleType;
    }

    // Compares image IDs and the max of the dimensions only; the scale type is ignored.
    @Override
    public boolean equals(Object other) {
        if (other == this)
            return true;
        else if (!(other instanceof ImageDescriptor))
            return false;

        ImageDescriptor otherSizedImageId = (ImageDescriptor)other;
        return otherSizedImageId.imageId.equals(imageId) && otherSizedImageId.getMaxDimension() == getMaxDimension();
    }

    @Override
    public int hashCode() {
        // Uses the same two inputs as equals, so equal descriptors always hash alike.
        return ((713 + imageId.hashCode()) * 31) + getMaxDimension();
    }

    public void reset(String imageId, int width, int height, ScaleType scaleType) {
        setData(imageId, width, height, scaleType);
    }

    @Override
    public void recycle() {
        // A recycled descriptor has a null ID, so it must be reset before equals or hashCode is
        // called on it.
        setData(null, 0, 0, ScaleType.Simple);
    }

    public int getMaxDimension() {
        return Math.max(width, height);
    }

    private void setData(String imageId, int width, int height, ScaleType scaleType) {
        this.imageId = imageId;
        this.width = width;
        this.height = height;
        this.scaleType = scaleType;
    }
}
