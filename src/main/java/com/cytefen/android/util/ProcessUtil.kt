package com.cytefen.android.util

import android.os.Process

/**
 * Ends the app's process, for states the app can't recover from in place (a corrupted database).
 */
object ProcessUtil {
    @JvmStatic
    fun terminateApplication() {
        Process.killProcess(Process.myPid())
    }
}
