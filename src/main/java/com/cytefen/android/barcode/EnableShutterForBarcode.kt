package com.cytefen.android.barcode

import com.google.android.gms.vision.barcode.Barcode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Enable shutter on captureView only if fragment was not released.
 *
 * Ensure the barcode value is available to the app to make manual captures.
 */
suspend fun BarcodeCapture.enableShutterForBarcode(barcode: Barcode) {
    withContext(Dispatchers.Main) {
        if (!isReleased) {
            // The barcode is stored before the shutter is enabled, so a manual capture always
            // finds a value.
            currentBarcode = barcode
            callback.captureView.setShutterEnabled(true)
        }
    }
}
