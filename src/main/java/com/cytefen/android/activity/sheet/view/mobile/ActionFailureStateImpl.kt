/*
 * Failed-row-action state. A refresh moves to refreshing and a new action moves to a fresh action
 * state. Refresh results and further action outcomes leave this state unchanged, and all other
 * events are inherited from StateImpl.
 */
package com.cytefen.android.activity.sheet.view.mobile

class ActionFailureStateImpl(override val rowId: Long) :
    StateImpl(), ActionFailureState {

    override fun onRefresh(): StateImpl {
        return RefreshingStateImpl()
    }

    override fun performAction(rowId: Long, actionId: String, position: Int): StateImpl {
        return ActionStateImpl(rowId, actionId, position)
    }

    override fun onRefreshDone(): StateImpl {
        return this
    }

    override fun onRefreshFailed(): StateImpl {
        return this
    }

    override fun onActionSuccess(): StateImpl {
        return this
    }

    override fun onActionFailure(rowId: Long, exception: Exception): StateImpl {
        return this
    }
}
