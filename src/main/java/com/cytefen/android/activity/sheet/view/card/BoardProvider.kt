/*
 * BoardProvider turns grid view model data and a Grid's stored card settings into board data. At
 * construction it copies the stored card settings, picks the pivot columns and the fields to show,
 * and builds lanes through loadLanes: one lane per entry in _data.cardLanes, each holding cards
 * for its rows. Row hierarchy queries (level, parent, subtasks) scan the flat row list and compare
 * level values. Lane names come from getDisplayNameAndCn, which matches the pivot column's option
 * or contact against the server lane infos for that column. Properties initialize in declaration
 * order, and lanes needs cardLaneInfos to be set first.
 */
package com.cytefen.android.activity.sheet.view.card

import android.util.LongSparseArray
import com.cytefen.android.activity.sheet.viewmodel.ColumnViewModel
import com.cytefen.android.activity.sheet.viewmodel.GridRow
import com.cytefen.android.activity.sheet.viewmodel.GridViewModelData
import com.cytefen.android.activity.sheet.viewmodel.columnViewModelIndex
import com.cytefen.android.activity.sheet.viewmodel.getGridCell
import com.cytefen.android.activity.sheet.viewmodel.getGridColumn
import com.cytefen.android.activity.sheet.viewmodel.getGridRow
import com.cytefen.android.activity.sheet.viewmodel.getRow
import com.cytefen.android.activity.sheet.viewmodel.getRowIndex
import com.cytefen.android.activity.sheet.viewmodel.grid.MainGridCell
import com.cytefen.android.activity.sheet.viewmodel.id
import com.cytefen.android.activity.sheet.viewmodel.rowId
import com.cytefen.android.apiclientprovider.dto.CardLaneData
import com.cytefen.android.apiclientprovider.dto.CardLaneData.CardLaneInfo
import com.cytefen.android.framework.sheetengine.engine.CardViewLane
import com.cytefen.android.model.ColumnId
import com.cytefen.android.model.Grid
import com.cytefen.android.model.NO_ROW_ID
import com.cytefen.android.model.NO_VIEWMODEL_COL_INDEX
import com.cytefen.android.model.NO_VIEWMODEL_ROW_INDEX
import com.cytefen.android.model.RowId
import com.cytefen.android.model.SheetRowIndex
import com.cytefen.android.model.ViewModelColumnIndex
import com.cytefen.android.model.ViewModelRowIndex
import com.cytefen.android.util.ConvertedServerColor
import com.cytefen.smsheet.ColumnType
import com.cytefen.smsheet.Contact

/**
 * True only when name is exactly one of correspondingColumnOptions.
 */
internal fun CardLaneInfo.hasOptionName(name: String): Boolean = correspondingColumnOptions.contains(name)

/**
 * A name matches when it equals either the name or the email of any contact option. A null name
 * never matches.
 */
internal fun CardLaneInfo.hasContactName(name: String?): Boolean {
    if (name == null) {
        return false
    }
    return correspondingContactColumnOptions.any {
        it.name == name || it.email == name
    }
}

