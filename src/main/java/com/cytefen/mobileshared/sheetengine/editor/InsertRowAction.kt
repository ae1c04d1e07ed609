/*
 * Inserts one row into the sheet grid as a one-argument function over a SheetWriteLockHolder. The
 * policy picks a RowInsertionDataCreator, gridData.insertRow applies it, and the resulting
 * position is written into the shared IntRef so the caller can read the new row's index. An
 * InsertRowStep is then appended to the editor's steps.
 */
package com.cytefen.mobileshared.sheetengine.editor

import com.cytefen.mobileshared.sheetengine.locking.SheetWriteLockHolder
import kotlin.jvm.internal.Ref

class InsertRowAction(val policy: SheetEditor.RowInsertPolicy, val position: Int, val editor: SheetEditor, val insertedRowIndex: Ref.IntRef) : Function1<SheetWriteLockHolder, Unit> {
    override operator fun invoke(it: SheetWriteLockHolder) {
        val insertionDataCreator: RowInsertionDataCreator =
            when (policy) {
                SheetEditor.RowInsertPolicy.SIBLING_ABOVE -> RowInsertionDataCreator.InsertSiblingAboveRow(position)
                SheetEditor.RowInsertPolicy.SIBLING_BELOW -> RowInsertionDataCreator.InsertSiblingBelowRow(position)
                // VISUAL_ABOVE uses the same sibling-above creator as SIBLING_ABOVE.
                SheetEditor.RowInsertPolicy.VISUAL_ABOVE -> RowInsertionDataCreator.InsertSiblingAboveRow(position)
                SheetEditor.RowInsertPolicy.VISUAL_BELOW -> RowInsertionDataCreator.InsertVisualBelowRow(position)
                SheetEditor.RowInsertPolicy.VISUAL_ADD -> RowInsertionDataCreator.VisualAddRow
                SheetEditor.RowInsertPolicy.ADD_CHILD -> RowInsertionDataCreator.AddChildRow(position)
            }
        val insertionData = editor.sheet.gridData.insertRow(insertionDataCreator)
        val insertStep = InsertRowStep(insertionData)
        insertedRowIndex.element = insertionData.position
        editor.steps.add(insertStep)
    }
}
