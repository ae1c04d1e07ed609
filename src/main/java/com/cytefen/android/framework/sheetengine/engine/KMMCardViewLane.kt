/*
 * Adapts shared CardLaneData to CardViewLane. CPPSheetEngineWrapper.collectCardLaneRows returns an
 * empty array for these lanes.
 */
package com.cytefen.android.framework.sheetengine.engine

import com.cytefen.mobileshared.sheetengine.data.cards.CardLaneData

data class KMMCardViewLane(
    val cardLaneData: CardLaneData
) : CardViewLane {
    override val optionIndex: Int = cardLaneData.optionIndex
    override val calculatedValue: String? = cardLaneData.calculatedValue
}
