package com.cytefen.android.util;

import android.view.View;

public final class ViewUtil {
    /**
     * Checks if a point is within view bounds.
     */
    public static boolean isPointInChildView(View view, int x, int y) {
        float viewX = x - view.getX();
        float viewY = y - view.getY();
        return 0 <= viewX && viewX <= view.getWidth() && 0 <= viewY && viewY <= view.getHeight();
    }

        /**
         * Checks if the X coordinate of the given x,y is within view bounds without regard to vertical position.
         */

     public static boolean isPointInChildViewWidthwise(View view, int x) {
        float viewX = x - view.getX();
        return 0 <= viewX && viewX <= view.getWidth();
    }
}
