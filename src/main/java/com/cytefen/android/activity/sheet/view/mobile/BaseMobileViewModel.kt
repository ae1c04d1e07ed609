/*
 * Turns the grid view model's current data into the fields and rows of a mobile list and publishes
 * both through LiveData. buildData runs from init and again on each rebuildData, and every run
 * reads currentData with a non-null assertion. Each run asks the subclass for fields, resolves
 * which columns to show from a persisted or default selection, and works out which old row
 * positions changed. It then replaces gridRows. getRow later combines gridRows, fields and the
 * header field into a RowData, while updateFieldsToDisplay changes visibility in place and
 * persists the selection.
 */
package com.cytefen.android.activity.sheet.view.mobile

import androidx.lifecycle.MutableLiveData
import com.cytefen.android.activity.sheet.viewmodel.ColumnViewModel
import com.cytefen.android.activity.sheet.viewmodel.GridRow
import com.cytefen.android.activity.sheet.viewmodel.GridViewModel
import com.cytefen.android.activity.sheet.viewmodel.grid.MainGridCell
import com.cytefen.android.activity.sheet.viewmodel.getGridCell
import com.cytefen.android.activity.sheet.viewmodel.rowViewModelIndex
import com.cytefen.android.apiclientprovider.dto.WorkAppData
import com.cytefen.android.framework.model.CellValue
import com.cytefen.android.framework.sheetengine.events.GridEventSheetChanges
import com.cytefen.android.model.CellHyperlink
import com.cytefen.android.model.ColumnId
import com.cytefen.android.model.Row
import com.cytefen.android.model.RowId
import com.cytefen.android.model.ViewModelColumnIndex
import com.cytefen.android.model.ViewModelRowIndex
import com.cytefen.android.ux.celldraw.CellFormatter
import com.cytefen.smsheet.Linkifier

abstract class BaseMobileViewModel(val _gridViewModel: GridViewModel) {

    /**
     * The Int set paired with the list holds row positions for partial change notifications, and
     * buildData sends the same set with both LiveData values.
     */
    val fieldsLiveData = MutableLiveData<Pair<List<Field>, Set<Int>>>()
    val rowsLiveData = MutableLiveData<Pair<List<GridRow>, Set<Int>>>()

    lateinit var fields: List<Field>
    lateinit var gridRows: List<GridRow>
    val rows: List<GridRow>
        get() = gridRows
    private var headerField: Field? = null
    open val isPreview: Boolean = false

    abstract val canShowLockedIcons: Boolean
    abstract val canShowFormulaIcons: Boolean
    abstract val canShowConversationsIcons: Boolean
    abstract val isShownAsPlainText: Boolean
    abstract val isCellEditable: Boolean
    abstract val displayPrimaryColumnTextForImageHeaders: Boolean

    lateinit var fieldsToDisplay: Set<ColumnId>

    init {
        buildData()
    }

    /**
     * Keeps the column order and skips hidden fields before counting, so with fields A (hidden),
     * B, C, D and numFields 2 the result is {B, C}.
     */
    open fun makeDefaultFieldSelection(fields: List<Field>, numFields: Int = 5): Set<ColumnId> =
        fields.filter { !it.hiddenOnGrid }.take(numFields).map { it.columnId }.toSet()

    /**
     * (Re)builds fields and rows from the grid view model.
     */
    fun buildData(gridEventSheetChanges: GridEventSheetChanges? = null) {
        val columnViewModels = _gridViewModel.currentData!!.columns
        fields = buildFields(columnViewModels)

        // A null index means no primary column, so headerField becomes null and rows get no
        // primary or parent data.
        val idx = _gridViewModel.currentData!!.primaryGridColumn?.viewModelIndex
        headerField = buildPrimaryColumnField(columnViewModels, idx)

        // filter out persisted fields for which the corresponding Field no longer exists
        val useFields = getPersistedFieldsToDisplaySet() ?: makeDefaultFieldSelection(fields)
        val fieldIds = fields.map { it.columnId }
        // Persisted ids with no matching field are dropped: persisted {1, 7} against fields 1 and
        // 2 gives {1}. An empty set from the persisted mobile string stays empty and does not fall
        // back to the default.
        fieldsToDisplay = useFields.filter { fieldIds.contains(it) }.toSet()

        // Go through all the fields and mark which ones we are supposed to display
        fields.forEach {
            it.isVisibleByUserChoice = fieldsToDisplay.contains(it.columnId)
        }

        // if we didn't have any previous rows there is nothing to notify
        val rowsToNotify = getRowPositionsToNotify(gridEventSheetChanges, if (this::gridRows.isInitialized) gridRows else listOf())
        fieldsLiveData.value = Pair(fields, rowsToNotify)

        // Now handle the rows themselves
        gridRows = _gridViewModel.currentData!!.filteredRows.filterIsInstance<GridRow>()
        rowsLiveData.value = Pair(gridRows, rowsToNotify)
    }

