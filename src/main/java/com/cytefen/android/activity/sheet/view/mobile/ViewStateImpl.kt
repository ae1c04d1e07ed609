/*
 * Represents the idle viewing state from which most user activity starts. Editing, clearing,
 * refreshing, contact permissions and row actions each lead into their own state, while permission
 * results that arrive here change nothing.
 */
package com.cytefen.android.activity.sheet.view.mobile

import com.cytefen.android.framework.util.ErrorUtil
import com.cytefen.android.model.ViewModelColumnIndex
import com.cytefen.android.model.ViewModelRowIndex

internal class ViewStateImpl : StateImpl(), ViewState {

    /**
     * Non-editable cells are ignored by returning the same state; this needs gridProvider to be
     * attached first.
     */
    override fun editField(rowViewModelIndex: ViewModelRowIndex, columnViewModelIndex: ViewModelColumnIndex): StateImpl {
        if (!gridProvider.isCellEditable(rowViewModelIndex, columnViewModelIndex)) {
            return this
        }

        return EnteringEditModeStateImpl(rowViewModelIndex, columnViewModelIndex)
    }

    override fun onHandleContactPermissions(rowViewModelIndex: ViewModelRowIndex, columnViewModelIndex: ViewModelColumnIndex): StateImpl {
        return RequestContactPermissionsStateImpl(rowViewModelIndex, columnViewModelIndex)
    }

    override fun onRefresh(): StateImpl = RefreshingStateImpl()

    override fun onRefreshLocally(): StateImpl = RefreshingLocallyStateImpl()

    /**
     * Clearing first enters edit mode, passing a ClearFieldStateImpl for the same cell as the
     * third argument to EnteringEditModeStateImpl.
     */
    override fun clearField(rowViewModelIndex: ViewModelRowIndex, columnViewModelIndex: ViewModelColumnIndex): StateImpl =
            EnteringEditModeStateImpl(rowViewModelIndex, columnViewModelIndex, ClearFieldStateImpl(rowViewModelIndex, columnViewModelIndex))

    override fun performAction(rowId: CyteFenId, actionId: String, position: Int): StateImpl {
        return ActionStateImpl(rowId, actionId, position)
    }

    /**
     * A successful action reloads the sheet through RefreshingStateImpl.
     */
    override fun onActionSuccess(): StateImpl {
        return RefreshingStateImpl()
    }

    /**
     * An offline failure keeps viewing without showing an error state; any other failure moves to
     * ActionFailureStateImpl for that row.
     */
    override fun onActionFailure(rowId: CyteFenId, exception: Exception): StateImpl {
        return if (ErrorUtil.isOfflineException(exception)) {
            this
        } else {
            ActionFailureStateImpl(rowId)
        }
    }

    override fun onCameraPermissionGranted(): StateImpl = this

    override fun onCameraPermissionDenied(): StateImpl = this

    override fun onContactPermissionGranted(): StateImpl = this

    override fun onContactPermissionDenied(): StateImpl = this

}
