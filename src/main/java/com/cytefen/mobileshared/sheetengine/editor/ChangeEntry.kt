/*
 * Pairs a change with the row or column key it belongs to.
 */
package com.cytefen.mobileshared.sheetengine.editor

data class ChangeEntry(val key: ChangeKey, val entry: Change)
