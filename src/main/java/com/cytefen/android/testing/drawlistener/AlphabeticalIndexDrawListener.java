/*
 * Receives one alphabetical index draw: symbol counts first, then each symbol with its index,
 * width and paint, then the end.
 */
package com.cytefen.android.testing.drawlistener;

import android.graphics.Paint;

public interface AlphabeticalIndexDrawListener
{
    void onDrawStart(int numSymbols, int numUsedSymbols);

    void onDrawSymbol(String name, int index, int width, Paint paint);

    void onDrawEnd();
}
