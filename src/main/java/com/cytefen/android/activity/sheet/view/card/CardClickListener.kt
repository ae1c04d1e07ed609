/*
 * Callbacks a card raises for taps on its parts. All but onAddSubtaskButtonClicked and
 * onCannotBeModified have empty defaults, so implementers must supply at least those two.
 */
package com.cytefen.android.activity.sheet.view.card

import android.view.View
import com.cytefen.android.model.ProofInfo
import com.cytefen.android.model.RowId
import com.cytefen.android.model.ViewModelRowIndex

interface CardClickListener {
    fun onCardMenuClicked(card: View) {}

    fun onProofClicked(proofInfo: ProofInfo) {}
    fun onAddSubtaskButtonClicked(parentViewModelIndex: ViewModelRowIndex)
    fun onEditSubtasksButtonClicked() {}
    fun onCommentsClicked() {}
    fun onAttachmentsClicked() {}
    fun onSubtaskDoubleClicked(rowId: RowId) {}
    fun onCheckboxToggled(row: Int, column: Int, checked: Boolean) {}
    fun onCannotBeModified()
}
