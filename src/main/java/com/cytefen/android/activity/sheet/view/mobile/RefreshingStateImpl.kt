/*
 * Tracks a grid refresh. A refresh that finishes or fails returns to ViewStateImpl. A row action
 * that starts meanwhile moves to ActionStateImpl.
 */
package com.cytefen.android.activity.sheet.view.mobile

import com.cytefen.android.framework.util.ErrorUtil

/**
 * Refreshing the grid state.
 */

internal class RefreshingStateImpl : StateImpl(), RefreshingState {

    override fun onRefreshDone(): StateImpl {
        return ViewStateImpl()
    }

    override fun onRefreshFailed(): StateImpl {
        return ViewStateImpl()
    }

    override fun performAction(rowId: Long, actionId: String, position: Int): StateImpl {
        return ActionStateImpl(rowId, actionId, position)
    }

    override fun onActionSuccess(): StateImpl {
        // A successful action starts a fresh refresh so the grid shows its result.
        return RefreshingStateImpl()
    }

    override fun onActionFailure(rowId: Long, exception: java.lang.Exception): StateImpl {
        // Do not proceed to ActionFailureState when offline
        if (ErrorUtil.isOfflineException(exception)) {
            return this
        }
        // Any failure that is not an offline failure goes to the failure state for that row.
        return ActionFailureStateImpl(rowId)
    }
}
