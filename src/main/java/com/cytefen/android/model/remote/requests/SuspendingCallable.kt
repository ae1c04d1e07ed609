/*
 * Contract for a suspending request that returns a value or throws IOException or
 * Transactional.AbortedException.
 */
package com.cytefen.android.model.remote.requests

import com.cytefen.android.framework.util.Transactional
import java.io.IOException

interface SuspendingCallable<T: Any?> {
    @Throws(IOException::class, Transactional.AbortedException::class)
    suspend fun request(): T
}
