/*
 * Describes one card lane by its option index and optional calculated value.
 */
package com.cytefen.android.framework.sheetengine.engine

interface CardViewLane {
    val optionIndex: Int
    val calculatedValue: String?
}
