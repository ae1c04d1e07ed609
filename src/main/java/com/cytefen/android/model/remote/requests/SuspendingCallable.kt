package com.cytefen.android.model.remote.requests

import com.cytefen.android.model.Transactional
import java.io.IOException

interface SuspendingCallable<T: Any?> {
    @Throws(IOException::class, Transactional.AbortedException::class)
    suspend fun request(): T
}
