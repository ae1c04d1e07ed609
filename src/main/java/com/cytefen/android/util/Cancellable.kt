package com.cytefen.android.util

/**
 * An instance which can be cancelled
 */
interface Cancellable {
    /**
     * Cancel this instance
     */
    fun cancel()
}
