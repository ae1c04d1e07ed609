/*
 * Holds the card-board view settings for one board (pivot column, compact mode, displayed fields,
 * collapsed lanes, selection, level and calculated value) and pushes each change to registered
 * Listener objects. load copies the saved settings from a BoardProvider, and validateConfig then
 * corrects any that no longer fit the board, such as a pivot no longer offered or a level above
 * maxLevel. Most setters notify only when the value really changes. Whether a card is compact
 * comes from the global isCompact flag combined with a set of rows that invert it, and that set is
 * cleared whenever the flag flips.
 */
package com.cytefen.android.activity.sheet.view.card

import com.cytefen.android.activity.sheet.viewmodel.ColumnViewModel
import com.cytefen.android.activity.sheet.viewmodel.id
import com.cytefen.android.cellview.DisplayData
import com.cytefen.android.model.ColumnId
import com.cytefen.android.model.NO_COLUMN_ID
import com.cytefen.android.model.NO_ROW_ID
import com.cytefen.android.model.RowId
import com.cytefen.android.util.ListenerSet

/**
 * _board is replaced only by load; board, lanes and the lock and formula checks below all read the
 * provider loaded last.
 */
class BoardState(val displayData: DisplayData, private var _board: BoardProvider) {
    val board: BoardProvider
        get() = _board
    var pivotColumnId: ColumnId = NO_COLUMN_ID
        private set
    /**
     * Listeners get both the old and new row ids, so they can refresh the card that stopped saving
     * as well as the one that started.
     */
    var savingCardRowId: RowId = NO_ROW_ID
        set(value) {
            if (field != value) {
                val oldValue = field
                field = value
                notifyListeners {
                    onSavingCardChanged(oldValue, value)
                }
            }
        }
    val isCurrentPivotLocked: Boolean
        get() = board.isColumnLocked(pivotColumnId)
    val currentPivotIsFormula: Boolean
        get() = board.isColumnFormula(pivotColumnId)
    var isEditable: Boolean = false
        private set
    var canAddColumn: Boolean = false
        private set
    var isCompact: Boolean = true
        set(value) {
            if (field != value) {
                field = value
                // Clearing the exceptions makes every card follow the new mode; without it, cards
                // toggled earlier would show the opposite of the new mode.
                viewsExpansionExceptions.clear()
                notifyListeners {
                    onItemsChanged()
                    onCompactModeToggled(value)
                }
            }
        }
    var readOnly: Boolean = false
    var level: Int = -1
        private set
    /**
     * Ordered column ids shown on each card; fieldsToDisplay hands out a copy, so callers cannot
     * change the list without going through the notifying methods.
     */
    private val mutableFieldsToDisplay = mutableListOf<ColumnId>()
    val fieldsToDisplay: List<ColumnId>
        get() = mutableFieldsToDisplay.toList()
    /**
     * After load this also holds the column option values of each collapsed lane, not only its
     * name.
     */
    private var collapsedLaneNames: MutableSet<String> = mutableSetOf()
    /**
     * Rows whose compact state is the opposite of isCompact, flipped one by one through
     * toggleExpansion.
     */
    private val viewsExpansionExceptions = mutableSetOf<RowId>()
    var draggingCardId: RowId = NO_ROW_ID
    var subtaskCheckboxId: ColumnId = NO_COLUMN_ID
        set(value) {
            if (field != value) {
                field = value
                notifyListeners {
                    onItemsChanged()
                    onSubtaskCheckboxColumnChanged(value)
                }
            }
        }

    var calculatedValueColumn: ColumnViewModel? = null
        set(value) {
            if (field != value) {
                field = value
                // A null column maps to NO_COLUMN_ID, and the current function is sent with it so
                // listeners always receive the whole configuration.
                val columnId = value?.let { ColumnId(value.columnId) } ?: NO_COLUMN_ID
                notifyListeners { onCalculatedValueConfigChanged(columnId, calculatedValueFunction) }
            }
        }
    var calculatedValueFunction: Int = 0
        set(value) {
            if (field != value) {
                field = value
                val columnId = calculatedValueColumn?.let { ColumnId(it.columnId) } ?: NO_COLUMN_ID
                notifyListeners { onCalculatedValueConfigChanged(columnId, value) }
            }
        }

    val isCalculatedValueSet: Boolean
        get() = calculatedValueColumn != null

