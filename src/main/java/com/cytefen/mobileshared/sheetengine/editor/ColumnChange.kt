package com.cytefen.mobileshared.sheetengine.editor

/**
 * A column's entry of a [ChangeList]: its changed attributes.
 */
class ColumnChange(val columnId: Long, private val modify: ColumnModify) : SheetChange {

    enum class ChangeType {
        MODIFIED
    }

    val changeType: ChangeType get() = ChangeType.MODIFIED

    /** Adds the column's changed attributes to [map], as the server takes them. */
    fun getChangesIntoJson(map: MutableMap<String, Any?>) {
        val changes = mutableMapOf<String, Any>()
        modify.storeInJson(changes)
        map.putAll(changes)
    }
}
