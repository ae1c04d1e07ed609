/*
 * Runs Retrofit calls in a loop of up to three attempts, throttling through a shared RateLimiter
 * before each one. A 429 reply passes the attempt index to the limiter and loops again, while
 * codes of 400 or above go to ErrorParser and end the loop. An IOException is logged and retried
 * after a delay, unless it is a CallException or comes on the last attempt. Three rate-limited
 * replies yield null.
 */
package com.cytefen.android.model.util

import com.cytefen.android.apiclientprovider.dto.ApiResponse
import com.cytefen.android.logger.Logger
import com.cytefen.android.model.remote.ApiRequester
import com.cytefen.android.model.remote.RateLimiter
import com.cytefen.android.model.remote.handleMaintenanceNotification
import com.cytefen.android.model.remote.requests.CallException
import java.io.IOException
import kotlinx.coroutines.delay
import retrofit2.Response

suspend fun <T> apiCall(
    rateLimiter: RateLimiter = ApiRequester.s_rateLimiter,
    networkCall: suspend () -> Response<out ApiResponse<T>>
): T? {
    for (attempt in 0 until 3) {
        rateLimiter.throttle()

        try {
            val response = networkCall()
            if (!response.checkForErrors(attempt, rateLimiter)) {
                // Only the result field of the ApiResponse envelope is returned, so a missing body
                // also gives null.
                return response.body()?.result
            }
        } catch (e: IOException) {
            e.handleIOException(attempt)
        }
    }

    return null
}

suspend fun <T> rawApiCall(
    rateLimiter: RateLimiter = ApiRequester.s_rateLimiter,
    networkCall: suspend () -> Response<T>
): T? {
    for (attempt in 0 until 3) {
        rateLimiter.throttle()

        try {
            val response = networkCall()
            if (!response.checkForErrors(attempt, rateLimiter)) {
                // Unlike apiCall, the whole body is returned without unwrapping.
                return response.body()
            }
        } catch (e: IOException) {
            e.handleIOException(attempt)
        }
    }

    return null
}

// Returns true when the request was rate limited and should be retried.
private suspend fun Response<*>.checkForErrors(attempt: Int, rateLimiter: RateLimiter): Boolean {
    // Headers are checked on every reply before the status code, so 429 and error replies reach it
    // too.
    handleMaintenanceNotification(headers())

    when {
        code() == 429 -> {
            rateLimiter.handleRateExceeded(attempt)
            return true
        }
        code() >= 400 -> {
            ErrorParser.parseRemoteError(code(), message(), errorBody()?.byteStream())
        }
    }

    return false
}

private suspend fun IOException.handleIOException(attempt: Int) {
    Logger.w(this, "Network call failed")

    // The delay is 2^attempt × 500 ms, which is 500 ms after attempt 0 and 1000 ms after attempt
    // 1, while attempt 2 rethrows instead.
    if (this is CallException || attempt.isLastAttempt()) {
        throw this
    } else {
        // Exponential backoff before the next attempt
        delay(Math.pow(2.0, attempt.toDouble()).toFloat().toLong() * 500)
    }
}

private fun Int.isLastAttempt(): Boolean {
    // This must stay equal to the loop bound minus one in both callers.
    return this == 2
}
