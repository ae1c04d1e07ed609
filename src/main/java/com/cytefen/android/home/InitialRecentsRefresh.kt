/*
 * Delegates directly to refreshRecents on the view model and returns its result.
 */
package com.cytefen.android.home

internal suspend fun HomeActivityViewModel.initialRecentsRefresh() = refreshRecents()
