package com.cytefen.android.util

/**
 * Simple representation for result of an async operation allowing it to have a value, or for it to indicate
 * that it had an error in case it can not pack a value and an exception
 */
data class AsyncResult<A>(val value: A? = null, val hasError: Boolean = false, val exception: Throwable? = null)
