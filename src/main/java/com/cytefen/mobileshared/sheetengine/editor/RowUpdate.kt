/*
 * A RowModify that can be created with one cell already added.
 */
package com.cytefen.mobileshared.sheetengine.editor

class RowUpdate() : RowModify()
{
    constructor(columnId: Long, bypassColumnValidation: Boolean) : this() {
        addCell(columnId, bypassColumnValidation)
    }
}
