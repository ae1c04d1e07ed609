/*
 * Reports whether a point lies strictly inside a view's on-screen rectangle, so x and y must be
 * screen coordinates; points on an edge count as outside.
 */
package com.cytefen.android.util;

import android.view.View;

public final class TouchUtil {
    public static boolean isPointInsideView(final float x, final float y, final View view) {
        final int[] location = new int[2];
        view.getLocationOnScreen(location);
        final int left = location[0];
        final int top = location[1];
        final int right = left + view.getWidth();
        final int bottom = top + view.getHeight();
        return x > left && x < right && y > top && y < bottom;
    }
}
