/*
 * Delegates directly to refreshWorkapps on the view model and returns its result.
 */
package com.cytefen.android.home

internal suspend fun HomeActivityViewModel.launchedWorkappsRefresh() = refreshWorkapps()
