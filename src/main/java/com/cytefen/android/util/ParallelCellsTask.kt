package com.cytefen.android.util

/**
 * Each instance comes from its own makeTask call and runs on a worker thread, not the caller's.
 */
interface ParallelCellsTask : AutoCloseable {
    /**
     * Handles the cell at [rowIndex], [columnIndex].
     */
    fun handleCell(rowIndex: Int, columnIndex: Int)
}
