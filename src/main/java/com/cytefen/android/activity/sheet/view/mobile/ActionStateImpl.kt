/*
 * Running-row-action state. Refreshes are ignored and success moves to refreshing. A failure goes
 * back to plain view when the exception is an offline one, and otherwise to a failure state that
 * keeps the failing row id. Starting another action replaces this state.
 */
package com.cytefen.android.activity.sheet.view.mobile

import com.cytefen.android.framework.util.ErrorUtil

class ActionStateImpl(
    override val rowId: Long,
    override val actionId: String,
    override val position: Int
) : StateImpl(), ActionState {

    override fun onRefresh(): StateImpl {
        return this
    }

    override fun onActionSuccess(): StateImpl {
        return RefreshingStateImpl()
    }

    override fun onActionFailure(rowId: Long, exception: Exception): StateImpl {
        return when {
            ErrorUtil.isOfflineException(exception) -> ViewStateImpl()
            else -> ActionFailureStateImpl(rowId)
        }
    }

    override fun performAction(rowId: Long, actionId: String, position: Int): StateImpl {
        return ActionStateImpl(rowId, actionId, position)
    }
}
