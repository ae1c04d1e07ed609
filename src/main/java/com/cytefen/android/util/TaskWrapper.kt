/*
 * Runnable that claims grid cells from a shared packed counter and hands each to the task; close
 * closes the task.
 */
package com.cytefen.android.util

import java.util.concurrent.atomic.AtomicInteger

class TaskWrapper(private val loopIndex: AtomicInteger,
                  private val rowCount: Int,
                  private val columnCount: Int,
                  private val task: ParallelCellsTask) : Runnable, AutoCloseable {

    override fun run() {
        while (true) {
            // Row is packed in the high 16 bits, column in the low 16 bits
            val rowAndColumn = loopIndex.get()

            val row = rowAndColumn shr 16

            if (row >= rowCount) {
                break
            }

            val column = rowAndColumn and 0xffff

            var nextRow = row
            var nextColumn = column + 1
            if (nextColumn >= columnCount) {
                nextRow++
                nextColumn = 0
            }

            // Only a successful compareAndSet claims a cell, so workers sharing loopIndex never
            // take one twice; with columnCount 3, (1 shl 16) or 2 advances to (2 shl 16) or 0.
            if (loopIndex.compareAndSet(rowAndColumn, (nextRow shl 16) or nextColumn)) {
                task.handleCell(row, column)
            }
        }
    }

    override fun close() {
        task.close()
    }
}
