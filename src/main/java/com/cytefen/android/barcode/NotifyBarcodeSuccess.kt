package com.cytefen.android.barcode

import com.google.android.gms.vision.barcode.Barcode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Notify barcode received success only if fragment was not released.
 *
 * Ensure callback is fired on the main thread.
 */
suspend fun BarcodeCapture.notifyBarcodeSuccess(barcode: Barcode) {
    withContext(Dispatchers.Main) {
        // Release may happen while waiting for the main thread. Checking after the switch keeps
        // the callback from firing on a released fragment.
        if (!isReleased) {
            callback.onSuccess(barcode)
        }
    }
}
