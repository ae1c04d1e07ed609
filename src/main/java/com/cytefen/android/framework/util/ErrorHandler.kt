package com.cytefen.android.framework.util

/**
 * The onFailure callback is optional and may receive null instead of the exception.
 */
interface ErrorHandler {
    /**
     * Default handler for an exception.
     * Will log and handle the exception.
     *
     * @param exception
     */
    fun onError(exception: Throwable?, onFailure: ((Throwable?) -> Unit)?)
}
