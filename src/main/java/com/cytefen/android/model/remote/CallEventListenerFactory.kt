/*
 * Supplies OkHttp with one event listener per call and attaches metrics only to calls whose URL
 * maps to a known save, load or submit endpoint. Each match builds a CallLoggingContext of latency
 * and data-transfer labels plus the result attributes for success and failure, which a
 * CallEventListener then reports through the shared callback. Any other call gets
 * EventListener.NONE and is not measured.
 */
package com.cytefen.android.model.remote

import android.net.Uri
import com.cytefen.android.metrics.MetricsScreen
import com.cytefen.android.metrics.firebase.LoadResult
import com.cytefen.android.metrics.firebase.NetworkLabel
import com.cytefen.android.metrics.firebase.SaveResult
import com.cytefen.android.metrics.firebase.SubmitResult
import com.cytefen.android.util.Endpoint
import com.cytefen.android.util.UrlUtil
import okhttp3.Call
import okhttp3.EventListener

/** Factory used to create [CallEventListeners][CallEventListener] for certain network calls.  */
class CallEventListenerFactory(private val callback: CallEventCallback) : EventListener.Factory {
    override fun create(call: Call): EventListener {
        val url = call.request().url.toString().let { Uri.parse(it) } ?: return EventListener.NONE

        // The matched endpoint picks the labels; an endpoint not listed here falls to else and
        // returns EventListener.NONE before any listener is built.
        val callLoggingContext: CallLoggingContext = when (UrlUtil.matchUriToEndpoint(url)) {
            // Grid saves and row additions share labels, split into report or sheet metrics by the
            // screen the callback reports at the moment the call is created.
            Endpoint.SAVE_GRID_CALL, Endpoint.ADD_ROW_CALL ->
                if (callback.getCurrentScreen() == MetricsScreen.REPORT_GRID)
                    CallLoggingContext(NetworkLabel.REPORT_SAVE_API_RESPONSE,
                            NetworkLabel.REPORT_SAVE_DATA_TRANSFER, SaveResult.SUCCEEDED, SaveResult.FAILED)
                else
                    CallLoggingContext(NetworkLabel.SHEET_SAVE_API_RESPONSE,
                            NetworkLabel.SHEET_SAVE_DATA_TRANSFER, SaveResult.SUCCEEDED, SaveResult.FAILED)

            Endpoint.LOAD_SHEET_CALL ->
                CallLoggingContext(NetworkLabel.SHEET_LOAD_API_RESPONSE,
                        NetworkLabel.SHEET_LOAD_DATA_TRANSFER, LoadResult.SUCCEEDED, LoadResult.FAILED)

            Endpoint.LOAD_REPORT_CALL ->
                CallLoggingContext(NetworkLabel.REPORT_LOAD_API_RESPONSE,
                        NetworkLabel.REPORT_LOAD_DATA_TRANSFER, LoadResult.SUCCEEDED, LoadResult.FAILED)

            Endpoint.LOAD_DASHBOARD_CALL ->
                CallLoggingContext(NetworkLabel.DASHBOARD_LOAD_API_RESPONSE,
                        NetworkLabel.DASHBOARD_LOAD_DATA_TRANSFER, LoadResult.SUCCEEDED, LoadResult.FAILED)

            Endpoint.SUBMIT_FORM_CALL ->
                CallLoggingContext(NetworkLabel.FORM_SUBMIT_API_RESPONSE,
                        NetworkLabel.FORM_SUBMIT_DATA_TRANSFER, SubmitResult.SUCCEEDED, SubmitResult.FAILED)

            Endpoint.LOAD_FORM_CALL ->
                CallLoggingContext(NetworkLabel.FORM_LOAD_API_RESPONSE,
                        NetworkLabel.FORM_LOAD_DATA_TRANSFER, LoadResult.SUCCEEDED, LoadResult.FAILED)

            else -> return EventListener.NONE
        }

        // Each call gets its own listener, which shares only the factory's callback.
        return CallEventListener(callLoggingContext, callback)
    }
}
