package com.cytefen.android.home.notifications

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import com.cytefen.android.home.HomeActivity

/**
 * Collect the flow indicating whether a refresh is in progress.
 */
internal suspend fun NotificationsListFragment.collectRefreshingState() {
    (requireActivity() as HomeActivity).viewModel
        .refreshingStateFlow
        .flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
        .collect(RefreshingCollector(this))
}
