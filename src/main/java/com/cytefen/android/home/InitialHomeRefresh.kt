package com.cytefen.android.home

/**
 * Suspends until refreshHome completes; its result and exceptions pass through unchanged.
 */
private suspend fun HomeActivityViewModel.initialHomeRefresh() = refreshHome()
