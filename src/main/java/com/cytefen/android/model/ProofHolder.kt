/*
 * Exposes an item's proofs, defining sheet and grid, with visitor dispatch to sheet grids or rows.
 */
package com.cytefen.android.model

interface ProofHolder : Locatable {
    val allProofs: Iterable<Proof>

    val definingSheetId: Long

    val grid: Grid

    fun <T : Visitor> accept(visitor: T): T

    interface Visitor {
        fun visit(grid: SheetGrid)
        fun visit(row: Row)
    }
}
