package com.cytefen.mobileshared.sheetengine.editor

/**
 * A row's entry of a [ChangeList]: added, modified, or (with no modification) deleted.
 */
class RowChange(val rowId: Long, private val modify: RowModify?) : SheetChange {

    enum class ChangeType {
        ADDED,
        MODIFIED,
        DELETED
    }

    val changeType: ChangeType
        get() = when (modify) {
            null -> ChangeType.DELETED
            is RowAdd -> ChangeType.ADDED
            else -> ChangeType.MODIFIED
        }

    /** Adds the row's changed attributes (and placement) to [map], as the server takes them. */
    fun getChangesIntoJson(map: MutableMap<String, Any?>) {
        val changes = mutableMapOf<String, Any>()
        modify?.storeInJson(changes)
        map.putAll(changes)
    }

    /**
     * Calls [block] with each edited cell's column id and its bypass-validation flag, until it
     * returns false.
     */
    fun enumerateModifiedCells(block: (columnId: Long, flag: Boolean) -> Boolean) {
        for ((columnId, flag) in modify?.cells ?: return) {
            if (!block(columnId, flag)) return
        }
    }
}
