/*
 * A private suspending wrapper that delegates straight to refreshPersonalFolder with no added
 * logic.
 */
package com.cytefen.android.repositories.home

private suspend fun HomeRepositoryImpl.refreshPersonalFolderOnce() {
    refreshPersonalFolder()
}
