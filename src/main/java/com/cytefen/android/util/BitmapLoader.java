package com.cytefen.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import androidx.exifinterface.media.ExifInterface;

import com.cytefen.android.util.BitmapScaler.ScaleAlgorithm;
import com.cytefen.android.util.BitmapScaler.ScaleInfo;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Centralized bitmap loading, using a sample size to avoid decoding more pixels than needed.
 * <p/>
 * Can also perform transformation of a bitmap as it gets loaded.
 */
public final class BitmapLoader {

    /** A scale algorithm to tell the loader not to scale the bitmap as it is being loaded. */
    public static final BitmapScaler.ScaleAlgorithm NO_SCALE_ALGORITHM = new BitmapScaler.ScaleAlgorithm() {
        // Leaves scaleInfo unchanged, so only the EXIF orientation is applied.
        @Override
        public void scale(final BitmapScaler.ScaleInfo scaleInfo, final int imageWidth, final int imageHeight, final int requestedWidth, final int requestedHeight) {
        }

        @Override
        public int getSampleSize(final int imageWidth, final int imageHeight, final int requestedWidth, final int requestedHeight) {
            // 1 decodes every pixel.
            return 1;
        }
    };

    /**
     * Loads a bitmap from a stream, doesn't scale at all
     *
     * @param stream The image stream to load
     * @return the fully loaded bitmap
     * @throws IOException any error that occurred
     */
    public static Bitmap load(final InputStream stream) throws IOException {
        // NO_SCALE_ALGORITHM ignores the requested size, so 0 x 0 is passed.
        return loadAndScaleBitmap(stream, 0, 0, NO_SCALE_ALGORITHM);
    }

    /**
     * Loads a bitmap from a stream into the requested width and height, scaling and rotating per the image orientation.
     *
     * @param stream The stream to load from
     * @param requestedWidth your desired width
     * @param requestedHeight your desired height
     * @param scaling The scaling algorithm that determines how the bitmap is scaled as it is loaded.
     * @return your scaled bitmap
     * @throws IOException on any error that occurs
     */
    public static Bitmap loadAndScaleBitmap(final InputStream stream, final int requestedWidth,
                                            final int requestedHeight, final ScaleAlgorithm scaling) throws IOException {
        // The image is read three times from its start (EXIF, bounds, pixels), so the source must
        // rewind: a file through its descriptor, any other stream through mark/reset.
        // FileInputStream is checked first because it has no mark support.
        if (stream instanceof FileInputStream) {
            return doLoadAndScaleBitmap(((FileInputStream) stream).getFD(), requestedWidth, requestedHeight, scaling);
        } else if (stream.markSupported()) {
            return doLoadAndScaleBitmap(stream, requestedWidth, requestedHeight, scaling);
        }
        throw new IOException("stream doesn't support random access");
    }

    /**
     * Gets the size in pixels of the bitmap in the specified stream
     *
     * @param stream The stream to load from
     * @return the image size
     * @throws IOException on any error that occurs
     */
    public static Point getBitmapSize(final InputStream stream) throws IOException {
        // Same rewind requirement as loadAndScaleBitmap.
        if (stream instanceof FileInputStream) {
            return doGetBitmapSize(((FileInputStream) stream).getFD());
        } else if (stream.markSupported()) {
            return doGetBitmapSize(stream);
        }
        throw new IOException("stream doesn't support random access");
    }

