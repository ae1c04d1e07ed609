/*
 * Orders a collection of proofs for a list screen, either in a default order or by a field code
 * from 0 to 7. The row-number orders look up each proof's holder through one shared visitor, which
 * records a row's name for rows and -1 for grids. Each call returns a new sorted list and leaves
 * the given proofs as they are.
 */
package com.cytefen.android.activity.proof

import com.cytefen.android.model.Proof
import com.cytefen.android.model.ProofHolder
import com.cytefen.android.model.Row
import com.cytefen.android.model.SheetGrid

class ProofListViewModel(private val _proofs: Iterable<Proof>) {
    /**
     * Gives the same order as sortProofs(0): newest lastUpdatedAt first, with ties broken by
     * collationKey and then by name.
     */
    fun getProofList(): List<Proof> {
        return _proofs.sortedWith(compareByDescending<Proof> { it.lastUpdatedAt }
            .thenBy { it.collationKey }
            .thenBy { it.info.name })
    }

    fun sortProofs(field: Int): List<Proof> {
        // sortedWith is stable, so proofs that compare equal keep their iteration order, and codes
        // outside 0..7 fall through to a plain copy.
        return when (field) {
            // Last updated, newest first
            0 -> _proofs.sortedWith(
                compareByDescending<Proof> { it.lastUpdatedAt }
                    .thenBy { it.collationKey }
                    .thenBy { it.info.name })
            // Last updated, oldest first
            1 -> _proofs.sortedWith(
                compareBy<Proof> { it.lastUpdatedAt }
                    .thenBy { it.collationKey }
                    .thenBy { it.info.name })
            // Collation key, ascending
            2 -> _proofs.sortedWith(
                compareBy<Proof> { it.collationKey }
                    .thenBy { it.info.name })
            // Collation key, descending
            3 -> _proofs.sortedWith(
                compareByDescending<Proof> { it.collationKey }
                    .thenByDescending { it.info.name })
            // Proof type, ascending
            4 -> _proofs.sortedWith(
                compareBy<Proof> { it.proofType.ordinal }
                    .thenBy { it.collationKey }
                    .thenBy { it.info.name })
            // Proof type, descending
            5 -> _proofs.sortedWith(
                compareByDescending<Proof> { it.proofType.ordinal }
                    .thenBy { it.collationKey }
                    .thenBy { it.info.name })
            // Row number, ascending
            6 -> _proofs.sortedWith(Comparator { o, o1 ->
                val integer = getRowNumber(o.holder)
                // Only row numbers are compared, so a grid (-1) sorts before row 3, and two rows
                // with the same number keep their input order.
                compareValues(integer, getRowNumber(o1.holder))
            })
            // Row number, descending
            7 -> _proofs.sortedWith(Comparator { o, o1 ->
                val integer = getRowNumber(o1.holder)
                // Swapping the arguments reverses the order, so grids come last.
                compareValues(integer, getRowNumber(o.holder))
            })
            // Unknown field: keep the original order
            else -> _proofs.toList()
        }
    }

    /**
     * One visitor serves every lookup, so its rowNum is overwritten by each holder it visits.
     */
    private val visitor = ProofHolderVisitor()

    fun getRowNumber(holder: ProofHolder): Int {
        return holder.accept(visitor).rowNum
    }

    inner class ProofHolderVisitor : ProofHolder.Visitor {
        var rowNum = -1
            private set

        override fun visit(grid: SheetGrid) {
            // Grids have no row, so -1 marks them.
            rowNum = -1
        }

        override fun visit(row: Row) {
            rowNum = row.name
        }
    }

    companion object
}
