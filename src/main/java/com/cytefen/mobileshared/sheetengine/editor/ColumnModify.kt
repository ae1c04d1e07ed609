/*
 * Holds the column properties set in one batch and writes only those into a map for serialization.
 */
package com.cytefen.mobileshared.sheetengine.editor

class ColumnModify: Change() {
    /**
     * Null marks a property as unchanged, so storeInJson leaves its key out.
     */
    private var locked: Boolean? = null
    private var hidden: Boolean? = null
    private var width:Int? = null

    fun setLocked(value: Boolean) {
        locked = value
    }

    fun setHidden(value: Boolean) {
        hidden = value
    }

    fun setWidth(value: Int) {
        width = value
    }

    fun storeInJson(mutableMap: MutableMap<String, Any>) {
        locked?.let { mutableMap["locked"] = it }
        hidden?.let { mutableMap["hidden"] = it }
        width?.let { mutableMap["width"] = it }
    }
}
