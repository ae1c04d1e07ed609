/*
 * Sends one HTTP request per call through OkHttp, with subclasses shaping the request and
 * consuming the response. There are two entry points: execute blocks the calling thread while
 * holding the instance monitor, and request suspends under a coroutine Mutex while awaiting the
 * deferred result of enqueueAsync. Both set the URL and User-Agent, then call buildRequest, then
 * onResponse, and then hand the response to the success or error reader depending on its status
 * code. The monitor and the mutex are separate locks, so a blocking call and a suspending call on
 * the same instance do not exclude each other.
 */
package com.cytefen.android.framework.network

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.cytefen.android.framework.util.Transactional
import com.cytefen.android.logger.Logger
import com.cytefen.android.util.Assume
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.StandardCharsets
import kotlin.coroutines.coroutineContext
import kotlin.io.use
import kotlinx.coroutines.Job
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

abstract class Requester(protected val _url: URL, protected val _httpClient: OkHttpClient, protected val _userAgent: String) {
    private val mutex = Mutex()

    protected abstract fun buildRequest(requestBuilder: Request.Builder)
    @Throws(IOException::class, Transactional.AbortedException::class)
    protected abstract fun readSuccessResponse(response: Response)
    @Throws(IOException::class)
    protected abstract fun readErrorResponse(response: Response)
    protected open fun onResponse(response: Response) {}

    @Synchronized
    @Throws(IOException::class, Transactional.AbortedException::class)
    open fun execute() {
        val requestBuilder = Request.Builder()

        requestBuilder.url(_url).header("User-Agent", _userAgent)

        buildRequest(requestBuilder)

        val request = requestBuilder.build()
        val call = _httpClient.newCall(request)

        // Catch any interrupts so it doesn't interfere with IO.
        val thread = Thread.currentThread()
        // An already interrupted thread returns here before anything is enqueued, so no request is
        // sent and no reader runs.
        if (thread.isInterrupted) {
            return
        }

        try {
            val callback = RequestCallback()
            // The call is enqueued instead of executed so that this thread waits inside
            // getResponse's wait(), which throws InterruptedException when the thread is
            // interrupted.
            FirebasePerfOkHttpClient.enqueue(call, callback)
            // use closes the response once the readers return or throw.
            callback.getResponse().use { response ->
                val responseCode = response.code

                onResponse(response)

                if (isSuccessfulResponseCode(responseCode)) {
                    readSuccessResponse(response)
                } else {
                    readErrorResponse(response)
                }
            }
        } catch (iex: InterruptedException) {
            // Cancels the pending call and restores the interrupt flag, which wait() clears when
            // it throws, so callers can still see the interrupt.
            call.cancel()
            thread.interrupt()
        } catch (ex: IOException) {
            // An IOException is rethrown only when the thread is not interrupted; otherwise
            // execute returns normally with nothing read.
            if (!thread.isInterrupted) {
                throw ex
            }
        }
    }

    @Throws(IOException::class, Transactional.AbortedException::class)
    open suspend fun request() {
        mutex.withLock {
        val requestBuilder = Request.Builder()

        requestBuilder
            .url(_url)
            .header("User-Agent", _userAgent)

        buildRequest(requestBuilder)

        val request = requestBuilder.build()
        val call = _httpClient.newCall(request)

       // The current Job is passed along and may be null when the coroutine context has no Job.
       val deferredResponse = call.enqueueAsync(coroutineContext[Job])
            Logger.d("Requester start await " + (coroutineContext[Job]?.toString() ?: "null") + " " + Thread.currentThread().name)

       deferredResponse.await().use { response ->
            Logger.d("Requester start response processing " + (coroutineContext[Job]?.toString() ?: "null") + " " + Thread.currentThread().name)

            val responseCode = response.code

            onResponse(response)

            if (isSuccessfulResponseCode(responseCode)) {
                readSuccessResponse(response)
            } else {
                readErrorResponse(response)
            }
            Logger.d("Requester done " + (coroutineContext[Job]?.toString() ?: "null") + " " + Thread.currentThread().name)
        }
        }
    }

    /**
     * Only 200 and 201 count as success; for example, 204 or any redirect code goes to
     * readErrorResponse.
     */
    fun isSuccessfulResponseCode(responseCode: Int): Boolean {
        return responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED
    }

    /**
     * A one-shot latch between the OkHttp dispatcher thread and the waiting caller, in which
     * whichever of onFailure or onResponse arrives first is kept and later callbacks are ignored
     * through done.
     */
    private class RequestCallback : Callback {
        private var exception: IOException? = null
        private var done = false
        private var httpResponse: Response? = null

        @Synchronized
        override fun onFailure(call: Call, exception: IOException) {
            if (!done) {
                this.exception = exception
                done = true

                (this as Object).notifyAll()
            }
        }

        @Synchronized
        override fun onResponse(call: Call, response: Response) {
            if (!done) {
                httpResponse = response
                done = true

                (this as Object).notifyAll()
            }
        }

        @Synchronized
        @Throws(InterruptedException::class, IOException::class)
        internal fun getResponse(): Response {
            while (!done) {
                (this as Object).wait()
            }

            // A stored failure is thrown to the waiting caller in place of a response.
            if (exception != null) {
                throw exception as IOException
            }

            return Assume.notNull<Response>(httpResponse)
        }
    }

    /**
     * One key and value of a form body (PostFormRequester sends them in order).
     */
    class Param(val key: String, val value: String)

    companion object {
        @JvmStatic
        val MEDIA_JSON = "application/json;charset=UTF-8".toMediaType()

        /**
         * A missing charset counts as UTF-8, so "application/json" matches, while "text/json" or
         * "application/json;charset=ISO-8859-1" does not.
         */
        fun isMediaJson(mediaType: MediaType?): Boolean = mediaType != null &&
                mediaType.type == MEDIA_JSON.type &&
                mediaType.subtype == MEDIA_JSON.subtype &&
                Assume.notNull(mediaType.charset(StandardCharsets.UTF_8)) == MEDIA_JSON.charset()
    }
}
