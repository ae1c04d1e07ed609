package com.cytefen.android.util

/**
 * processCells calls makeTask once per worker before awaiting results.
 */
interface ParallelCellsTaskFactory {
    /**
     * Called once per worker thread; each call should return a new, ready-to-run
     * [ParallelCellsTask].
     */
    fun makeTask(): ParallelCellsTask
}
