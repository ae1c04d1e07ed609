/*
 * Wraps one row index and reads every card property from the BoardProvider on each access, so
 * nothing is cached and each getter reflects the provider's current data. Row-based members all go
 * through row, which requires the provider to have a row for this index. Pivot and
 * subtask-checkbox lookups take column ids from a BoardState and map them to a column position
 * through the provider.
 */
package com.cytefen.android.activity.sheet.view.card

import com.cytefen.android.activity.sheet.viewmodel.ColumnViewModel
import com.cytefen.android.activity.sheet.viewmodel.GridRow
import com.cytefen.android.activity.sheet.viewmodel.grid.MainGridCell
import com.cytefen.android.activity.sheet.viewmodel.id
import com.cytefen.android.activity.sheet.viewmodel.getGridCell
import com.cytefen.android.activity.sheet.viewmodel.rowId
import com.cytefen.android.framework.model.CellValue
import com.cytefen.android.model.ColumnId
import com.cytefen.android.model.ViewModelColumnIndex
import com.cytefen.android.model.ViewModelRowIndex
import com.cytefen.smsheet.AccessLevel
import com.cytefen.smsheet.DisplayValue

/**
 * Holds all the cell data for one row (= one card)
 */
class CardViewModel(private val rowIndex : ViewModelRowIndex, private val _data : BoardProvider) : CardAdapterItem {

    /**
     * Goes through row, so it throws when the provider has no row for this index.
     */
    override val id get() = row.rowId

    /**
     * Rebuilt on every access, so callers that read it repeatedly get fresh wrapper lists.
     */
    val subtasks : List<CardViewModel> get() = _data.getSubtasks(rowIndex)

    val title : MainGridCell? get() = _data.getTitle(rowIndex)

    override val viewModelIndex
        get() = rowIndex

    /**
     * The !! throws when getGridRow returns null, and every row-based property below depends on
     * this.
     */
    val row : GridRow
        get() = _data.getGridRow(rowIndex)!!

    val titleText : String?
        get() {
            // An image title's alt text wins; when there is no image or its alt text is null, the
            // cell's text is used instead.
            val image = CellValue.getImage(title?.value)
            return image?.altText ?: CellValue.getText(title?.value)
        }

    val color : Int get() = _data.getColor(rowIndex)

    val parent : CardViewModel?
        get() {
            val parentIndex = _data.getParent(rowIndex)
            // Returns a new wrapper on each call, and null whenever the provider's parent index is
            // not valid.
            return if (parentIndex.isValid()) CardViewModel(parentIndex, _data) else null
        }

    // A card is locked if its row or the board's pivot column is locked.
    fun isLocked(state : BoardState) : Boolean = isRowLocked || isPivotColumnLocked(state)

    val isRowLocked get() = row.isLocked()

    /**
     * True only for Owner or Admin; a null access level counts as false.
     */
    val isOwnerOrAdmin get() = row.getAccessLevel()?.let { accessLevel -> (accessLevel == AccessLevel.Owner) || (accessLevel == AccessLevel.Admin)} ?: false

    fun isPivotColumnLocked(state : BoardState) = _data.getColumn(state.pivotColumnId).isLocked

    fun isPivotCellEditable(state : BoardState) = row.getGridCell(_data.indexOfColumn(state.pivotColumnId)).isEditable

    /**
     * Counts as checked only for FlagOn, Checked or StarOn; any other value is unchecked.
     */
    fun isSubtaskCheckboxChecked(state : BoardState) = row.getGridCell(_data.indexOfColumn(state.subtaskCheckboxId)).value in arrayOf(DisplayValue.Message.FlagOn, DisplayValue.Message.Checked, DisplayValue.Message.StarOn)

    val attachmentCount get() = row.attachmentCount
    val commentCount get() = row.commentCount
    val hasUnreadConversations get() = row.hasUnreadConversations
    val rowHasProof get() = row.rowHasProof()
    val isEditable get() = row.isEditable

    fun getColumnData(columnIndex : ViewModelColumnIndex) = row.getGridCell(columnIndex)

    fun getColumn(columnId : ColumnId) : ColumnViewModel = _data.getColumn(columnId)

    fun getColumnData(columnId : ColumnId) = row.getGridCell(_data.indexOfColumn(columnId))

    /**
     * Each subtask is tested against the same state's checkbox column.
     */
    fun getSubtasksCheckedCount(state : BoardState) : Int = subtasks.count {it.isSubtaskCheckboxChecked(state)}

    /**
     * Keeps the provider's column order and drops columns the state says not to display.
     */
    fun getFieldsToDisplay(state : BoardState) : List<ColumnViewModel> =_data.getColumns().filter { state.shouldDisplayField(it.id) }
}
