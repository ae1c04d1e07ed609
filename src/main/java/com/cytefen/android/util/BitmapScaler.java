/*
 * Resizes or center-crops a bitmap to a requested size. A ScaleAlgorithm fills a ScaleInfo, which
 * is a Matrix plus an optional source subset rectangle, and also reports a power-of-two sample
 * size. scaleBitmap(bitmap, w, h, algorithm) runs both and passes the results to the
 * three-argument scaleBitmap, which builds the new bitmap with Bitmap.createBitmap. The scale step
 * only post-multiplies the matrix, so it needs a fresh identity ScaleInfo, such as the one the
 * four-argument overload creates.
 */
package com.cytefen.android.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.cytefen.android.logger.Logger;

public class BitmapScaler {

    /**
     * Matrix applied when creating the new bitmap, plus subsetRect, the part of the source to use
     * (null for the whole bitmap), and turn, which makes scaleBitmap swap the rectangle's axes.
     */
    public static final class ScaleInfo extends Matrix {
        public boolean turn;
        public Rect subsetRect;

        /**
         * True only when the matrix is identity and there is no crop, which lets scaleBitmap skip
         * creating a bitmap.
         */
        public boolean isNoOp() {
            return isIdentity() && subsetRect == null;
        }
    }

    /**
     * The three shared constants have no fields, so the same instances can be reused for every
     * call.
     */
    public interface ScaleAlgorithm {
        ScaleAlgorithm Simple = new SimpleScaleAlgorithm();
        ScaleAlgorithm PreserveAspect = new PreserveAspectScaleAlgorithm();
        ScaleAlgorithm PreserveAspectFitWidth = new PreserveAspectFitHorizontalScaleAlgorithm();

        int getSampleSize(int sourceWidth, int sourceHeight, int requiredWidth, int requiredHeight);
        void scale(ScaleInfo info, int sourceWidth, int sourceHeight, int requiredWidth, int requiredHeight);
    }

    /**
     * Scales uniformly by the larger axis ratio so the result covers the requested box, then crops
     * the centered excess. Example: 400x200 to 100x100 gives scale max(0.25, 0.5) = 0.5 and a
     * 200x200 subset at (100, 0), drawn at 100x100.
     */
    public static final class PreserveAspectScaleAlgorithm implements ScaleAlgorithm {
        @Override
        public int getSampleSize(int sourceWidth, int sourceHeight, int requiredWidth, int requiredHeight) {
            float scale = Math.max(
                    requiredWidth / (float) sourceWidth,
                    requiredHeight / (float) sourceHeight);

            // The sample size is computed against the uniformly scaled size rather than the
            // requested one: 200x100 in the example above, which gives 1.
            return calculateSampleSize(
                    sourceWidth,
                    sourceHeight,
                    (int) (scale * sourceWidth),
                    (int) (scale * sourceHeight));
        }

        @Override
        public void scale(ScaleInfo info, int sourceWidth, int sourceHeight, int requiredWidth, int requiredHeight) {
            float scale = Math.max(
                    requiredWidth / (float) sourceWidth,
                    requiredHeight / (float) sourceHeight);

            info.postScale(scale, scale);

            float inverseScale = 1 / scale;

            int subRectWidth = Math.round(requiredWidth * inverseScale);
            int subRectHeight = Math.round(requiredHeight * inverseScale);
            subRectWidth = MathUtil.clamp(subRectWidth, 1, subRectWidth);
            subRectHeight = MathUtil.clamp(subRectHeight, 1, subRectHeight);

            // Centers the subset; integer division leaves an odd leftover pixel on the right or
            // bottom.
            int subRectX = (sourceWidth - subRectWidth) / 2;
            int subRectY = (sourceHeight - subRectHeight) / 2;

            info.subsetRect = new Rect(0, 0, subRectWidth, subRectHeight);
            info.subsetRect.offset(subRectX, subRectY);
        }
    }

    /**
     * Scales uniformly so that the width matches exactly and the height follows the aspect ratio,
     * with no cropping: 400x200 to width 100 gives 0.25 and 100x50. requiredHeight is not used.
     */
    public static final class PreserveAspectFitHorizontalScaleAlgorithm implements ScaleAlgorithm {
        @Override
        public int getSampleSize(int sourceWidth, int sourceHeight, int requiredWidth, int requiredHeight) {
            float scale = requiredWidth / (float) sourceWidth;

            return calculateSampleSize(
                    sourceWidth,
                    sourceHeight,
                    (int) (scale * sourceWidth),
                    (int) (scale * sourceHeight));
        }

