package com.cytefen.android.activity.workapp.appswitcher

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spaces the tiles of a work-app grid as TileSize lays them out: [horizontalSpacing] between
 * columns and at both outer edges (shared evenly by the columns), [verticalSpacing] above the first
 * row and below every row.
 */
class SpacesItemDecoration(
    private val verticalSpacing: Int,
    private val horizontalSpacing: Int,
    private val columns: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) {
            return
        }
        val column = position % columns
        outRect.left = horizontalSpacing - column * horizontalSpacing / columns
        outRect.right = (column + 1) * horizontalSpacing / columns
        outRect.top = if (position < columns) verticalSpacing else 0
        outRect.bottom = verticalSpacing
    }
}
