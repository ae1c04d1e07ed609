/*
 * Immutable value giving a lane's option index, lane position and optional calculated text.
 */
package com.cytefen.mobileshared.sheetengine.data.cards

public data class CardLaneData(
    val optionIndex: Int,
    val calculatedValue: String?,
    val laneIndex: Int
)