        @Override
        public void scale(ScaleInfo info, int sourceWidth, int sourceHeight, int requiredWidth, int requiredHeight) {
            float scale = requiredWidth / (float) sourceWidth;

            info.postScale(scale, scale);
        }
    }

    /**
     * Stretches each axis independently, which can change the aspect ratio.
     */
    public static final class SimpleScaleAlgorithm implements ScaleAlgorithm {
        @Override
        public int getSampleSize(int sourceWidth, int sourceHeight, int requiredWidth, int requiredHeight) {
            return calculateSampleSize(sourceWidth, sourceHeight, requiredWidth, requiredHeight);
        }

        @Override
        public void scale(ScaleInfo info, int sourceWidth, int sourceHeight, int requiredWidth, int requiredHeight) {
            // Equal sizes leave the matrix identity, so isNoOp can report true.
            if (sourceHeight != requiredHeight || sourceWidth != requiredWidth) {
                info.postScale(
                        requiredWidth / (float) sourceWidth,
                        requiredHeight / (float) sourceHeight);
            }
        }
    }

    /**
     * bitmap must not be null here, because its size is read before any null check.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int requiredWidth, int requiredHeight, ScaleAlgorithm scaleAlgorithm) {

        ScaleInfo scaleInfo = new ScaleInfo();
        scaleAlgorithm.scale(scaleInfo, bitmap.getWidth(), bitmap.getHeight(), requiredWidth, requiredHeight);
        int sampleSize = scaleAlgorithm.getSampleSize(bitmap.getWidth(), bitmap.getHeight(), requiredWidth, requiredHeight);

        return BitmapScaler.scaleBitmap(bitmap, scaleInfo, sampleSize);
    }

    /**
     * Returns the input unchanged when bitmap or scaleInfo is null, or when the transform is a
     * no-op and sampleSize is 1. sampleSize affects only this check, not the pixels produced.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, ScaleInfo scaleInfo, int sampleSize) {

        if (bitmap != null && scaleInfo != null && !(scaleInfo.isNoOp() && sampleSize == 1)) {
            try {
                if (scaleInfo.subsetRect == null) {
                    // make a new bitmap from the original one sized per (scaleX, scaleY)
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), scaleInfo, true);
                } else if (scaleInfo.turn) {
                    // subset of the original with the subset rect's axes swapped
                    bitmap = Bitmap.createBitmap(bitmap, scaleInfo.subsetRect.top, scaleInfo.subsetRect.left,
                            scaleInfo.subsetRect.height(), scaleInfo.subsetRect.width(), scaleInfo, true);
                } else {
                    // make a new bitmap from the subset of the original one sized per (scaleX, scaleY)
                    bitmap = Bitmap.createBitmap(bitmap, scaleInfo.subsetRect.left, scaleInfo.subsetRect.top,
                            scaleInfo.subsetRect.width(), scaleInfo.subsetRect.height(), scaleInfo, true);
                }
            } catch (IllegalArgumentException e) {
                // 0 size images
                Logger.v(e, "Error while scale bitmap");

                // createBitmap throws IllegalArgumentException for non-positive sizes or a subset
                // outside the source; a 1x1 transparent bitmap is returned instead.
                bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                bitmap.setPixel(0, 0, Color.TRANSPARENT);
            }
        }
        return bitmap;
    }

    /**
     * Example: 4000x3000 to 1000x750 halves to 2000x1500. Both exceed the request at 1, so the
     * size doubles to 2, where 2000/2 = 1000 is no longer greater, and 2 is returned.
     */
    public static int calculateSampleSize(int sourceWidth, int sourceHeight, int requiredWidth, int requiredHeight) {
        int inSampleSize = 1;

        if (sourceHeight > requiredHeight || sourceWidth > requiredWidth) {

            int halfHeight = sourceHeight / 2;
            int halfWidth = sourceWidth / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > requiredHeight
                    && (halfWidth / inSampleSize) > requiredWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
