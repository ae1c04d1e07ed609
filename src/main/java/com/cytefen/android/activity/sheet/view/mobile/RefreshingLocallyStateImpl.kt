package com.cytefen.android.activity.sheet.view.mobile

/**
 * Refreshing the grid using only local information
 */

internal class RefreshingLocallyStateImpl : StateImpl(), RefreshingLocallyState {

    override fun onRefreshDone(): StateImpl {
        return ViewStateImpl()
    }

    /**
     * Failure also returns to viewing, the same as success.
     */
    override fun onRefreshFailed(): StateImpl {
        return ViewStateImpl()
    }
}
