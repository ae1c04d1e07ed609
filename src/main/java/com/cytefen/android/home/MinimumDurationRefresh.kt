package com.cytefen.android.home

import kotlinx.coroutines.delay

/**
 * Holds the minimum-duration refreshing flag at true for 1800 ms,
 * resetting it to false afterwards, also on failure or cancellation.
 */
internal suspend fun HomeActivityViewModel.minimumDurationRefresh() = try {
    refreshingMinimumDurationStateFlow.value = true
    // delay throws CancellationException on cancellation, so waiting stops early but the flag
    // still resets.
    delay(1800)
} finally {
    refreshingMinimumDurationStateFlow.value = false
}
