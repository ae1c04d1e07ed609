/*
 * Describes where a row goes, relative to a parent id or a sibling id, and writes that as map
 * keys.
 */
package com.cytefen.mobileshared.sheetengine.editor

class ServerRowPlacement(private val id: Long, private val parentFlag: Boolean = false, private val toTopFlag: Boolean = false) {

    companion object {
        fun fromParent(parentId: Long, placeAtTop: Boolean): ServerRowPlacement {
            return ServerRowPlacement(parentId, true, placeAtTop)
        }

        fun fromSibling(siblingId: Long, placeAboveSibling: Boolean): ServerRowPlacement {
            return ServerRowPlacement(siblingId, false, placeAboveSibling)
        }
    }

    fun storeInJson(map: MutableMap<String, Any>) {
        if (parentFlag) {
            // Id 0 leaves out parentId but still writes toTop or toBottom, so fromParent(0, false)
            // gives only toBottom=true.
            if (id != 0L) {
                map["parentId"] = id
            }
            if (toTopFlag) {
                map["toTop"] = true
            } else {
                map["toBottom"] = true
            }
        } else {
            // With sibling id 0, nothing is written, not even above.
            if (id != 0L) {
                map["siblingId"] = id
                if (toTopFlag) {
                    map["above"] = true
                }
            }
        }
    }
}
