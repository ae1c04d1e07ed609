package com.cytefen.android.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * Scale utilities.
 */
public final class ScaleUtils
{
    /**
     * Returns pixels from dp, scaling appropriately.
     *
     * @param context The context of the view being displayed.
     * @param dpValue The dp value.
     * @return pixel value
     */
    public static int pixelsFromDips(Context context, int dpValue)
    {
        return pixelsFromDips(context.getResources(), dpValue);
    }

    /**
     * Returns pixels from dp, scaling appropriately.
     *
     * @param resources The resources instance for the view being displayed.
     * @param dpValue The dp value.
     * @return pixel value
     */
    public static int pixelsFromDips(Resources resources, int dpValue)
    {
        // Scale from dp to pixels.

        // The dp-to-px formula ==>  px = dp * (dpi / 160).

        // Where...  1. 'px' is pixels.

        //           2. 'dp' is dps which is dip which is density independent pixel

        //           3. 'dpi' is dpi which is Dots Per Inch.
        //                    density of pixels on screen as pixels per inch.

        //           4. metrics.density is dpi / 160.
        float scale = resources.getDisplayMetrics().density;
        // Rounds to the nearest pixel: 10 dp at density 1.5 gives 15 px, and at density 2.625
        // gives 26.25, which becomes 26.
        return Math.round(dpValue * scale);
    }

    /**
     *  Computes and returns absolute pixel size of provided server font size.
     *
     * @param context Current context.
     * @param sizePt Font size in pt.
     * @return Font size in pixels.
     */
    public static float pixelsFromServerFontSize(Context context, float sizePt)
    {
        return pixelsFromServerFontSize(context.getResources(), sizePt);
    }

    /**
     *  Computes and returns absolute pixel size of provided server font size.
     *
     * @param resources Resources of current context.
     * @param sizePt Font size in pt.
     * @return Font size in pixels.
     */
    public static float pixelsFromServerFontSize(Resources resources, float sizePt)
    {
        // Uses 72 points per inch and horizontal dpi, unrounded: 12 pt at 320 xdpi gives 53.33 px.
        return sizePt * resources.getDisplayMetrics().xdpi / 72.0f;
    }

    /**
     *  Computes the number of device pixels per server point, a server point being 1/96 inch.
     *
     * @param resources The resource set for the context.
     * @return Device pixels per server point.
     */
    public static float getDevicePixelsPerServerPt(Resources resources)
    {
        // Uses 96 per inch, unlike the 72 used for font sizes above: 480 xdpi gives 5 px per
        // server point.
        return (resources.getDisplayMetrics().xdpi) / 96.0f;
    }
}
