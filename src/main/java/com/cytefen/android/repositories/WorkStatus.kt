package com.cytefen.android.repositories

/**
 * The outcome of one background work step: done, to be retried later, or failed for good.
 */
enum class WorkStatus {
    SUCCESS,
    RETRY,
    FAILURE
}
