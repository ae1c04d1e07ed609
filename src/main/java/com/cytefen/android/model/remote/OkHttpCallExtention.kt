/*
 * Wraps an OkHttp Call as a coroutine Deferred that completes with the response or the
 * IOException. Cancelling the deferred, or its parent job, cancels the HTTP call.
 */
package com.cytefen.android.model.remote

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.cytefen.android.logger.Logger

import java.io.IOException

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

fun Call.enqueueAsync(parentJob: Job?): Deferred<Response> {
    val result = CompletableDeferred<Response>(parentJob)
    result.invokeOnCompletion {
        Logger.d("Requester.Call invokeOnCompletion cancelled:${result.isCancelled} ${Thread.currentThread().name} ${it?.toString() ?: "ok"}")
        // A failed job also counts as cancelled, so the IOException check skips cancelling a call
        // that has already failed.
        if (result.isCancelled && it !is IOException) {
            Logger.d("Requester.Call invokeOnCompletion cancel okhttp ${Thread.currentThread().name}")
            this.cancel()
        }
    }
    FirebasePerfOkHttpClient.enqueue(this, object : Callback {
        override fun onFailure(call: Call, e: IOException) {
            result.completeExceptionally(e)
        }

        override fun onResponse(call: Call, response: Response) {
            // Completion fails if the deferred was already cancelled, and no caller will then
            // receive the response, so it is closed here.
            if (!result.complete(response)) response.close()
        }
    })
    return result
}
