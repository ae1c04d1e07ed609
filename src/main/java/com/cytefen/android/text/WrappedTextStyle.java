/*
 * Supplies the paints and metrics runs use to measure and draw. Only the plain text paint must be
 * given: link and avatar paints and the default ascent and descent fall back to it, token paints
 * default to null and token images to an empty result.
 */
package com.cytefen.android.text;

import android.graphics.Bitmap;
import android.graphics.Paint;

import com.cytefen.android.util.FallibleResult;
import com.cytefen.android.util.SizedTextPaint;

public interface WrappedTextStyle
{
    SizedTextPaint plainTextPaint();

    default SizedTextPaint linkTextPaint() { return plainTextPaint(); }

    default SizedTextPaint avatarTextPaint() { return plainTextPaint(); }

    default Paint tokenPaint() { return null; }

    default Paint tokenGradientPaint() { return null; }

    default boolean useSmallAvatar() { return true; }

    default float avatarCircleDiameter() { return 0; }

    default double getTokenImageVerticalLineGapPercentage() { return 0.2; }

    /**
     * Diameter is the larger of the width of one or two W glyphs and the font height, times 1.05
     * and the square root of 2. Example: width 10 and height 12 give 12 × 1.05 × 1.414, about
     * 17.8.
     */
    static float calculateAvatarCircleDiameter(SizedTextPaint avatarTextPaint, boolean useSmallAvatar)
    {
        float textWidth = avatarTextPaint.measureText(useSmallAvatar ? "W" : "WW");
        Paint.FontMetrics fontMetrics = avatarTextPaint.getFontMetrics();
        float textHeight = fontMetrics.descent - fontMetrics.ascent;

        return (float) (Math.max(textWidth, textHeight) * 1.05 * Math.sqrt(2));
    }

    default FallibleResult<Bitmap> getTokenImage(String filePath, int filterAttrMask, int maxHeight, boolean circleGradient)
    {
        return MISSING_BITMAP;
    }

    /**
     * Shared empty result: reports not failed and a null value.
     */
    FallibleResult<Bitmap> MISSING_BITMAP = new FallibleResult<Bitmap>() {
        @Override
        public boolean isFailed()
        {
            return false;
        }

        @Override
        public Bitmap getValue()
        {
            return null;
        }
    };

    default float getDefaultAscent()
    {
        return plainTextPaint().getFontMetrics().ascent;
    }

    default float getDefaultDescent()
    {
        return plainTextPaint().getFontMetrics().descent;
    }

    default float getGradientWidth()
    {
        return 0.0f;
    }

    default boolean shouldKeepRightMargin()
    {
        return true;
    }

    default boolean shouldTruncatePillForOversizedText()
    {
        return true;
    }
}
