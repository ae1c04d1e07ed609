package com.cytefen.android.barcode

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Disable the shutter only if fragment was not released.
 */
suspend fun BarcodeCapture.disableShutter() {
    withContext(Dispatchers.Main) {
        // Checked on the main thread, so the shutter is never changed after release.
        if (!isReleased) {
            callback.captureView.setShutterEnabled(false)
        }
    }
}
