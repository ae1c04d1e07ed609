/*
 * Turns a callback-based CallbackFuture into a suspending call. await registers a Callback through
 * the given factory, which by default posts to the main looper, then resumes the coroutine with
 * get(), an exception or a cancellation.
 */
package com.cytefen.android.util

import android.os.Handler
import android.os.Looper
import com.cytefen.smsheet.async.Callback
import com.cytefen.smsheet.async.CallbackFactory
import com.cytefen.smsheet.async.CallbackFactory.FromHandler
import com.cytefen.smsheet.async.CallbackFuture
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Extension function that allows for using any [CallbackFuture] in coroutines, swapping out the
 * need for using [Callback]s
 */
suspend fun <T> CallbackFuture<T>.await(
    callbackFactory: CallbackFactory = FromHandler(
        Handler(
            Looper.getMainLooper()
        )
    )
): T? {
    return suspendCancellableCoroutine { cont ->
        cont.invokeOnCancellation { cancel(true) }
        this.addCallback(callbackFactory.createCallback(object: Callback {
            override fun onCancel() {
                cont.cancel()
            }

            override fun onDone() {
                cont.resume(get())
            }

            override fun onException(ex: Throwable?) {
                // A null throwable is replaced, so the caller always receives some exception.
                cont.resumeWithException(ex ?: Exception("Empty Exception"))
            }
        }))
    }
}
