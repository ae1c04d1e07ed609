package com.cytefen.android.activity.sheet.view.listaction

import androidx.lifecycle.LifecycleOwner
import com.cytefen.android.activity.sheet.view.mobile.BaseMobileViewModel
import com.cytefen.android.activity.sheet.view.mobile.RowCardAdapter
import com.cytefen.android.activity.sheet.view.mobile.bottomsheet.HyperlinkMenuListener
import com.cytefen.android.cellview.DisplayData
import com.cytefen.android.ux.celldraw.CellStyleManager

/**
 * Adapter positions are mapped through rows to model indexes before reaching RowCardAdapter; note
 * narrowVerticalMode is passed last to the superclass, not in its position here.
 */
class ListActionViewAdapter(
    baseMobileViewModel: BaseMobileViewModel,
    cellStyle: CellStyleManager.Style,
    displayData: DisplayData,
    owner: LifecycleOwner,
    hyperlinkMenuListener: HyperlinkMenuListener,
    listener: RowCardAdapter.Listener,
    narrowVerticalMode: Boolean,
    isRowCollapsed: MutableMap<Long, Boolean>,
    isCollapsedByDefault: Boolean,
    isMenuDisplayed: Boolean,
    areCellsClickable: Boolean
) : RowCardAdapter(
    baseMobileViewModel, cellStyle, displayData, owner, hyperlinkMenuListener, listener,
    isRowCollapsed, isCollapsedByDefault, isMenuDisplayed, areCellsClickable, narrowVerticalMode
) {

    /**
     * The list of row indexes that the view will display.
     * Note that the indexes here are base row view model indexes
     * not necessarily the view adapter list positions, i.e. in the model indexes can be 0, 1, 2, 4, 10, 11
     * and in the view adapter they will always be 0, 1, 2, 3, 4, 5
     */
    lateinit var rows: MutableList<Int>

    /**
     * A mapping of row id to the index at which it was before an action started
     * Note: this is used when an action fails and we need the row to appear in the same position.
     * However, we can't just put it back in the list at that position because the list may have
     * shifted by other pending actions.
     * Example:
     * Row 1 index 0
     * Row 2 index 1
     * Row 3 index 2
     * Row 4 index 3
     * Row 5 index 4
     * Row 6 index 5
     * 1. Action 1: Delete row 2 at position 1, pending actions[2 -> 1]
     * 2. Action 2: Delete row 4 at position 3, pending actions[2 -> 1, 4 -> 3]
     * 3. Action 3: Delete row 6 at position 5, pending actions[2 -> 1, 4 -> 3, 6 -> 5]
     * 4. Delete row 4 succeeds
     * At this point, if we put row 2 right back in the same position it was in, it will skip over the list and
     * show up in position 2, which is incorrect as row 2 still hasn't been deleted yet.
     * Instead we now have [2 -> 1, 6 -> 5]
     * 5. Delete row 2 fails
     * We need to put the row 2 back in the same position it was in which is position 1
     */
    val pendingPositions = mutableMapOf<Long, Int>()

    init {
        // Every emission rebuilds rows as 0 until size minus 1 and drops all pending entries, so
        // rows hidden by markPending show again. rows must be set here before the adapter is asked
        // for counts or bindings.
        _baseMobileViewModel.rowsLiveData.observe(owner) {
            rows = it.first.indices.toMutableList()
            pendingPositions.clear()
        }
    }

    /**
     * Mark a row as a pending action
     * @param rowId The row id
     * @param position The index of this row in the base row view model list
     */
    fun markPending(rowId: Long, position: Int) {
        pendingPositions[rowId] = position
        // rows holds Ints, so this removes the element equal to position, not the item at that
        // index. Example: rows [0,1,2,3,4,5], position 3 gives [0,1,2,4,5], and with no smaller
        // pending entry the adapter is told item 3 was removed.
        rows.remove(position)
        // notify using the adjusted position this row will be at after accounting the current pending positions
        notifyItemRemoved(getAdjustedPosition(position))
    }

    /**
     * Mark a row as failed
     * @param rowId The row id
     */
    fun markFailed(rowId: Long) {
        // Only valid for a rowId previously passed to markPending; otherwise the !! throws.
        val position = pendingPositions.remove(rowId)!!
        // insert this row back at the position it was at originally
        rows.add(position)
        // Sorting keeps rows in ascending model order, which getAdjustedPosition relies on.
        rows.sort()
        // notify using the adjusted position this row will be at after accounting the current pending positions
        notifyItemInserted(getAdjustedPosition(position))
    }

    /**
     * Get the adjusted position of an item after accounting for the current pending actions
     * @param position The original item position
     * @return The adjusted position
     */
    fun getAdjustedPosition(position: Int): Int {
        var offset = 0
        // get the number of items that have positions smaller than the input position, this is how many items will
        // be subtracted from the input position when checking the adapter to match the actual item
        // i.e. if there is actually an item at position 5 but there are 2 pending items with positions 1 and 4
        // then the offset is 2 and actual item position in the adapter is 5 - 2 = 3
        for (itemPosition in pendingPositions.values) {
            // Strictly less, so the row's own entry is never counted, whether or not it is still
            // in pendingPositions.
            if (itemPosition < position) {
                offset++
            }
        }
        return position - offset
    }

    override fun getItemCount(): Int {
        return rows.size
    }

    override fun getItemViewType(position: Int): Int {
        // Same mapping from adapter position to model index as in onBindViewHolder.
        return super.getItemViewType(rows[position])
    }

    override fun onBindViewHolder(holder: RowCardViewHolder, position: Int) {
        super.onBindViewHolder(holder, rows[position])
    }
}
