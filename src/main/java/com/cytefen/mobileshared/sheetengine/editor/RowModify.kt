/*
 * Collects optional row attributes and per-column cell flags for one row change, then writes only
 * the attributes that were set into a JSON-style map.
 */
package com.cytefen.mobileshared.sheetengine.editor

open class RowModify : Change() {
    /**
     * Keyed by column id, so adding the same column again replaces its bypass flag.
     */
    val cells: MutableMap<Long, Boolean /*bypassValidation*/> = mutableMapOf()

    private var placement: ServerRowPlacement? = null
    private var expanded: Boolean? = null
    private var locked: Boolean? = null
    private var indented: Boolean? = null

    fun setPlacement(value: ServerRowPlacement) {
        placement = value
    }

    fun setExpanded(value: Boolean) {
        expanded = value
    }

    fun setLocked(value: Boolean) {
        locked = value
    }

    fun setIndented(value: Boolean) {
        indented = value
    }

    fun addCell(columnId: Long, bypassValidation: Boolean) {
        cells[columnId] = bypassValidation
    }

    fun storeInJson(mutableMap: MutableMap<String, Any>) {
        expanded?.let { mutableMap["expanded"] = it }
        locked?.let { mutableMap["locked"] = it }
        // True writes indent=1 and false writes outdent=1; unset writes neither.
        indented?.let { if (it) mutableMap["indent"] = 1 else mutableMap["outdent"] = 1 }
        placement?.storeInJson(mutableMap)
    }
}
