package com.cytefen.android.framework.network

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.cytefen.android.logger.Logger
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/**
 * The Deferred is a child of parentJob, so cancelling the parent cancels it and, through the
 * completion handler, the OkHttp call.
 */
fun Call.enqueueAsync(parentJob: Job?): Deferred<Response> {
    val job = CompletableDeferred<Response>(parentJob)

    job.invokeOnCompletion { throwable ->
        Logger.d("Requester.Call invokeOnCompletion cancelled:${job.isCancelled} ${Thread.currentThread().name} ${throwable?.toString() ?: "ok" }")
        // completeExceptionally also leaves the job cancelled, so an IOException from OkHttp is
        // told apart from coroutine cancellation.
        if (job.isCancelled) {
            // if the job is cancelled by OkHttp then throwable will be an IOException.
            // If it there is a another throwable then the job was cancelled by the calling Co-Routine
            if (throwable !is IOException) {
                Logger.d("Requester.Call invokeOnCompletion cancel okhttp ${Thread.currentThread().name}")
                cancel()
            }
        }
    }

    // Enqueued through the Firebase wrapper so the call is traced; callbacks run on OkHttp
    // threads.
    FirebasePerfOkHttpClient.enqueue(this, object : Callback {
        override fun onFailure(call: Call, t: IOException) {
            job.completeExceptionally(t)
        }

        override fun onResponse(call: Call, response: Response) {
            if (!job.complete(response)) {
                response.close()
            }
        }
    })
    return job
}
