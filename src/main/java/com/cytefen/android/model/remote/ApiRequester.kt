/*
 * Sends API requests through one rate limiter shared by all instances and passes responses to a
 * ResponseHandler. The blocking execute and the suspending request both throttle first and then
 * call the base Requester. They retry only on a CallException that carries Cytefen error code
 * 4003, and only while the limiter allows the current attempt. buildRequest adds a bearer token
 * when one exists. readSuccessResponse checks the headers for a maintenance notice before
 * streaming the body, and readErrorResponse forwards the body only when it is JSON.
 */
package com.cytefen.android.model.remote

import com.cytefen.android.model.Transactional
import com.cytefen.android.model.remote.requests.CallException
import com.cytefen.android.model.util.ErrorParser
import com.cytefen.android.util.Assume
import com.cytefen.android.util.JsonParserUtil
import com.cytefen.smsheet.JsonGenerator
import com.cytefen.smsheet.StructuredObject
import java.io.IOException
import java.io.InputStream
import java.io.InterruptedIOException
import java.io.OutputStream
import java.net.URL
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

abstract class ApiRequester constructor(
    url: URL,
    httpClient: OkHttpClient,
    userAgent: String,
    private val _token: String?,
    private val _responseHandler: ResponseHandler
) :
    Requester(url, httpClient, userAgent) {

    @Throws(IOException::class, Transactional.AbortedException::class)
    override fun execute() {
        try {
            // Throttling runs once, before the loop, so retries are paced only by
            // handleRateExceededBlocking.
            s_rateLimiter.throttleBlocking()
            // The post-increment passes 0 to the limiter on the first 4003 failure and 1 on the
            // second.
            var attempt = 0
            while (true) {
                try {
                    super.execute()
                    break
                } catch (error: CallException) {
                    // 4003: rate limit exceeded, retry while the limiter allows it
                    if (!error.hasCytefenError() || (error.errorCode != 4003) || !s_rateLimiter.handleRateExceededBlocking(attempt++)) {
                        // Rethrown when the error has no Cytefen error, has a code other than
                        // 4003, or the limiter refuses another attempt.
                        throw error
                    }
                }
            }
        } catch (err: InterruptedException) {
            // Restores the interrupt flag that was cleared when the exception was thrown, so
            // callers can see it; the request then ends without an exception.
            Thread.currentThread().interrupt()
        }
    }

    @Throws(IOException::class, Transactional.AbortedException::class)
    override suspend fun request() {
        s_rateLimiter.throttle()

        var attempt = 0
        while (true) {
            try {
                super.request()
                break
            } catch (error: CallException) {
                // Uses the same retry rule as execute, with the suspending limiter call.
                if (!error.hasCytefenError() || (error.errorCode != 4003) || !s_rateLimiter.handleRateExceeded(attempt++)) {
                    throw error
                }
            }
        }
    }

    protected override fun buildRequest(builder: Request.Builder) {
        if (_token != null) {
            builder.header("Authorization", "Bearer $_token")
        }
    }


    @Throws(IOException::class, Transactional.AbortedException::class)
    override fun readSuccessResponse(response: Response) {
        // check the response headers for a maintenance notification
        val headers = response.headers
        handleMaintenanceNotification(headers)

        val body = response.body
        Assume.notNull(body)
        _responseHandler.onSuccess(body.byteStream())
    }

    @Throws(IOException::class)
    override fun readErrorResponse(response: Response) {
        val statusCode = response.code
        val statusMessage = response.message
        val body = response.body
        Assume.notNull(body)
        // Non-JSON error bodies are not parsed, so only the status code and message reach
        // ErrorParser.
        if (!isMediaJson(body.contentType())) {
            _responseHandler.onError(statusCode, statusMessage)
        } else {
            _responseHandler.onError(statusCode, statusMessage, body.byteStream())
        }
    }


    interface FileRequestHandler {
        @Throws(IOException::class)
        fun fillInput(stream: OutputStream)
    }

    interface JsonRequestHandler {
        @Throws(IOException::class)
        fun fillInput(generator: JsonGenerator)
    }

    abstract class ResponseHandler {

        @Throws(IOException::class, Transactional.AbortedException::class)
        abstract fun onSuccess(result: StructuredObject)

        @Throws(IOException::class, Transactional.AbortedException::class)
        open fun onSuccess(stream: InputStream) {
            // use closes the parsed object even if onSuccess throws.
            JsonParserUtil.parseJson(stream).use {
                // Thread.interrupted clears the flag, and the interruption is turned into an
                // InterruptedIOException before and after processing.
                if (Thread.interrupted()) {
                    throw InterruptedIOException()
                }

                onSuccess(it)

                if (Thread.interrupted()) {
                    throw InterruptedIOException()
                }
            }
        }

        @Throws(IOException::class)
        internal fun onError(errorCode: Int, responseMessage: String): Nothing {
            ErrorParser.parseRemoteError(errorCode, responseMessage, null)
        }

        @Throws(IOException::class)
        internal fun onError(errorCode: Int, responseMessage: String, stream: InputStream): Nothing {
            ErrorParser.parseRemoteError(errorCode, responseMessage, stream)
        }
    }

    companion object {
        /**
         * One limiter is shared by every ApiRequester in the process, so all instances count
         * against the same rate.
         */
        internal val s_rateLimiter = RateLimiter()
    }
}
