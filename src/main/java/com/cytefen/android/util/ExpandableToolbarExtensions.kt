/*
 * Wires the toolbar's attachment, comment-thread, unread-comment and proof-version suppliers to
 * row data held by GridViewModel. One overload reads the row under the grid's current selection
 * each time a supplier runs. The other looks a row up by id.
 */
package com.cytefen.android.util

import com.cytefen.android.activity.sheet.ExpandableToolbarContentsManipulator
import com.cytefen.android.activity.sheet.statemachine.GridStateMachine
import com.cytefen.android.activity.sheet.viewmodel.GridViewModel
import com.cytefen.android.activity.sheet.viewmodel.getGridRow

fun ExpandableToolbarContentsManipulator.prepareToolbarAssociatedDataForGrid(
    gridStateMachine: GridStateMachine,
    gridViewModel: GridViewModel
) {
    // The selection is read whenever the manipulator invokes this lambda, not when it is
    // registered.
    setAttachmentCount {
        val selection = gridStateMachine.selection
        if (selection.isRow || selection.isCell) {
            // Selection y is shifted down by one to give the row index, so y = 3 reads row index
            // 2.
            val index = selection.y - 1
            // With a row or cell selected, currentData must be non-null, or !! throws.
            gridViewModel.currentData!!.getGridRow(index).attachmentCount
        } else {
            0
        }
    }

    setCommentThreadCount {
        val selection = gridStateMachine.selection
        if (selection.isRow || selection.isCell) {
            val index = selection.y - 1
            gridViewModel.currentData!!.getGridRow(index).commentThreadCount
        } else {
            0
        }
    }

    setUnreadComments {
        val selection = gridStateMachine.selection
        if (selection.isRow || selection.isCell) {
            val index = selection.y - 1
            gridViewModel.currentData!!.getGridRow(index).hasUnreadConversations
        } else {
            false
        }
    }

    setProofVersion {
        val selection = gridStateMachine.selection

        if (selection.isRow || selection.isCell) {
            val index = selection.y - 1
            // A row without proof reports version 0, the same as having no row or cell selected.
            gridViewModel.currentData!!.getGridRow(index).proof?.currentVersion ?: 0
        } else {
            0
        }
    }
}

/**
 * Unlike the selection-based overload, a null currentData or unknown rowId yields 0 or false
 * instead of throwing.
 */
fun ExpandableToolbarContentsManipulator.prepareToolbarAssociatedDataForGrid(rowId: Long, gridViewModel: GridViewModel) {
    setAttachmentCount { gridViewModel.currentData?.getGridRowById(rowId)?.attachmentCount ?: 0 }
    setCommentThreadCount { gridViewModel.currentData?.getGridRowById(rowId)?.commentThreadCount ?: 0 }
    setUnreadComments { gridViewModel.currentData?.getGridRowById(rowId)?.hasUnreadConversations ?: (false) }
    setProofVersion { gridViewModel.currentData?.getGridRowById(rowId)?.proof?.currentVersion ?: 0 }
}
