package com.cytefen.android.model.remote

import java.io.IOException

import okhttp3.Call
import okhttp3.EventListener
import okhttp3.Request
import okhttp3.Response

/**
 * Reports the phases of one network call to the [CallEventCallback], with the metric labels of
 * its [CallLoggingContext]; CallEventListenerFactory makes one for each call it measures.
 */
class CallEventListener(
    private val callLoggingContext: CallLoggingContext,
    private val callback: CallEventCallback
) : EventListener() {

    override fun requestHeadersEnd(call: Call, request: Request) {
        callback.onRequestHeaderEnd(callLoggingContext)
    }

    override fun responseHeadersEnd(call: Call, response: Response) {
        callback.onResponseHeaderEnd(callLoggingContext)
    }

    override fun responseBodyEnd(call: Call, byteCount: Long) {
        callback.onResponseBodyEnd(callLoggingContext)
    }

    override fun callFailed(call: Call, ioe: IOException) {
        callback.onCallFailed(callLoggingContext)
    }
}
