package com.cytefen.mobileshared.sheetengine.data

/**
 * Represents an array of predecessor cells in a project sheet
 */
class ProjectPredecessors(val predecessors: List<ProjectPredecessor>) {

    /**
     * Lists are equal only with equal predecessors in the same order.
     */
    override fun equals(other: Any?): Boolean {
        return other is ProjectPredecessors && predecessors == other.predecessors
    }

    override fun hashCode(): Int {
        return predecessors.hashCode()
    }

    companion object
}
