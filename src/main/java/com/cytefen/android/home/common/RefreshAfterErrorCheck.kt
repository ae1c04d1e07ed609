package com.cytefen.android.home.common

/**
 * Lets refreshRecyclerViewContent escalate to a forced full refresh when needed.
 */
private suspend fun HomeFragmentBase.refreshAfterErrorCheck() = refreshRecyclerViewContent(allowForceFullRefresh = true)
