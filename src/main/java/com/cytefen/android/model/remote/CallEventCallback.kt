package com.cytefen.android.model.remote

import com.cytefen.android.metrics.MetricsScreen

/** Callback used by [CallEventListener] to get information from its owner.  */
interface CallEventCallback {
    /** Returns the app's current screen.  */
    fun getCurrentScreen(): MetricsScreen

    /** Called right before the [Call] starts writing to its request body.  */
    fun onRequestHeaderEnd(callLoggingContext: CallLoggingContext)

    /** Called right before the [Call] starts reading from its body.  */
    fun onResponseHeaderEnd(callLoggingContext: CallLoggingContext)

    /** Called right after the [Call] finishes reading its body.  */
    fun onResponseBodyEnd(callLoggingContext: CallLoggingContext)

    /** Called if the call fails for some reason.  */
    fun onCallFailed(callLoggingContext: CallLoggingContext)
}
