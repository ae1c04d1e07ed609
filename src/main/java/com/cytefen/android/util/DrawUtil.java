/*
 * Text height from font metrics: descent minus the negative ascent.
 */
package com.cytefen.android.util;

import android.graphics.Paint;

public final class DrawUtil {

    public static float getTextHeight(Paint.FontMetrics fm) {
        return fm.descent - fm.ascent;
    }
}
