/*
 * Callback pair that reports either success or failure with its cause.
 */
package com.cytefen.android.util

interface ResultListener {
    fun onSuccess()
    fun onFailure(ex: Throwable)
}
