/*
 * Holds a mutable list of untyped row edits, which is empty by default.
 */
package com.cytefen.mobileshared.sheetengine.editor.async

internal class PendingRowEditState(
    val pendingRowEdits: MutableList<Any> = mutableListOf()
)
