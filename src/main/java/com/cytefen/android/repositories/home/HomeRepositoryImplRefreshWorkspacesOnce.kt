/*
 * A private suspending wrapper that delegates straight to refreshWorkspaces with no added logic.
 */
package com.cytefen.android.repositories.home

private suspend fun HomeRepositoryImpl.refreshWorkspacesOnce() {
    refreshWorkspaces()
}
