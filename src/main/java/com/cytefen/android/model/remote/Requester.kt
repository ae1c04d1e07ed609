package com.cytefen.android.model.remote

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.cytefen.android.logger.Logger
import com.cytefen.android.model.Transactional
import com.cytefen.android.util.Assume

import java.io.IOException
import java.net.URL
import java.nio.charset.StandardCharsets

import kotlin.coroutines.coroutineContext

import kotlinx.coroutines.Job

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Abstract base class for all network requests.
 *
 * Handles enqueuing HTTP requests, managing request/response lifecycle, and invoking abstract methods
 * for building requests and processing responses.
 */
abstract class Requester(
    private val _url: URL,
    private val _httpClient: OkHttpClient,
    private val _userAgent: String
) {

    /**
     * Executes the network request.
     *
     */
    @Throws(IOException::class, Transactional.AbortedException::class)
    @Synchronized
    open fun execute() {
        // User-Agent is set before buildRequest, so a subclass calling header() can replace it.
        val requestBuilder = Request.Builder()
        requestBuilder.url(_url)
                .header("User-Agent", _userAgent)

        buildRequest(requestBuilder)
        val request = requestBuilder.build()

        // Enqueue the HTTP request.
        val call = _httpClient.newCall(request)
        // An already interrupted thread returns without executing the call, and no response method
        // runs.
        if (Thread.currentThread().isInterrupted) {
            return
        }

        try {
            val callback = RequestCallback()
            // The call runs asynchronously, but this thread blocks in callback.response until a
            // callback arrives. That keeps the wait interruptible.
            FirebasePerfOkHttpClient.enqueue(call, callback)

            val response = callback.response
            // The response is closed after the handlers, even if one of them throws.
            response.use {
                val code = response.code
                // This hook runs for every status code, before the success or error reader.
                onResponse(response)

                // Forward the response to the appropriate response method.
                when (code) {
                    // Only 200 is treated as success. Every other code, including other 2xx, goes
                    // to readErrorResponse.
                    200 -> readSuccessResponse(response)
                    else -> readErrorResponse(response)
                }
            }
        } catch (e: InterruptedException) {
            // On interruption the in-flight call is cancelled. The interrupt flag, which wait()
            // cleared, is restored so callers can still see it.
            call.cancel()
            Thread.currentThread().interrupt()
            return
        } catch (e: IOException) {
            // An IOException raised while the thread is interrupted is dropped. Otherwise it
            // propagates.
            if (!Thread.currentThread().isInterrupted) {
                throw e
            }
        }
    }

    @Throws(IOException::class, Transactional.AbortedException::class)
    @Synchronized
    open suspend fun request() {
        val requestBuilder = Request.Builder()
        requestBuilder.url(_url)
            .header("User-Agent", _userAgent)

        buildRequest(requestBuilder)
        val request = requestBuilder.build()

        // Enqueue the HTTP request.
        val call = _httpClient.newCall(request)
        // Tying the call to this coroutine's Job means cancelling the coroutine cancels the HTTP
        // request.
        val def = call.enqueueAsync(coroutineContext[Job])

        Logger.d("Requester start await ${coroutineContext[Job]?.toString() ?: "null"} ${Thread.currentThread().name}")
        // await rethrows the IOException passed to onFailure.
        def.await().use { response ->
            Logger.d("Requester start response processing ${coroutineContext[Job]?.toString() ?: "null"} ${Thread.currentThread().name}")
            val code = response.code
            onResponse(response)

            when (code) {
                200 -> readSuccessResponse(response)
                else -> readErrorResponse(response)
            }
            Logger.d("Requester done ${coroutineContext[Job]?.toString() ?: "null"} ${Thread.currentThread().name}")
        }
    }

    /**
     * Hook method called after response received.
     *
     * @param response the received response
     */
    protected open fun onResponse(response: Response) {}

    /**
     * Abstract method to build the request.
     *
     * @param request a request builder to build the final request from
     */
    protected abstract fun buildRequest(request: Request.Builder)

    /**
     * Abstract method called when an error response has been received.
     *
     * @param response the error response that was received
     */
    @Throws(IOException::class)
    protected abstract fun readErrorResponse(response: Response)

    /**
     * Abstract method called when a success response has been received.
     *
     * @param response the successful response which was received
     */
    @Throws(IOException::class, Transactional.AbortedException::class)
    protected abstract fun readSuccessResponse(response: Response)

    /**
     * A callback to handle the asynchronous completion of the network request
     */
    private class RequestCallback : Callback {
        // Only the first callback is recorded. _done makes any later one a no-op.
        private var _done: Boolean = false
        private var _response: Response? = null
        private var _exception: IOException? = null

        @get:Synchronized
        @get:Throws(InterruptedException::class, IOException::class)
        internal val response: Response
            get() {
                // Waiting in a loop guards against spurious wakeups.
                while (!_done) {
                    (this as Object).wait()
                }

                if (_exception != null) {
                    // The elvis fallback only satisfies nullability, since _exception was checked
                    // just above.
                    throw _exception ?: IOException()
                }

                // With _done set and no exception, onResponse stored the response.
                return Assume.notNull(_response)
            }


        @Synchronized
        override fun onFailure(call: Call, ex: IOException) {
            if (_done) return
            _exception = ex
            _done = true
            (this as Object).notifyAll()
        }

        @Synchronized
        override fun onResponse(call: Call, response: Response) {
            if (_done) return
            _response = response
            _done = true
            (this as Object).notifyAll()
        }
    }

    /**
     * One key and value of a form body (PostFormRequester sends them in order).
     */
    class Param(val key: String, val value: String)

    companion object {
        // The media type for JSON bodies or responses.
        @JvmStatic
        protected val MEDIA_JSON: MediaType = Assume.notNull("application/json;charset=UTF-8".toMediaTypeOrNull())

        /**
         * Determines whether a media type is the expected media type for JSON bodies and responses.
         *
         * @param mediaType media type
         * @return true if this is the expected JSON media type; false otherwise
         */
        protected fun isMediaJson(mediaType: MediaType?): Boolean {
            // charset(UTF_8) falls back to UTF-8 when no charset parameter is given, so plain
            // "application/json" also matches.
            return mediaType != null &&
                    mediaType.type == MEDIA_JSON.type &&
                    mediaType.subtype == MEDIA_JSON.subtype &&
                    Assume.notNull(mediaType.charset(StandardCharsets.UTF_8)) == MEDIA_JSON.charset()
        }
    }
}
