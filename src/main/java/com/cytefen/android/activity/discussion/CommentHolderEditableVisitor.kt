/*
 * Visitor that reports whether a grid's comment holder is editable: a sheet grid gives its own
 * flag, and a report grid always gives false.
 */
package com.cytefen.android.activity.discussion

import com.cytefen.android.model.Grid
import com.cytefen.android.model.ReportGrid
import com.cytefen.android.model.SheetGrid

class CommentHolderEditableVisitor : Grid.ResultVisitor<Boolean>() {
    override fun visit(grid: SheetGrid?) {
        // Requires a non-null sheet grid.
        result = grid!!.isCommentHolderEditable
    }

    override fun visit(grid: ReportGrid?) {
        result = false
    }
}