    abstract val buttonsProperties: List<WorkAppData.ActionButtonProperties>

    abstract fun buildFields(columns: List<ColumnViewModel>): List<Field>

    open fun buildPrimaryColumnField(columns: List<ColumnViewModel>, viewModelIndex: Int?): Field? {
        return if (viewModelIndex != null) {
            Field(columns[viewModelIndex],
                canShowLockedIcon = canShowLockedIcons == true,
                canShowFormulaIcon = canShowFormulaIcons == true)
        } else {
            null
        }
    }

    fun rebuildData(gridEventSheetChanges: GridEventSheetChanges?) {
        buildData(gridEventSheetChanges)
    }

    /**
     * returns positions of rows (if any) to get (partial) change notifications for
     */
    fun getRowPositionsToNotify(
        gridEventSheetChanges: GridEventSheetChanges?,
        previousRows: List<GridRow>
    ): Set<Int> {
        val rowPositionsToNotify = mutableSetOf<Int>()
        // With no change event, or when row order changed, the set stays empty because old
        // positions would no longer match. Example: previous ids [10, 20, 30] and changed ids {30,
        // 99} give {2}, and 99 is skipped because no row has that id.
        if (gridEventSheetChanges != null && !gridEventSheetChanges.hasRowOrderUpdate) {
            for (rowId in gridEventSheetChanges.rowIdsWithCellChanges) {
                val id = rowId.toLong()
                val position = previousRows.indexOfFirst { it.id == id }
                if (position >= 0) {
                    rowPositionsToNotify.add(position)
                }
            }
        }
        return rowPositionsToNotify
    }

    /**
     * Builds the display data for the row at the given position.
     */
    fun getRow(position: Int, visibleFieldsOnly: Boolean): RowData {
        val row = gridRows[position]
        // When visibleFieldsOnly is false every field is kept, and the user's visibility choice is
        // ignored.
        val fields = this.fields.filter { !(visibleFieldsOnly && !it.isVisibleByUserChoice) }

        var fieldsHash = 0
        val fieldData = fields.map {
            FieldData(row, it, isShownAsPlainText, isCellEditable)
        }

        // One bit per visible field telling whether it is laid out at half width
        for (field in this.fields) {
            if (!field.isVisibleByUserChoice) {
                continue
            }
            val cell = row.getGridCell(field.viewModelColumnIndex)
            // The code shifts before setting the bit, so the first visible field ends up in the
            // highest bit. Visible fields half, full and half give binary 101 = 5. The hash always
            // covers visible fields, whatever visibleFieldsOnly is.
            fieldsHash = fieldsHash shl 1
            if (isHalfWidthField(field, cell)) {
                fieldsHash = fieldsHash.or(1)
            }
        }

        val headerField = headerField
        val primaryField = headerField?.let { FieldData(row, it, isShownAsPlainText, isCellEditable) }
        val primaryColumnViewModelIndex = headerField?.viewModelColumnIndex

        // Parent data is looked up with parentRowIndex minus one, together with the row's level.
        return RowData(
            row = row,
            index = row.rowViewModelIndex,
            primaryColumnViewModelIndex = primaryColumnViewModelIndex,
            primaryColumnData = primaryField,
            fieldHash = fieldsHash,
            fieldData = fieldData,
            commentCount = row.commentCount,
            attachmentCount = row.attachmentCount,
            hasProof = row.rowHasProof(),
            isLocked = row.isLocked,
            specialDisplayMode = getDisplayModeForRow(row, primaryField),
            parentRowPrimaryColumnData = getParentPrimaryColumnData(
                row.parentRowIndex - 1,
                row.level
            )
        )
    }

    // Nested rows' full data for primary fields for the parent rows
    fun getParentPrimaryColumnData(rowIndex: Int, level: Int): FieldData? {
        // Level 0 rows have no parent and get null. Nested rows also get null when there is no
        // header field.
        return if (level > 0) {
            headerField?.let { header ->
                _gridViewModel.currentData!!.getGridRow(rowIndex)
                    .let { FieldData(it, header, isShownAsPlainText, isCellEditable) }
            }
        } else {
            null
        }
    }

    abstract fun getDisplayModeForRow(row: GridRow, primaryColumnData: FieldData?): SpecialDisplayMode

    fun getGridRow(position: Int): GridRow {
        return gridRows[position]
    }

    fun getGridRowPosition(gridRow: GridRow): Int {
        // Returns -1 when the row is not in the list, and compares by equals.
        return gridRows.indexOf(gridRow)
    }

