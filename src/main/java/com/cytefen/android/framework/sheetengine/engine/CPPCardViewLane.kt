/*
 * Adapts a native CardLane to CardViewLane, reading its option index and calculated value once at
 * construction.
 */
package com.cytefen.android.framework.sheetengine.engine

import com.cytefen.smsheet.CardLane

data class CPPCardViewLane(
    val cardLane: CardLane
) : CardViewLane {
    override val optionIndex: Int = cardLane.optionIndex
    override val calculatedValue: String = cardLane.calculatedValue
}
