package com.cytefen.android.util

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs block on the IO dispatcher and wraps its outcome: the value, or the exception it threw as an
 * error result. Cancellation is not caught, so it still ends the calling coroutine.
 */
suspend fun <T> getAsyncResult(block: suspend () -> T): AsyncResult<T> =
    try {
        withContext(Dispatchers.IO) { AsyncResult(block(), false) }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        AsyncResult(null, true, e)
    }