    fun updateFieldsToDisplay(newFieldsToDisplay: Set<ColumnId>) {
        // A selection of more than nine columns is ignored. Nothing is changed or persisted in
        // that case.
        if (newFieldsToDisplay.size > 9) {
            return
        }
        fieldsToDisplay = newFieldsToDisplay
        // Visibility flags are updated in place and no LiveData is posted, so the view has to
        // refresh itself.
        fields.forEach {
            it.isVisibleByUserChoice = fieldsToDisplay.contains(it.columnId)
        }
        persistFieldsToDisplay()
    }

    // Persisted fields to display, falling back to the card view's selection
    fun getPersistedFieldsToDisplaySet(): Set<ColumnId>? {
        // The mobile string is a comma-separated list of longs, and a non-numeric part makes
        // toLong throw. A non-null empty string gives an empty set, which blocks the card-view
        // fallback. An empty card-view list gives null, so buildData uses the default selection.
        return _gridViewModel.lastMobileViewFieldsToDisplay?.let { lastFields ->
            if (lastFields.isNotEmpty())
                lastFields.split(",").map { ColumnId(it.toLong()) }.toSet()
            else
                setOf()
        } ?:
        _gridViewModel.currentData!!.lastCardViewFieldsToDisplay?.let { lastFields ->
            if (lastFields.isNotEmpty())
                lastFields.map { ColumnId(it) }.toSet()
            else
                null
        }
    }

    fun persistFieldsToDisplay() {
        // Writes the same comma-separated long format that getPersistedFieldsToDisplaySet parses.
        _gridViewModel.lastMobileViewFieldsToDisplay = fieldsToDisplay.map { it.asLong}.joinToString(",")
    }

    /**
     * Display data for one cell of one row. The grid cell is resolved once at construction, while
     * value, hyperlink, isEditable and the icon flags read from that cell or the field on each
     * access.
     */
    class FieldData(
        val row: GridRow,
        val field: Field,
        val isShownAsPlainText: Boolean,
        private val isEditableOverride: Boolean
    ) {
        private val columnIndex = field.viewModelColumnIndex
        private val gridCell: MainGridCell = row.getGridCell(columnIndex)

        val value: Any?
            get() {
                return gridCell.value
            }

        val hyperlink: CellHyperlink?
            get() {
                return gridCell.hyperlink
            }

        /**
         * Computed on first access and then cached for this FieldData.
         */
        val textLinks: List<Linkifier.LinkSpec> by lazy { linkify() }

        fun linkify(): List<Linkifier.LinkSpec> {
            // Only String values are scanned, and any other value gives an empty list.
            return (value as? String)?.let { CellFormatter.linkify(it)} ?: emptyList()
        }

        fun isImage(): Boolean {
            return CellValue.getImage(gridCell.value) != null
        }

        private val isFormula: Boolean = field.isFormulaField || gridCell.hasFormula

        val shouldShowFormulaIcon: Boolean
            get() {
                // Formula status comes from either the column or the individual cell, and the
                // field's permission must also allow the icon.
                return  isFormula && this.field.canShowFormulaIcon
            }

        val isBaseline: Boolean = field.isBaselineField
        private val isLocked: Boolean = field.isLocked
        val shouldShowLockIcon: Boolean
            get() {
                return isLocked && this.field.canShowLockedIcon
            }

        val isEditable: Boolean
            get() {
                // Both the view model's override and the cell itself must allow editing.
                return isEditableOverride && gridCell.isEditable
            }

        val noOutline: Boolean = field.noOutline
        val viewModelColumnIndex: ViewModelColumnIndex = columnIndex

        /**
         * Uses the same isHalfWidthField check as the bit hash in getRow, so the flag and the hash
         * agree for a cell.
         */
        val isHalfWidth: Boolean = isHalfWidthField(field, gridCell)
    }

    /**
     * Equality and hashCode of this data class use only the constructor parameters, including the
     * private row. isEditable, id and hasUnreadConversations are declared in the body and do not
     * take part.
     */
    data class RowData(
        private val row: GridRow,
        val index: ViewModelRowIndex,

        val primaryColumnViewModelIndex: ViewModelColumnIndex?,
        val primaryColumnData: FieldData?,
        val fieldHash: Int,
        val fieldData: List<FieldData>,
        val commentCount: Int,
        val attachmentCount: Int,
        val hasProof: Boolean,
        val isLocked: Boolean,
        val specialDisplayMode: SpecialDisplayMode,
        val parentRowPrimaryColumnData: FieldData?
    ) {
        val isEditable = row.editability == Row.Editability.Editable
        val id = RowId(row.id)
        val hasUnreadConversations = row.hasUnreadConversations
    }
}
