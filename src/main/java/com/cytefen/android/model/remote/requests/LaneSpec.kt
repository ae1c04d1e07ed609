/*
 * Immutable description of one card lane, giving its column, canonical name and collapsed state,
 * as used by UpdateCardLaneCall.
 */
package com.cytefen.android.model.remote.requests

import com.cytefen.android.model.ColumnId

data class LaneSpec(val columnId: ColumnId,
                    val canonicalLaneName: String,
                    val isCollapsed: Boolean) {

    fun getColumnIdAsLong(): Long {
        return columnId.asLong
    }
}
