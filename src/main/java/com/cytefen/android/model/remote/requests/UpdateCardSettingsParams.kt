/*
 * Holds card-view settings for one view-by column. equals and hashCode treat displayColumnIds as
 * an unordered collection. All other fields are compared by value.
 */
package com.cytefen.android.model.remote.requests

import com.cytefen.android.model.ColumnId

class UpdateCardSettingsParams(
    val viewByColumnId: Long,
    var displayColumnIds: Collection<Long>? = null,
    val subtaskColumnId: Long? = null,
    val viewMode: ViewMode? = null,
    val level: Int? = null,
    var calculatedValueColumn: Long? = null,
    var calculatedValueFunction: Int? = null
) {

    enum class ViewMode {
        FULL,
        COMPACT
    }

    /**
     * Settings are sent to the server only when the view-by id forms a valid ColumnId.
     */
    fun shouldPersistRemotely(): Boolean = ColumnId(viewByColumnId).isValid

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as UpdateCardSettingsParams

        // A null list counts as size 0, so it equals an empty list. Example: [1,2] equals [2,1],
        // because the sizes match and containment ignores order.
        if ((displayColumnIds?.size ?: 0) != (other.displayColumnIds?.size ?: 0)) return false
        if (displayColumnIds?.containsAll(other.displayColumnIds ?: listOf()) == false) return false

        return viewByColumnId == other.viewByColumnId &&
            subtaskColumnId == other.subtaskColumnId &&
            viewMode == other.viewMode &&
            level == other.level &&
            calculatedValueColumn == other.calculatedValueColumn &&
            calculatedValueFunction == other.calculatedValueFunction
    }

    override fun hashCode(): Int {
        // Only the size of displayColumnIds is hashed, so lists holding the same ids in a
        // different order still hash alike, as equals requires.
        return (displayColumnIds?.size ?: 0) * 31 + listOf(
            viewByColumnId, subtaskColumnId, viewMode, level, calculatedValueColumn, calculatedValueFunction
        ).hashCode()
    }
}
