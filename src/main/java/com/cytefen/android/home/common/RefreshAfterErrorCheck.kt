/*
 * Reloads the recycler view content, always forcing a refresh.
 */
package com.cytefen.android.home.common

internal suspend fun HomeFragmentBase.refreshAfterErrorCheck() = refreshRecyclerViewContent(forceRefresh = true)
