package com.cytefen.android.framework.network

import com.cytefen.android.framework.maintenance.handleMaintenanceNotification
import com.cytefen.android.framework.util.Transactional
import com.cytefen.android.util.Assume
import com.cytefen.android.util.JsonParserUtil
import com.cytefen.smsheet.StructuredObject
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import java.io.IOException
import java.io.InputStream
import java.io.InterruptedIOException
import java.io.OutputStream
import java.net.URL

/**
 * A specialized [Requester] that executes calls to the Cytefen API.
 *
 * The key difference between this class and [Requester] is that we will perform special handling
 * for rate limit exceeded responses (4003). If we receive one of these responses we put the
 * caller to sleep for an appropriate amount of time and then try again.
 */
abstract class ApiRequester(
    url: URL,
    httpClient: OkHttpClient,
    userAgent: String,
    private val _token: String?,
    protected val _responseHandler: ResponseHandler
) : Requester(url, httpClient, userAgent) {

    /**
     * A JSON encoder that may be used inside a call to [Requester.execute].
     */
    fun interface JsonRequestHandler {
        @Throws(IOException::class)
        fun fillInput(stream: OutputStream)
    }

    /**
     * The primary interface for interacting with the response from a Cytefen API call.
     */
    abstract class ResponseHandler {

        /**
         * Chooses the success path: when true, the raw Response goes to onSuccess(response);
         * otherwise the body is parsed into a StructuredObject first.
         */
        private var isKMMEnabled: Boolean = false

        fun setKMMEnabled(isKMMEnabled: Boolean) {
            this.isKMMEnabled = isKMMEnabled
        }

        /**
         * Called if the remote service reports a successful operation and returns a JSON document.
         *
         * @param result the parsed JSON document
         */
        @Deprecated(
            "Use onSuccess(InputStream, Response) instead.",
            ReplaceWith("onSuccess(stream, response)")
        )
        @Throws(IOException::class, Transactional.AbortedException::class)
        abstract fun onSuccess(result: StructuredObject?)

        /**
         * Called when the remote service reports a successful operation.
         */
        @Throws(IOException::class, Transactional.AbortedException::class)
        abstract fun onSuccess(response: Response)

        /**
         * Called when the remote service reports a successful operation and returns a JSON document.
         *
         * @param stream   the JSON stream returned by the server
         * @param response the HTTP response of the server
         */
        @Throws(IOException::class, Transactional.AbortedException::class)
        open fun onSuccess(stream: InputStream, response: Response) {
            // Here the stream is not read by this method, so the onSuccess(response)
            // implementation must consume the body itself.
            if (isKMMEnabled) {
                onSuccess(response)
            } else {
                // use closes the parsed document after onSuccess returns or throws.
                JsonParserUtil.parseJson(stream).use { parsed ->
                    if (Thread.interrupted()) {
                        // Thread.interrupted clears the flag, so an interrupt before or after the
                        // handler reaches callers as an InterruptedIOException.
                        throw InterruptedIOException()
                    }
                    onSuccess(parsed)
                    if (Thread.interrupted()) {
                        throw InterruptedIOException()
                    }
                }
            }
        }

        /**
         * Called if the remote service reports an error. It is good practice to examine the `errorCode` value to
         * determine whether the occurred error was temporary or permanent. If the error was temporary, it can
         * often be retried by the client.
         *
         * @param errorCode       the HTTP response code returned by the server
         * @param responseMessage the response message of the server
         */
        @Throws(IOException::class)
        internal fun onError(errorCode: Int, responseMessage: String) {
            // A null stream is passed because a non-JSON error body is not parsed.
            ErrorParser.parseRemoteError(errorCode, responseMessage, null)
        }

        /**
         * Called if the remote service reports an error and returns a JSON document. It is good practice to
         * examine the `errorCode` value to determine whether the occurred error was temporary or permanent.
         * If the error was temporary, it can often be retried by the client. You should also look for any
         * non-standard information in the JSON document, as error responses can have different fields.
         *
         * @param errorCode       the HTTP response code returned by the server
         * @param responseMessage the response message of the server
         * @param stream          the  JSON stream returned by the server
         */
        @Throws(IOException::class)
        internal fun onError(errorCode: Int, responseMessage: String, stream: InputStream) {
            ErrorParser.parseRemoteError(errorCode, responseMessage, stream)
        }
    }

    /**
     * A file input stream handler that is used inside a call to [Requester.execute].
     *
     */
    interface FileRequestHandler {
        /**
         * Write some or all of the input stream to an appropriate location, then return.
         *
         * @param stream the output stream that is open to the destination
         */
        @Throws(IOException::class)
        fun fillInput(stream: OutputStream?)
    }

    @Throws(IOException::class, Transactional.AbortedException::class)
    override fun execute() {
        // Only the blocking limiter calls throw InterruptedException; the flag is restored and
        // execute returns without throwing, even though no response was handled.
        try {
            // throttle this request (if necessary) prior to sending it to help avoid rate limits
            s_rateLimiter.throttleBlocking()
            // Counts consecutive 4003 retries for this call; the limiter uses it to decide when to
            // stop retrying.
            var rateLimitCount = 0
            while (true) {
                try {
                    // On success the loop ends; any CallException other than error code 4003 is
                    // rethrown at once.
                    super.execute()
                    break
                } catch (e: CallException) {
                    // unpleasant hack - silently handle rate limits so that the caller does not have to
                    if (e.hasCytefenError() && e.getErrorCode() == 4003) {
                        // inform the rate limit wrapper that an exception was fired and get back a bool that
                        // indicates whether the caller is cleared to call the build method again or whether a
                        // backoff is taking place - this call will block until any backoff is complete
                        if (s_rateLimiter.handleRateExceededBlocking(rateLimitCount)) {
                            // we were instructed to try again, so preform any final request build/writing
                            // then call the builder again and check the response code
                            rateLimitCount++
                            continue
                        }
                        // we were instructed to give up so just kick the exception up to the caller
                    }
                    // Reached for non-rate-limit errors, and for 4003 once the limiter declines
                    // another retry.
                    throw e
                }
            }
        } catch (e: InterruptedException) {
            // restore interrupted state when caught, as per java convention
            Thread.currentThread().interrupt()
        }
    }

    @Throws(IOException::class, Transactional.AbortedException::class)
    override suspend fun request() {
        // throttle this request (if necessary) prior to sending it to help avoid rate limits
        s_rateLimiter.throttle()
        // Same retry loop as execute, but suspending; there is no InterruptedException handling,
        // so coroutine cancellation propagates to the caller.
        var rateLimitCount = 0
        while (true) {
            try {
                super.request()
                break
            } catch (e: CallException) {
                // unpleasant hack - silently handle rate limits so that the caller does not have to
                if (e.hasCytefenError() && e.getErrorCode() == 4003) {
                    // inform the rate limit wrapper that an exception was fired and get back a bool that
                    // indicates whether the caller is cleared to call the build method again or whether a
                    // backoff is taking place - this call will suspend until any backoff is complete
                    if (s_rateLimiter.handleRateExceeded(rateLimitCount)) {
                        // we were instructed to try again, so preform any final request build/writing
                        // then call the builder again and check the response code
                        rateLimitCount++
                        continue
                    }
                    // we were instructed to give up so just kick the exception up to the caller
                }
                throw e
            }
        }
    }

    override fun buildRequest(builder: Request.Builder) {
        // decorate the initial request with API authorization
        if (_token != null) {
            // With a null token no Authorization header is added and the request goes out
            // unauthenticated.
            builder.header("Authorization", "Bearer " + _token)
        }
    }

    @Throws(IOException::class, Transactional.AbortedException::class)
    override fun readSuccessResponse(response: Response) {
        // Maintenance headers are checked before the body is handed to the response handler.
        handleMaintenanceNotification(response.headers)
        // The body must be present; the handler reads the stream directly, so it is not buffered
        // here.
        val stream = Assume.notNull<ResponseBody>(response.body).byteStream()
        _responseHandler.onSuccess(stream, response)
    }

    @Throws(IOException::class)
    override fun readErrorResponse(response: Response) {
        val code = response.code
        val responseMessage = response.message
        val body = Assume.notNull<ResponseBody>(response.body)
        val type = body.contentType()
        // Only JSON error bodies are streamed to the handler; any other content type passes just
        // the code and message.
        if (isMediaJson(type)) {
            val stream = body.byteStream()
            _responseHandler.onError(code, responseMessage, stream)
        } else {
            _responseHandler.onError(code, responseMessage)
        }
    }

    companion object {
        /**
         * One limiter shared by every ApiRequester, so throttling and backoff apply across all API
         * calls in the process.
         */
        internal val s_rateLimiter = RateLimiter()
    }
}
