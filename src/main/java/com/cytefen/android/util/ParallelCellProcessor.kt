/*
 * Splits a row-by-column grid of cells across worker tasks on the global Dispatcher's async queue.
 * getCellThreadsCount picks how many tasks to run. processCells builds that many tasks through the
 * factory and wraps each in a TaskWrapper that shares a single AtomicInteger. It submits each
 * wrapper, waits on every future, and closes every created wrapper in finally.
 */
@file:JvmName("ParallelCellProcessor")

package com.cytefen.android.util

import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import java.util.concurrent.atomic.AtomicInteger
import com.cytefen.smsheet.async.Dispatcher

/**
 * Submits one task per worker thread over all cells, then waits for every task to finish.
 * The last failure seen is rethrown after all tasks have completed, and all tasks are closed.
 */
fun processCells(
    rowCount: Int,
    columnCount: Int,
    minCellsPerThread: Long,
    taskFactory: ParallelCellsTaskFactory
) {
    val cellThreadsCount = getCellThreadsCount(rowCount, columnCount, minCellsPerThread)
    val cellsRemaining = AtomicInteger(0)
    val taskWrappers = arrayOfNulls<TaskWrapper>(cellThreadsCount)
    val futures = arrayOfNulls<Future<*>>(cellThreadsCount)
    try {
        for (i in 0 until cellThreadsCount) {
            val cellsTask = taskFactory.makeTask()
            val wrapper = TaskWrapper(cellsRemaining, rowCount, columnCount, cellsTask)
            val future = Dispatcher.getGlobal().asyncQueue.submit(wrapper)
            taskWrappers[i] = wrapper
            // Array slots stay null until both are filled, and the finally loop skips null slots.
            futures[i] = future
        }
        var asyncTaskException: RuntimeException? = null
        // Every future is awaited even after a failure, so a later failure replaces an earlier one
        // in asyncTaskException.
        for (i in 0 until cellThreadsCount) {
            try {
                futures[i]!!.get()
            } catch (e: InterruptedException) {
                asyncTaskException = RuntimeException(e)
            } catch (e: ExecutionException) {
                val etc = e.cause
                // A RuntimeException cause is rethrown as is, and any other cause is wrapped.
                asyncTaskException = if (etc is RuntimeException) etc else RuntimeException(e.cause)
            }
        }
        asyncTaskException?.let { throw it }
    } finally {
        for (taskWrapper in taskWrappers) {
            taskWrapper?.close()
        }
    }
}

@Suppress("WeakerAccess")
fun getCellThreadsCount(rowCount: Int, columnCount: Int, minCellsPerThread: Long): Int {
    // Multiplying as Long keeps large grids such as 100000 × 100000 from overflowing Int.
    val totalCellCount = rowCount.toLong() * columnCount
    return if (totalCellCount < minCellsPerThread) {
        1
    } else {
        // One processor is left free when more than one is available.
        val cores = Runtime.getRuntime().availableProcessors().let {
            if (it > 1) {
                it - 1
            } else {
                it
            }
        }
        // For 1000 × 50 = 50000 cells, minCellsPerThread 10000 and 8 processors, cores is 7 and
        // 50000 / 10000 + 1 is 6, so 6 tasks run.
        Math.min(cores.toLong(), totalCellCount / minCellsPerThread + 1).toInt()
    }
}