class BoardProvider(
    private val _data: GridViewModelData,
    grid: Grid
) {
    /**
     * Cell types that qualify as pivots. Contact list columns are judged by the separate options
     * check in pivots, not by this list.
     */
    private val pivotTypes = listOf(ColumnType.CellType.SYMBOL, ColumnType.CellType.CONTACT_LIST, ColumnType.CellType.FREE_LIST)
    private val convertedServerColor = ConvertedServerColor()

    /**
     * Falls back to column index 1 when the data has no primary column.
     */
    private val primaryColumnIndex = _data.primaryGridColumn?.columnViewModelIndex ?: ViewModelColumnIndex(1)
    private val cardLaneInfos: LongSparseArray<CardLaneData.ColumnCardLaneInfos> = grid.cardLaneInfosByColId
    /**
     * A pivot must hold a single value. A contact list column also needs at least one contact
     * option, and any other column needs a type in pivotTypes.
     */
    val pivots = _data.columns.asSequence().filterNotNull().filter {
        !it.allowsMultipleValues() && if (it.cellType == ColumnType.CellType.CONTACT_LIST) {
            val contactListOptions = it.contactListOptions
            contactListOptions != null && contactListOptions.size() > 0
        } else {
            it.cellType in pivotTypes
        }
    }.toList()
    /**
     * Caps the default field list used when the grid stores none.
     */
    val maxFieldsToDisplay = 9
    private val primaryColumnId = _data.primaryGridColumn?.columnId ?: 0L

    /**
     * These card settings are copied from grid once, and only code in this class can reassign
     * them.
     */
    var gridCardIsInCompactMode = grid.lastCardIsInCompactMode
        private set
    var gridCardLevel = grid.lastCardLevel
        private set
    var gridCardPivotColumnId = ColumnId(grid.lastCardPivotColumnId)
        private set
    var isCardViewConfigured = grid.isCardViewConfigured
        private set
    /**
     * The column whose id equals the stored calculated-value column id, or null when none matches.
     */
    var gridCardCalculatedValueColumn: ColumnViewModel? = _data.columns.firstOrNull { it.id.asLong == grid.lastCalculatedValueColumnId
    }
        private set
    var gridCardCalculatedValueFunction = grid.lastCalculatedValueFunction
        private set
    /**
     * Keeps the stored subtask checkbox column only while it is still a BOOLEAN column, and
     * otherwise uses ColumnId(0). This reads checkboxFields, a getter over _data, so it is safe
     * during construction.
     */
    val gridSubTaskCheckboxColumnId: ColumnId = ColumnId(checkboxFields.firstOrNull { it.columnId == grid.subtaskCheckboxColumnId }?.columnId ?: 0L)

    /**
     * Without stored fields, defaults to the first nine columns that are neither row index nor
     * primary, in column order.
     */
    val gridFieldsToDisplay: List<ColumnId> = (grid.fieldsToDisplay ?: getColumns().filter { !it.isRowIndex && !it.isPrimary }.take(maxFieldsToDisplay).map { it.columnId }).map { ColumnId(it) }
    /**
     * Built once for the stored pivot and must stay declared after cardLaneInfos, which loadLanes
     * reads.
     */
    val lanes: List<LaneViewModel> = loadLanes(gridCardPivotColumnId)

    fun isColumnLocked(col: ColumnId): Boolean {
        return _data.getGridColumn(col)?.isLocked ?: false
    }

    fun isColumnFormula(col: ColumnId): Boolean {
        return _data.getGridColumn(col)?.isFormulaColumn ?: false
    }

    fun isEditable(): Boolean {
        return _data.isEditable
    }

    fun isOwnerOrAdmin(): Boolean {
        return _data.isOwnerOrAdmin
    }

    val maxLevel: Int
        get() = _data.maxLevel

    fun hasSubtasks(index: ViewModelRowIndex): Boolean {
        // The bound check makes sure a next row exists. For levels 0,1 the row at index 0 has
        // subtasks, but for levels 1,1 the row at index 0 does not.
        return index < (_data.allRowsCount - 1) && getLevel(index) < getLevel(index.next())
    }

    /**
     * Levels run from 0 to maxLevel, so there is one more level than the maximum.
     */
    val levelCount: Int
        get() = _data.maxLevel + 1

    /**
     * This getter and the two below filter the columns again on every access.
     */
    val checkboxFields: List<ColumnViewModel>
        get() = _data.columns.filter { it.cellType == ColumnType.CellType.BOOLEAN }

    val displayableFields: List<ColumnViewModel>
        get() = _data.columns.filter { !it.isPrimary && !it.isRowIndex }

    val textNumberFields: List<ColumnViewModel>
        get() = _data.columns.filter { it.cellType == ColumnType.CellType.TEXT_NUMBER && !it.isPrimary && !it.isRowIndex }

    /**
     * Returns null when there is no row at [index].
     */
    fun getTitle(index: ViewModelRowIndex): MainGridCell? {
        val row = _data.getGridRow(index)
        // The title is the row's cell in the primary column.
        return if (row != null) row.getGridCell(primaryColumnIndex) else null
    }

    /**
     * Returns -1 when there is no row at [index].
     */
    fun getLevel(index: ViewModelRowIndex): Int {
        val row = _data.getRow(index)
        return row?.level ?: -1
    }

    fun getGridRow(rowIndex: ViewModelRowIndex): GridRow? {
        return _data.getGridRow(rowIndex)
    }

    /**
     * Returns an empty list when there is no row at [parentIndex].
     */
    fun getSubtasks(parentIndex: ViewModelRowIndex): List<CardViewModel> {
        val subtasks: MutableList<CardViewModel> = ArrayList()
        var row = _data.getRow(parentIndex)
        if (row != null) {
            val testLevel = row.level
            // Collects the rows exactly one level deeper in the parent's subtree, passing over
            // deeper rows. For levels 0,1,2,1 the scan from index 0 returns indexes 1 and 3.
            for (i in parentIndex.asInt() + 1 until _data.allRowsCount) {
                row = _data.getRow(i)
                if (row != null && testLevel + 1 == row.level) {
                    subtasks.add(CardViewModel(ViewModelRowIndex(i), this))
                } else if (row == null || row.level <= testLevel) {
                    // end of subtasks
                    break
                }
            }
        }
        return subtasks
    }

    /**
     * Returns NO_VIEWMODEL_ROW_INDEX when the row at [childIndex] is missing or top-level.
     */
    fun getParent(childIndex: ViewModelRowIndex): ViewModelRowIndex {
        // Scans backward for the nearest row exactly one level up. For levels 0,1,2,2, the scan
        // from index 3 returns 1. If no such row exists, the result wraps -1.
        val row = _data.getRow(childIndex)
        val level = row?.level ?: -1
        if (level > 0) {
            var parentIndex = -1
            for (i in childIndex.asInt() - 1 downTo 0) {
                val candidateRow = _data.getRow(i)
                if (candidateRow != null && candidateRow.level == level - 1) {
                    parentIndex = i
                    break
                }
            }
            return ViewModelRowIndex(parentIndex)
        }
        return NO_VIEWMODEL_ROW_INDEX
    }

    fun getColor(rowIndex: ViewModelRowIndex): Int {
        val row = getGridRow(rowIndex)
        // A missing row passes a null color to the converter.
        return convertedServerColor.convert(row?.taskColor).color
    }

    /**
     * Returns NO_VIEWMODEL_COL_INDEX for an invalid id or when no column has that id.
     */
    fun indexOfColumn(columnId: ColumnId): ViewModelColumnIndex {
        var index = NO_VIEWMODEL_COL_INDEX
        if (columnId.isValid) {
            val col = _data.columns.firstOrNull { it.columnId == columnId.asLong }
            if (col != null) {
                index = col.columnViewModelIndex
            }
        }
        return index
    }

    fun getColumn(columnId: ColumnId): ColumnViewModel {
        // first throws NoSuchElementException when no column has the id, so callers must pass an
        // existing column.
        return _data.columns.first { it.columnId == columnId.asLong }
    }

    fun getColumns(): List<ColumnViewModel> {
        // Returns a copy, so callers can't change _data.columns through it.
        return _data.columns.toList()
    }

    fun getIdOfParent(rowId: RowId): RowId {
        // Maps the row id to an index, then to its parent's index, then back to a row id. Yields
        // NO_ROW_ID when there is no parent row.
        val parentRowIndex: ViewModelRowIndex = getParent(_data.getRowIndex(rowId))
        return _data.getGridRow(parentRowIndex)?.rowId ?: NO_ROW_ID
    }

    /**
     * Returns an empty list for an invalid pivot id, an unknown pivot column or no lanes. Each
     * lane keeps the order of _data.cardLanes. Its cards convert sheet row indexes to view model
     * indexes and drop rows that are hidden by a filter or blank.
     */
    fun loadLanes(pivotColumnId: ColumnId): List<LaneViewModel> {
        if (!pivotColumnId.isValid) {
            return emptyList()
        }
        val pivotCol = _data.columns.firstOrNull { it.columnId == pivotColumnId.asLong } ?: return emptyList()
        if (_data.cardLanes.isEmpty()) {
            return emptyList()
        }

        val cardLanes: MutableList<LaneViewModel> = ArrayList()
        for (i in _data.cardLanes.indices) {
            val cardLaneInfo = _data.cardLanes[i]
            // A pivot with no server lane infos gets an empty list, so lane names fall back to the
            // option values.
            val displayNameAndCN = getDisplayNameAndCn(pivotCol, cardLaneInfo, cardLaneInfos[pivotColumnId.asLong]?.cardLanes ?: emptyList())
            val cards = _data.getRowIndexes(cardLaneInfo).map {
                CardViewModel(SheetRowIndex(it).asViewModelRowIndex(), this)
            }.filter { !it.row.isHiddenByFilter && !it.row.isBlank }
            cardLanes.add(LaneViewModel(pivotCol, cardLaneInfo, displayNameAndCN.displayName, displayNameAndCN.canonicalName, cards))
        }
        return cardLanes
    }

    fun getDisplayNameAndCn(pivotCol: ColumnViewModel, cardLane: CardViewLane, cardLaneInfos: List<CardLaneData.CardLaneInfo>): DisplayNameAndCanonicalName {
        val displayNameAndCN: DisplayNameAndCanonicalName
        // A lane with optionIndex -1 gets empty display and canonical names.
        if (cardLane.optionIndex == -1) {
            displayNameAndCN = DisplayNameAndCanonicalName()
        } else if (pivotCol.cellType == ColumnType.CellType.CONTACT_LIST) {
            val options = pivotCol.contactListOptions
            // An out-of-range index or an entry that isn't a Contact gives null, and so empty
            // names.
            val card = options?.options?.getOrNull(cardLane.optionIndex) as? Contact
            displayNameAndCN = getContactDisplayNameAndCN(card, cardLaneInfos)
        } else {
            val options = pivotCol.options
            // Missing options give an empty name, which getPicklistNameAndCN turns into empty
            // names.
            val option = options?.get(cardLane.optionIndex) ?: ""
            displayNameAndCN = getPicklistNameAndCN(option, cardLaneInfos)
        }
        return displayNameAndCN
    }

    fun getPicklistNameAndCN(name: String?, cardLaneInfos: List<CardLaneData.CardLaneInfo>): DisplayNameAndCanonicalName {
        // The display name comes from the first lane info listing the option, and the canonical
        // name is always the option itself. For example, option "Done" listed by a lane info named
        // "Finished" gives ("Finished", "Done").
        return if (!name.isNullOrEmpty()) {
            val cardLaneInfo = cardLaneInfos.firstOrNull { it.hasOptionName(name) }
            DisplayNameAndCanonicalName(cardLaneInfo?.name ?: name, name)
        } else {
            DisplayNameAndCanonicalName()
        }
    }

    fun getContactDisplayNameAndCN(contact: Contact?, cardLaneInfos: List<CardLaneData.CardLaneInfo>): DisplayNameAndCanonicalName {
        if (contact == null) {
            return DisplayNameAndCanonicalName()
        }
        // The email match is tried first, then the name match. The matched lane info's name
        // becomes the canonical name, with the contact's display name as the fallback.
        var cardLaneInfo = cardLaneInfos.firstOrNull { it.hasContactName(contact.email) }
        if (cardLaneInfo == null) {
            cardLaneInfo = cardLaneInfos.firstOrNull { it.hasContactName(contact.name) }
        }
        val duplicateDisplayNames = cardLaneInfos.filter { it.hasContactName(contact.displayName) }
        // Several lanes share the display name, so the email tells them apart
        var displayName = if (duplicateDisplayNames.size > 1) contact.email else ""
        // The email is also skipped when it is empty.
        if (displayName.isEmpty()) {
            displayName = contact.displayName
        }
        return DisplayNameAndCanonicalName(displayName, cardLaneInfo?.name ?: contact.displayName)
    }

    /**
     * Both names default to empty strings, which stands for a lane without a named option.
     */
    data class DisplayNameAndCanonicalName(
        val displayName: String = "",
        val canonicalName: String = ""
    )
    /**
     * Null when the column has no lane infos.
     */
    fun getLaneInfoForPivot(columnId: ColumnId): CardLaneData.ColumnCardLaneInfos? {
        return cardLaneInfos[columnId.asLong]
    }
}
