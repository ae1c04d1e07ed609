/*
 * Turns any list of grid events into a single BatchedGridEventData.
 */
@file:JvmName("BatchedGridEventDataKt")

package com.cytefen.mobileshared.sheetengine.events.data

fun List<GridEventData>.toBatch() = BatchedGridEventData(this)