    /*
    * Implementation for bitmap loading and scaling
    */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public static Bitmap doLoadAndScaleBitmap(final FileDescriptor fileDescriptor, final int requestedWidth,
                                               final int requestedHeight, final ScaleAlgorithm scaling) throws IOException {

        FileInputStream fileWork = new FileInputStream(fileDescriptor);
        int orientation;
        try {
            ExifInterface exif = new ExifInterface(fileWork);
            // A missing orientation tag gives 0, which getScaleInfo treats as no rotation or flip.
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            // This stream shares the descriptor's file offset, so it is rewound for the decodes
            // that follow.
            fileWork.getChannel().position(0);
        } finally {
            fileWork.close();
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds only: fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        options.inSampleSize = 1;

        BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
        BitmapScaler.ScaleInfo scaleInfo = getScaleInfo(orientation);

        // Swapped for quarter turns so the sample size fits the displayed shape, e.g. a 4000 x
        // 3000 image tagged ROTATE_90 is sized as 3000 x 4000.
        final int imageWidth = scaleInfo.turn ? options.outHeight : options.outWidth;
        final int imageHeight = scaleInfo.turn ? options.outWidth : options.outHeight;
        options.inPreferQualityOverSpeed = true;
        options.inJustDecodeBounds = false;
        options.inSampleSize = nonNullScaleAlgorithm(scaling).getSampleSize(imageWidth, imageHeight, requestedWidth, requestedHeight);
        options.inMutable = true;

        Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
        // A failed decode returns null here, while getBitmapSize throws IOException for an
        // undecodable image.
        if (bitmap == null) {
            return null;
        }

        // The scale is computed against the decoded bitmap's size, as seen in its orientation
        int srcWidth = scaleInfo.turn ? bitmap.getHeight() : bitmap.getWidth();
        int srcHeight = scaleInfo.turn ? bitmap.getWidth() : bitmap.getHeight();
        // With sample size 2 a 4000 x 3000 image decodes to 2000 x 1500, and the scale works from
        // that.
        nonNullScaleAlgorithm(scaling).scale(scaleInfo, srcWidth, srcHeight, requestedWidth, requestedHeight);
        // Apply the orientation and scale to the decoded bitmap
        return BitmapScaler.scaleBitmap(bitmap, scaleInfo, options.inSampleSize);
    }

    public static Bitmap doLoadAndScaleBitmap(final InputStream stream, final int requestedWidth,
                                               final int requestedHeight, final ScaleAlgorithm scaling) throws IOException {
        // The maximum limit lets reset() return to the start however far ExifInterface reads.
        stream.mark(Integer.MAX_VALUE);
        ExifInterface exif = new ExifInterface(stream);
        final int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
        stream.reset();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inSampleSize = 1;

        BitmapFactory.decodeStream(stream, null, options);
        // Rewind again so the pixel decode starts at the image header.
        stream.reset();

        final BitmapScaler.ScaleInfo scaleInfo = getScaleInfo(orientation);

        final int imageWidth = scaleInfo.turn ? options.outHeight : options.outWidth;
        final int imageHeight = scaleInfo.turn ? options.outWidth : options.outHeight;
        options.inPreferQualityOverSpeed = true;
        options.inJustDecodeBounds = false;
        options.inSampleSize = nonNullScaleAlgorithm(scaling).getSampleSize(imageWidth, imageHeight, requestedWidth, requestedHeight);
        options.inMutable = true;

        Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
        if (bitmap == null) {
            return null;
        }

        // The scale is computed against the decoded bitmap's size, as seen in its orientation
        int srcWidth = scaleInfo.turn ? bitmap.getHeight() : bitmap.getWidth();
        int srcHeight = scaleInfo.turn ? bitmap.getWidth() : bitmap.getHeight();
        nonNullScaleAlgorithm(scaling).scale(scaleInfo, srcWidth, srcHeight, requestedWidth, requestedHeight);
        // Apply the orientation and scale to the decoded bitmap
        return BitmapScaler.scaleBitmap(bitmap, scaleInfo, options.inSampleSize);
    }

    public static ScaleAlgorithm nonNullScaleAlgorithm(final ScaleAlgorithm scale) {
        // null falls back to ScaleAlgorithm.Simple.
        return scale == null ? ScaleAlgorithm.Simple : scale;
    }

    /*
    * Implementation of getting bitmap size
    */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public static Point doGetBitmapSize(final FileDescriptor fileDescriptor) throws IOException {
        FileInputStream fileWork = new FileInputStream(fileDescriptor);
        final int orientation;
        try {
            ExifInterface exif = new ExifInterface(fileWork);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            fileWork.getChannel().position(0);
        } finally {
            fileWork.close();
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inSampleSize = 1;
        BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
        // Negative dimensions mean the header could not be decoded.
        if (options.outWidth < 0 || options.outHeight < 0) {
            throw new IOException("image file cannot be decoded");
        }
        // Size as displayed, after the orientation is applied.
        return getVisualSize(options.outWidth, options.outHeight, orientation);
    }

    public static Point doGetBitmapSize(final InputStream stream) throws IOException {
        stream.mark(Integer.MAX_VALUE);
        ExifInterface exif = new ExifInterface(stream);
        final int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
        stream.reset();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inSampleSize = 1;
        BitmapFactory.decodeStream(stream, null, options);
        if (options.outWidth < 0 || options.outHeight < 0) {
            throw new IOException("image file cannot be decoded");
        }
        return getVisualSize(options.outWidth, options.outHeight, orientation);
    }

    // Helper inside this loader to create a scale info object to scale the bitmap appropriately.
    public static ScaleInfo getScaleInfo(final int orientation) {
        // Missing or unknown orientations keep rotate 0 and flip 1, so the returned ScaleInfo adds
        // no transform.
        float rotate = 0;
        float flip = 1;
        switch (orientation) {
            case ExifInterface.ORIENTATION_NORMAL:
                rotate = 0;
                flip = 1;
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotate = 90;
                flip = 1;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotate = 180;
                flip = 1;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                // A 270-degree rotation is expressed as -90.
                rotate = -90;
                flip = 1;
                break;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                rotate = 0;
                flip = -1;
                break;
            // A vertical flip is a 180-degree rotation followed by a horizontal mirror.
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                rotate = 180;
                flip = -1;
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                rotate = 90;
                flip = -1;
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                rotate = -90;
                flip = -1;
                break;
        }
        BitmapScaler.ScaleInfo scaleInfo = new BitmapScaler.ScaleInfo();
        if (rotate != 0) {
            scaleInfo.postRotate(rotate);
        }
        if (flip != 1) {
            // The mirror is horizontal only and is added after any rotation.
            scaleInfo.postScale(flip, 1);
        }
        // A quarter turn swaps displayed width and height.
        scaleInfo.turn = rotate == 90 || rotate == -90;
        return scaleInfo;
    }

    // Internal helper to get the visual size at a particular orientation.
    public static Point getVisualSize(final int width, final int height, final int orientation) {
        // The same orientations getScaleInfo marks with turn. Example: 4000 x 3000 with ROTATE_90
        // gives (3000, 4000).
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
            case ExifInterface.ORIENTATION_ROTATE_270:
            case ExifInterface.ORIENTATION_TRANSPOSE:
            case ExifInterface.ORIENTATION_TRANSVERSE:
                return new Point(height, width);
        }
        return new Point(width, height);
    }
}
