package com.cytefen.android.home

/**
 * Suspends until refreshNotifications completes; its result and exceptions pass through unchanged.
 */
private suspend fun HomeActivityViewModel.launchedNotificationsRefresh() = refreshNotifications()
