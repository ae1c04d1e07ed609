/*
 * Delegates directly to refreshOfflineDashboards on the view model and returns its result.
 */
package com.cytefen.android.home

internal suspend fun HomeActivityViewModel.launchedOfflineDashboardsRefresh() = refreshOfflineDashboards()
