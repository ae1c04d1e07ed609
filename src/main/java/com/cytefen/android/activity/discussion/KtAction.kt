package com.cytefen.android.activity.discussion

import kotlinx.coroutines.CoroutineScope

/**
 * A step of the conversation view models that runs in a coroutine scope and gives a result.
 */
internal interface KtAction<T> {
    suspend fun invoke(scope: CoroutineScope): T
}
