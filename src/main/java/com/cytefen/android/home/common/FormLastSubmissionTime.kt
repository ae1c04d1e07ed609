package com.cytefen.android.home.common

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

private const val RECENT_ACTIVITY_MS = 5000L

/**
 * Collects the last activity times and marks activity as recent whenever a time lies less than
 * [RECENT_ACTIVITY_MS] in the past (or in the future). A timeout job resets the flag to false once
 * that period has passed; any previous timeout job is cancelled first.
 */
suspend fun detectRecentActivity(
    coroutineScope: CoroutineScope,
    getCurrentTimeMillis: () -> Long,
    lastActivityTimeFlow: Flow<Long>,
    activityOccurredRecentlyStateFlow: MutableStateFlow<Boolean>,
    getTimeoutJob: () -> Job?,
    setTimeoutJob: (Job) -> Unit,
) {
    // Each emitted time restarts the recent window, so the flag stays true until
    // RECENT_ACTIVITY_MS after the latest qualifying time.
    lastActivityTimeFlow.collect { lastActivityTimeInFuture ->
        val timeWhenNoLongerRecent = lastActivityTimeInFuture + RECENT_ACTIVITY_MS
        val now = getCurrentTimeMillis()
        // Example: a time of 1000 with now at 3000 gives 6000 > 3000, so the flag turns true and
        // clears after 3000 ms. Older times start no timeout and leave the flag as it is.
        if (timeWhenNoLongerRecent > now) {
            activityOccurredRecentlyStateFlow.value = true
            // Cancelling first keeps an older timeout from clearing the flag that newer activity
            // set.
            getTimeoutJob()?.cancel()
            val timeoutCoroutine = coroutineScope.launch {
                val msUntilTimeout = timeWhenNoLongerRecent - now
                delay(msUntilTimeout)
                activityOccurredRecentlyStateFlow.value = false
            }
            setTimeoutJob(timeoutCoroutine)
        }
    }
}
