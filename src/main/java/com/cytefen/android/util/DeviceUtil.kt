package com.cytefen.android.util

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Point
import android.os.Build

/**
 * Facts about the device the app runs on.
 */
object DeviceUtil {
    /**
     * True when the device has any camera (front or back).
     */
    @JvmStatic
    fun deviceHasCamera(context: Context): Boolean =
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)

    /**
     * The size in pixels of the window area the activity can use.
     */
    @JvmStatic
    fun getDisplaySize(activity: Activity): Point {
        val bounds = activity.windowManager.currentWindowMetrics.bounds
        return Point(bounds.width(), bounds.height())
    }

    /**
     * True when any of the build's fields names an emulator image.
     */
    @JvmStatic
    fun isRunningOnEmulator(): Boolean = emulatorIndicators().any { it.matchesTest }

    @JvmStatic
    fun isRunningOnKindleFire(): Boolean =
        Build.MANUFACTURER.equals("Amazon", ignoreCase = true) &&
            (Build.MODEL.startsWith("Kindle") || Build.MODEL.startsWith("KF"))

    private fun emulatorIndicators(): List<EmulatorIndicator> = listOf(
        EmulatorIndicator("fingerprint", Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown")),
        EmulatorIndicator("model", Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")),
        EmulatorIndicator("hardware", Build.HARDWARE == "goldfish" || Build.HARDWARE == "ranchu"),
        EmulatorIndicator("product", Build.PRODUCT.startsWith("sdk") || Build.PRODUCT.contains("emulator")),
    )
}
