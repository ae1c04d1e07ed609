package com.cytefen.android.activity.sheet.view.card

import android.view.View
import com.cytefen.android.model.ProofInfo

/**
 * Only the subtask-add and cannot-be-modified callbacks have no default body, so every implementer
 * must provide those two. The rest do nothing by default.
 */
interface CardClickListener {
    fun onCardMenuClicked(card: View) {}

    fun onProofClicked(proofInfo: ProofInfo) {}
    fun onAddSubtaskButtonClicked_cs_yXQ8(parentViewModelIndex: Int)
    fun onEditSubtasksButtonClicked() {}
    fun onCommentsClicked() {}
    fun onAttachmentsClicked() {}
    fun onSubtaskDoubleClicked_PuMmu74(rowId: Long) {}
    fun onCheckboxToggled_eKykEDI(row: Int, column: Int, checked: Boolean) {}
    fun onCannotBeModified()
}
