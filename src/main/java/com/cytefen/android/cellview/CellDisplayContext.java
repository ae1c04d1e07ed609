package com.cytefen.android.cellview;

import android.graphics.Bitmap;

import com.cytefen.android.framework.util.BitmapCache;
import com.cytefen.android.text.TextWrapper;
import com.cytefen.android.util.ObjectPool;
import com.cytefen.android.util.SizedTextPaint;
import com.cytefen.android.ux.celldraw.CellStyleManager.Style;
import com.cytefen.smsheet.DisplayValue;

/**
 * Interface for DisplayData
 */
public interface CellDisplayContext {
    /**
     * Return text wrapper
     */
    TextWrapper getTextWrapper();

    /**
     * Map server's font size to device font size
     *
     * @param fontSize server font size
     * @return device font size
     */
    float mapServerFontSize(float fontSize);

    /**
     * Get a text paint pool for a given style
     */
    ObjectPool<SizedTextPaint> getCellTextPaintPool(Style cellStyle);

    /**
     * Variant that takes the font family explicitly instead of reading the typeface from the
     * style. The other paint settings still come from the style.
     */
    ObjectPool<SizedTextPaint> getCellTextPaintPool(String fontFamily, Style cellStyle);

    /**
     * Get a link paint pool for a given style
     */
    ObjectPool<SizedTextPaint> getCellLinkPaintPool(Style cellStyle, int linkColor);

    /**
     * Variant of the link pool that takes the font family explicitly instead of reading it from
     * the style. The link color still overrides the style's text color.
     */
    ObjectPool<SizedTextPaint> getCellLinkPaintPool(String fontFamily,  Style cellStyle, int linkColor);

    /**
     * Takes no style, so every avatar shares a single paint configuration.
     */
    ObjectPool<SizedTextPaint> getCellAvatarPaintPool();

    /**
     * Return the bitmap for the given message type
     */
    Bitmap getMessageBitmap(DisplayValue.Message message);


    /**
     * Returns the device to server font size ratio
     * @return device to server font size ratio
     */
    float getDeviceToServerFontSizeRatio();

    /**
     * Return the bitmap cache
     */
    BitmapCache getBitmapCache();

    /**
     * Return true if we can fetch remote images
     */
    boolean canFetchImage();

    /**
     * Background color to use while an image is loading in a cell.
     */
    int getImageLoadingBackgroundColor();

    /**
     * Background color to use if an error occurs when trying to download an image.
     */
    int getImageErrorBackgroundColor();

    /**
     * Returns the maximum height to use for remote images in cells.
     */
    int getImageMaxHeight();

    /**
     * Returns if mobile specific styles should be used
     */
    boolean shouldUseMobileStyle();

    /**
     * Instantiate or return an existing instance of Style.
     */
    Style obtainStyle(Style baseStyle, int styleOverride, int displayOverride);

    /**
     * Return an instance of Style.Builder
     */
    Style.Builder getStyleBuilder();

    /**
     * Return the size to use for contact images at original resolution.
     */
    int getProfileImageOriginalSize();

}
