/*
 * Runs a suspending operation, retrying on any Exception with growing pauses between attempts.
 */
package com.cytefen.android.util

import com.cytefen.android.logger.Logger
import kotlinx.coroutines.delay

suspend fun <T> retryWithExponentialBackoff(
    maxRetries: Int = 3,
    initialDelayMillis: Long = 2000L,
    backoffMultiplier: Double = 2.0,
    operation: suspend () -> T
): T {
    var delayMillis = initialDelayMillis
    // With defaults, four attempts run, pausing 2000, 4000 and 8000 ms after the first three
    // failures.
    for (attempt in 0..maxRetries) {
        try {
            return operation()
        } catch (e: Exception) {
            // The last attempt rethrows instead of retrying
            if (attempt >= maxRetries) {
                throw e
            }
            Logger.e(e,"Retry attempt $attempt failed")
            delay(delayMillis)
            delayMillis = (delayMillis * backoffMultiplier).toLong()
        }
    }

    // Reached only when maxRetries is negative, as the range is then empty and operation never
    // runs.
    throw IllegalStateException("Unreachable code")
}
