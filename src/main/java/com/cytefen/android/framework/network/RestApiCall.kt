package com.cytefen.android.framework.network

import com.cytefen.android.framework.maintenance.handleMaintenanceNotification
import com.cytefen.android.logger.Logger
import java.io.IOException
import kotlin.math.pow
import kotlinx.coroutines.delay
import retrofit2.Response

private const val HTTP_SERVER_ERROR = 500
private const val HTTP_RATE_LIMITED = 429
private const val MAX_RETRY_COUNT = 3
@Suppress("MagicNumber")
val HTTP_SERVER_ERROR_5XX_RANGE = HTTP_SERVER_ERROR..599

/**
 * Helper function for calling our REST API endpoints. It:
 *
 *   * Handles and presents error handling behaviors
 *   * Encapsulated retry logic
 *   * Delegates rate limiting to a {[RateLimiter]}
 *   * Responsible for error parsing and handling
 */
suspend fun <T : Any> apiCall(
    rateLimiter: RateLimiter = ApiRequester.s_rateLimiter,
    networkCall: suspend () -> Response<ApiResponse<T>>
): T? {
    // Every attempt, retries included, is throttled first.
    repeat(MAX_RETRY_COUNT) { attempt ->
        rateLimiter.throttle()

        try {
            val response = networkCall()
            if (!checkForErrors(response, attempt, rateLimiter)) {
                return response.body()?.result
            }
        } catch (ex: IOException) {
            handleIOException(ex, attempt)
        }
    }
    // Reached only when the last attempt was rate limited, because an IOException there throws.
    return null
}

/**
 * Helper function for calling core REST API endpoints that are not wrapped by any
 * business logic. It behaves same with [apiCall] except for unwrapping the ApiResponse<T>
 */
suspend fun <T : Any> rawApiCall(
    rateLimiter: RateLimiter = ApiRequester.s_rateLimiter,
    networkCall: suspend () -> Response<T>
): T? {
    repeat(MAX_RETRY_COUNT) { attempt ->
        rateLimiter.throttle()

        try {
            val response = networkCall()
            if (!checkForErrors(response, attempt, rateLimiter)) {
                return response.body()
            }
        } catch (ex: IOException) {
            handleIOException(ex, attempt)
        }
    }
    return null
}

/**
 * Same as [rawApiCall], but returns the whole [Response] instead of only its body.
 */
suspend fun <T : Any> rawApiCallFullResponse(
    rateLimiter: RateLimiter = ApiRequester.s_rateLimiter,
    networkCall: suspend () -> Response<T>
): Response<T>? {
    repeat(MAX_RETRY_COUNT) { attempt ->
        rateLimiter.throttle()

        try {
            val response = networkCall()
            if (!checkForErrors(response, attempt, rateLimiter)) {
                return response
            }
        } catch (ex: IOException) {
            handleIOException(ex, attempt)
        }
    }
    return null
}

/**
 * Returns true when the call should be retried (rate limited), false otherwise.
 */
suspend fun checkForErrors(
    response: Response<*>,
    attempt: Int,
    rateLimiter: RateLimiter
): Boolean {
    // Runs for every response, errors included, before the status code is classified.
    handleMaintenanceNotification(response.headers())
    when {
        response.code() == HTTP_RATE_LIMITED -> {
            rateLimiter.handleRateExceeded(attempt)
            return true
        }
        // Other error codes are never retried. If the parser returns, this response is handed back
        // to the caller.
        response.code() >= 400 -> {
            ErrorParser.parseRemoteError(
                response.code(),
                response.message(),
                response.errorBody()?.byteStream()
            )
        }
    }

    return false
}

/**
 * Attempts are zero-based, so with three tries the last one is 2.
 */
fun Int.isLastAttempt() = this == MAX_RETRY_COUNT - 1

suspend fun handleIOException(ex: IOException, attempt: Int) {
    Logger.w(ex, "Network call failed")
    // A CallException is never retried. Any IOException on the last attempt propagates instead of
    // yielding null.
    if (ex is CallException || attempt.isLastAttempt()) {
        throw ex
    }
    // Backoff doubles per attempt: 500 ms after attempt 0, 1000 ms after attempt 1. The last
    // attempt throws instead of waiting.
    delay(500 * 2f.pow(attempt).toLong())
}
