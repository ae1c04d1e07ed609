package com.cytefen.android.util

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.util.DisplayMetrics

/**
 * Screen shape and size queries that views and controllers use to pick layouts.
 */
object ScreenUtil {
    /** The smallest width, in dp, from which the app lays itself out as on a tablet (sw600dp). */
    private const val TABLET_MIN_WIDTH_DP = 600

    @JvmStatic
    fun isPortrait(context: Context): Boolean =
        context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT

    @JvmStatic
    fun isLandscape(context: Context): Boolean =
        context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    @JvmStatic
    fun isTablet(context: Context): Boolean =
        context.resources.configuration.smallestScreenWidthDp >= TABLET_MIN_WIDTH_DP

    @JvmStatic
    fun getDisplayMetrics(context: Context): DisplayMetrics = context.resources.displayMetrics

    /**
     * The height of the activity's window (smaller than the display in multi-window mode); for
     * other contexts the display height.
     */
    @JvmStatic
    fun getCurrentWindowHeight(context: Context): Int =
        if (context is Activity) {
            context.windowManager.currentWindowMetrics.bounds.height()
        } else {
            getDisplayMetrics(context).heightPixels
        }
}
