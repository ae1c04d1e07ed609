package com.cytefen.mobileshared.sheetengine.editor

// ChangeLists are keyed by both the target of the change (the row or column) and the ID of that element (Row/column IDs.)
 data class ChangeKey(val id: Long, val target: ChangeTarget)
