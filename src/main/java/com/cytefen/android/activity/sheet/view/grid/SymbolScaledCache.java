/*
 * Declares a cache that takes DisplayValue messages, returns a Bitmap for each, reports symbol
 * heights and can be rescaled to a DrawScale.
 */
package com.cytefen.android.activity.sheet.view.grid;

import android.graphics.Bitmap;

import com.cytefen.smsheet.DisplayValue;

public interface SymbolScaledCache
{
    void init();

    void rescale(DrawScale scale);

    float getSymbolHeight();

    float getSymbolCellHeight();

    void cacheSymbol(DisplayValue.Message message);

    Bitmap getMessageBitmap(DisplayValue.Message message);
}
