package com.cytefen.android.activity.sheet;

/**
 * An interface to provide a callback for starting a row drag.
 */
public interface RowDragHandler
{
    /**
     * Requests that a drag is begun.
     *
     * @param rowIndex the row index to perform the move operation.
     */
    void onRowDragStart(int rowIndex);
}
