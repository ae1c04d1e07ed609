/*
 * Runs row inserts and deletes on the sheet view model for an activity, and skips the request once
 * the activity is destroyed. Each request passes a RowOperationListener, which shows a floating
 * success message, dismisses it on failure, reports a missing row before refreshing the grid, and
 * hands a newly added row's id to the caller. A delete first asks for confirmation in a dialog.
 */
package com.cytefen.android.activity.sheet.view.mobile

import androidx.appcompat.app.AlertDialog

import com.cytefen.android.R
import com.cytefen.android.activity.sheet.viewmodel.SheetViewModel
import com.cytefen.android.framework.activity.CytefenActivityBase
import com.cytefen.android.ux.dialog.FloatingMessage
import com.cytefen.smsheet.SheetEditor

/**
 * Contains methods related to row manipulation (i.e inserting and deleting rows in the sheet).
 */
class RowOperationCallbackImpl(private val activity: CytefenActivityBase, private val viewModel: SheetViewModel, private val floatingMessage: FloatingMessage) {
    /**
     * Inserts visually above rowIndex. After success, rowUpdated receives the new row's id.
     */
    fun onInsertAbove(rowIndex: Int, rowUpdated: (Long) -> Unit) {
        if (!activity.isDestroyed()) {
            val listener = RowOperationListener(R.string.gsm_row_added, null)
            listener.rowUpdated = rowUpdated
            viewModel.insertRow(activity, rowIndex, SheetEditor.RowInsertPolicy.VisualAbove, listener)
        }
    }

    fun onInsertBelow(rowIndex: Int, rowUpdated: (Long) -> Unit) {
        if (!activity.isDestroyed()) {
            val listener = RowOperationListener(R.string.gsm_row_added, null)
            listener.rowUpdated = rowUpdated
            viewModel.insertRow(activity, rowIndex, SheetEditor.RowInsertPolicy.VisualBelow, listener)
        }
    }

    fun onDelete(rowIndex: Int, onDeleteConfirmedCallback: Runnable) {
        // A different prompt is used when the row has children.
        val message = if (viewModel.hasChildren(rowIndex))
            activity.getString(R.string.delete_child_entries)
        else
            activity.getString(R.string.delete_entry_prompt)

        // Only the positive button deletes. Cancel just closes the dialog.
        val dialog = AlertDialog.Builder(activity)
                .setNegativeButton(activity.getString(R.string.dialog_cancel), null)
                .setPositiveButton(activity.getString(R.string.delete)) { _, _ -> deleteEntry(rowIndex, onDeleteConfirmedCallback) }
                .setTitle(null)
                .setMessage(message)
                .create()

        activity.showDialog(dialog)
    }

    /**
     * Deletes the row specified by the given [rowIndex].
     *
     * @param rowIndex  index of the row to delete.
     * @param onDeleteConfirmedCallback  run once the deletion has been requested.
     */
    fun deleteEntry(rowIndex: Int, onDeleteConfirmedCallback: Runnable) {
        // Nothing happens if the activity is destroyed. Otherwise the callback runs right after
        // the delete is requested, not after the listener reports success.
        if (!activity.isDestroyed()) {
            val listener = RowOperationListener(R.string.gsm_saved, null)
            viewModel.deleteRow(activity, rowIndex, listener)
            onDeleteConfirmedCallback.run()
        }
    }

    /**
     * Both message ids are optional, and a null id turns off that message or the progress dialog.
     * Every caller here passes no progress message, so onShowProgress and onClearProgress do
     * nothing for them.
     */
    inner class RowOperationListener(private val _successMessageResId: Int?, private val _progressMessageResId: Int?) : SheetViewModel.RowOperationListener {
        var rowUpdated: ((Long) -> Unit)? = null

        override fun onSuccess() {
            if (_successMessageResId != null) {
                floatingMessage.showActiveMessageWithTimeout(_successMessageResId, 0)
            }

            // Pass the id of the added row, if any, to the callback
            viewModel.getAndClearAddedRowId()?.let {
                rowUpdated?.invoke(it)
            }
        }

        override fun onFailure() {
            floatingMessage.dismissActiveMessageImmediately()
        }

        // Tell the user the row was not found, then refresh the grid
        override fun onRowNotFound(rowIdx: Int) {
            // rowIdx fills the placeholder in the message text, and the lambda passed to
            // errorAlert refreshes the grid.
            val msg = String.format(activity.getString(R.string.error_row_not_found), rowIdx)
            activity.errorAlert(msg) { viewModel.refreshGrid(activity) }
        }

        override fun onShowProgress(rowCount: Int) {
            if (_progressMessageResId != null) {
                activity.showDelayedProgress(activity.getString(_progressMessageResId), null)
            }
        }

        override fun onClearProgress() {
            if (_progressMessageResId != null) {
                activity.dismissActiveDialog()
            }
        }
    }
}
