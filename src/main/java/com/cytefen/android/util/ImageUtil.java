/*
 * Shows a drawable's enabled state through alpha: full opacity, or 0x4d (77 of 255, about 30%)
 * when disabled.
 */
package com.cytefen.android.util;

import android.graphics.drawable.Drawable;

public final class ImageUtil {
    public static void setEnabledViewState(Drawable d, boolean enabled) {
        if (d != null) {
            d.mutate().setAlpha(enabled ? 0xff : 0x4d);
        }
    }
}
