/*
 * Declares what a cell display view obtains from its host while drawing cells: whether images may
 * be fetched, their maximum height and the background colors for image error and loading states,
 * mapping of server font sizes to device sizes, a text wrapper, pools of SizedTextPaint objects
 * chosen by style and optionally by cell value and flags, style building and lookup, message
 * bitmaps and a bitmap cache.
 */
package com.cytefen.android.widgets.celldisplay;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.cytefen.android.celldisplay.CellStyleManager;
import com.cytefen.android.model.cellimage.BitmapCache;
import com.cytefen.android.text.TextWrapper;
import com.cytefen.android.util.ObjectPool;
import com.cytefen.android.util.SizedTextPaint;
import com.cytefen.smsheet.DisplayValue;

/**
 * Enables a user of the CellDisplayView to load images into the view.
 */
public interface CellDisplayContext {
    boolean canFetchImage();

    int getImageMaxHeight();

    int getImageErrorBackgroundColor();

    int getImageLoadingBackgroundColor();

    float getDeviceToServerFontSizeRatio();

    // Maps a font size in server points to a font size in device points.
    float mapServerFontSize(float serverFontSizePoints);

    @NonNull TextWrapper getTextWrapper();

    // Returns a bitmap for the given message.
    Bitmap getMessageBitmap(@NonNull DisplayValue.Message message);

    /**
     * The overloads that also take the cell value let an implementation pick paints by text as
     * well as by style; the link pools additionally take flags.
     */
    @NonNull ObjectPool<SizedTextPaint> getCellTextPaintPool(@NonNull CellStyleManager.Style style);

    @NonNull ObjectPool<SizedTextPaint> getCellTextPaintPool(@NonNull String cellValue, @NonNull CellStyleManager.Style style);

    @NonNull ObjectPool<SizedTextPaint> getCellLinkPaintPool(@NonNull CellStyleManager.Style style, int flags);

    @NonNull ObjectPool<SizedTextPaint> getCellLinkPaintPool(@NonNull String cellValue, @NonNull CellStyleManager.Style style, int flags);

    @NonNull ObjectPool<SizedTextPaint> getCellAvatarPaintPool();

    boolean shouldUseMobileStyle();

    @NonNull CellStyleManager.Style.Builder getStyleBuilder();

    /**
     * May return null, so callers must handle the case where no style results.
     */
    @Nullable CellStyleManager.Style obtainStyle(CellStyleManager.Style style, int formatting, int flags);

    @WorkerThread
    int getProfileImageOriginalSize();

    @NonNull BitmapCache getBitmapCache();
}