    interface Listener {
        fun onPivotColumnIdChanged(pivotColumnId: ColumnId) {}
        fun onCompactModeToggled(isCompact: Boolean) {}
        fun onDisplayFieldsChanged() {}
        fun onItemsChanged() {}
        fun onLaneCollapsed(canonicalLaneName: String, isCollapsed: Boolean) {}
        fun onSubtaskCheckboxColumnChanged(columnId: ColumnId) {}
        fun onLevelChanged(level: Int) {}
        fun onCardExpansionStateChanged() {}
        fun onCalculatedValueConfigChanged(columnId: ColumnId, function: Int?) {}
        fun onSelectedCardChanged(oldSelectedCardRowId: RowId) {}
        fun onSavingCardChanged(oldCardId: RowId, newCardId: RowId) {}
    }

    fun addListener(listener: Listener) {
        listeners.addListener(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.removeListener(listener)
    }

    private val listeners = ListenerSet<Listener>()

    private fun notifyListeners(call: Listener.() -> Unit) = listeners.forEachListener { it.call() }

    /**
     * The request is first passed through validatePivot, so listeners only ever see a pivot the
     * board offers, and nothing is sent if that resolves to the current pivot.
     */
    fun setViewBy(columnId: ColumnId) {
        val pivotColumnId = validatePivot(columnId)
        if (this.pivotColumnId == pivotColumnId) {
            return
        }
        this.pivotColumnId = pivotColumnId
        notifyListeners {
            onPivotColumnIdChanged(this@BoardState.pivotColumnId)
        }
    }

    /**
     * Returns false if any setting had to be corrected; each correction is also announced to
     * listeners.
     */
    fun validateConfig(): Boolean {
        var isValid = true

        val pivotColumnId = validatePivot(pivotColumnId)
        if (pivotColumnId != this.pivotColumnId) {
            isValid = false
            setViewBy(pivotColumnId)
        }

        if (level > board.maxLevel) {
            isValid = false
            // -1 is the same value the field starts with before any load.
            level = -1
            notifyListeners {
                onLevelChanged(level)
            }
        }

        calculatedValueColumn?.let { calculatedValueColumn ->
            if (!board.textNumberFields.any { it.columnId == calculatedValueColumn.columnId }) {
                this@BoardState.calculatedValueColumn = null
                isValid = false
                notifyListeners {
                    onCalculatedValueConfigChanged(NO_COLUMN_ID, calculatedValueFunction)
                }
            }
        }

        return isValid
    }

    /**
     * Most assignments go through notifying setters, but pivotColumnId has no custom setter, so a
     * pivot change here is not announced and is not validated until validateConfig runs.
     */
    fun load(board: BoardProvider) {
        this._board = board
        pivotColumnId = board.gridCardPivotColumnId
        isEditable = board.isEditable()
        canAddColumn = board.isEditable()
        subtaskCheckboxId = board.gridSubTaskCheckboxColumnId
        isCompact = board.gridCardIsInCompactMode
        level = board.gridCardLevel
        calculatedValueColumn = board.gridCardCalculatedValueColumn
        calculatedValueFunction = board.gridCardCalculatedValueFunction

        // Once a list exists, only owners or admins get it replaced by the board's saved list;
        // other users keep their local choice.
        if (mutableFieldsToDisplay.isEmpty() || board.isOwnerOrAdmin()) {
            mutableFieldsToDisplay.clear()
            mutableFieldsToDisplay += board.gridFieldsToDisplay
        }
        // Each collapsed lane adds its name and its corresponding option values, so
        // isLaneCollapsed matches on either form.
        collapsedLaneNames = board
            .getLaneInfoForPivot(pivotColumnId)
            ?.cardLanes
            ?.filter { it.collapsed }
            ?.flatMap { laneInfo ->
                laneInfo.correspondingColumnOptions + laneInfo.name
            }
            ?.toMutableSet()
            ?: collapsedLaneNames // without lane information for this pivot, keep the current collapsed state
    }

    /**
     * Fallback order: the requested id if it is among the pivots, then the pivot matching the
     * board's saved pivot, then the first pivot. Example: pivot column ids [5, 9], saved pivot 9,
     * request 7 gives 9.
     */
    fun validatePivot(columnId: ColumnId): ColumnId {
        val pivots = board.pivots
        var result = columnId
        if (pivots.none { it.columnId == result.asLong }) {
            result = NO_COLUMN_ID
        }
        if (result == NO_COLUMN_ID) {
            result =
                pivots.find { it.id == board.gridCardPivotColumnId }
                    ?.let { ColumnId(it.columnId) }
                    ?: NO_COLUMN_ID
        }
        if (result == NO_COLUMN_ID) {
            // With an empty pivot list the result is ColumnId(0).
            result = ColumnId(pivots.firstOrNull()?.columnId ?: 0L)
        }

        return result
    }

    /**
     * The cap comes from the board passed in, not from the loaded one. Example: request 5 with
     * maxLevel 3 sets level 3, and nothing is sent if level is already 3.
     */
    fun setLevel(requestedLevel: Int, board: BoardProvider) {
        val newLevel = Math.min(requestedLevel, board.maxLevel)
        if (newLevel == level) {
            return
        }
        level = newLevel
        notifyListeners {
            onLevelChanged(level)
        }
    }

    val lanes: List<LaneViewModel>
        get() = board.lanes

    var previousSelectedCardRowId: RowId = NO_ROW_ID

    // RowId of the selected card
    var selectedCardRowId: RowId = NO_ROW_ID
        set(selectedCardRowId) {
            if (field != selectedCardRowId) {
                val oldValue = field
                field = selectedCardRowId
                notifyListeners {
                    onSelectedCardChanged(oldValue)
                }
            }
        }

    internal fun isSelectedCardVisible(): Boolean {
        // Each lane is walked as a collection of cards, and its cards are compared by id.
        return lanes.any { lane -> lane.any { selectedCardRowId == it.id } }
    }

    /**
     * The pivot column is never shown as a field, even when it is in the list.
     */
    fun shouldDisplayField(columnId: ColumnId) = columnId != pivotColumnId && mutableFieldsToDisplay.contains(columnId)
    fun isFieldSelectedToDisplay(columnId: ColumnId) = mutableFieldsToDisplay.contains(columnId)
    fun addFieldToDisplay(columnId: ColumnId): Boolean {
        // Duplicates and additions past board.maxFieldsToDisplay return false and notify nobody.
        if (!mutableFieldsToDisplay.contains(columnId) && mutableFieldsToDisplay.size < board.maxFieldsToDisplay) {
            mutableFieldsToDisplay.add(columnId)
            notifyListeners {
                onItemsChanged()
                onDisplayFieldsChanged()
            }
            return true
        }
        return false
    }

    fun removeFieldToDisplay(columnId: ColumnId): Boolean {
        if (mutableFieldsToDisplay.contains(columnId)) {
            mutableFieldsToDisplay.remove(columnId)
            notifyListeners {
                onItemsChanged()
                onDisplayFieldsChanged()
            }
            return true
        }
        return false
    }

    /**
     * The subtaskCheckboxId setter already notifies when the id changes; onItemsChanged is sent
     * here once more even when the id stays the same.
     */
    fun changeSelectedSubtaskCheckbox(subtaskColumnId: ColumnId) {
        subtaskCheckboxId = subtaskColumnId
        notifyListeners { onItemsChanged() }
    }

    /**
     * Example: with isCompact true, a row in the exceptions is expanded (false), while a dragged
     * row is compact in every case.
     */
    fun isCompact(id: RowId): Boolean {
        if (draggingCardId == id) {
            return true
        }
        return if (viewsExpansionExceptions.contains(id)) {
            !isCompact
        } else {
            isCompact
        }
    }

    /**
     * Because membership is checked first, the add or remove always succeeds, so the result is
     * always true and listeners are always notified.
     */
    fun toggleExpansion(id: RowId): Boolean {
        val result = if (viewsExpansionExceptions.contains(id)) {
            viewsExpansionExceptions.remove(id)
        } else {
            viewsExpansionExceptions.add(id)
        }
        notifyListeners {
            onCardExpansionStateChanged()
        }
        return result
    }

    fun setLaneCollapsed(canonicalName: String, isCollapsed: Boolean) {
        // Listeners are notified after the set is updated, so isLaneCollapsed reports the new
        // state inside the callback.
        if (isCollapsed) {
            collapsedLaneNames.add(canonicalName)
        } else {
            collapsedLaneNames.remove(canonicalName)
        }
        notifyListeners { onLaneCollapsed(canonicalName, isCollapsed) }
    }

    fun isLaneCollapsed(canonicalName: String): Boolean {
        return collapsedLaneNames.contains(canonicalName)
    }

    /**
     * Both overloads first turn the lane into its canonical name, so they share the same collapsed
     * set as the name-based methods.
     */
    fun isLaneCollapsed(lane: LaneIndex) = isLaneCollapsed(lanes[lane].canonicalName)
    fun setLaneCollapsed(lane: LaneIndex, isCollapsed: Boolean) = setLaneCollapsed(lanes[lane].canonicalName, isCollapsed)
}
