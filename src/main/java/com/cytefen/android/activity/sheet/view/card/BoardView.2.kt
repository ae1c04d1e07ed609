package com.cytefen.android.activity.sheet.view.card

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.ViewCompat
import com.cytefen.android.R
import com.cytefen.android.cellview.DisplayData
import com.cytefen.android.widgets.VerticalTextView

/**
 * Sets the lane title text, fitted to the space available to this text view. A vertical title is measured against
 * the parent's height, a horizontal one against the parent's width.
 */
fun TextView.setLaneTitleText(laneViewModel: LaneViewModel, displayData: DisplayData) {
    // The vertical title is measured along the grandparent's height, less its vertical margins and
    // the expand image's size. Without margin params, the view's own measured size is used.
    val margins = layoutParams as? ViewGroup.MarginLayoutParams
    val symbol = laneViewModel.getSymbol(displayData)

    // Find the max width and height that the TextView can fill
    val width = if (this is VerticalTextView) {
        margins?.let { (parent.parent as View).measuredHeight - it.topMargin - it.bottomMargin -
                resources.getDimension(R.dimen.lane_title_expand_image_height_width).toInt() } ?: measuredHeight
    } else {
        margins?.run { (parent.parent as View).measuredWidth - rightMargin - leftMargin } ?: measuredWidth
    }

    // Before the first measure pass this is 0. No title is fitted then, and the current text is
    // left as is.
    if (width == 0) {
        return
    }

    val resources = resources
    val textPaint = paint

    if (symbol != null) {
        val isRtl = ViewCompat.getLayoutDirection(this) == View.LAYOUT_DIRECTION_RTL
        text = createLaneTitleWithSymbol(
            symbol,
            textPaint,
            resources,
            laneViewModel.getDisplayName(resources),
            laneViewModel.size() - 1,
            width,
            isRtl)
    } else {
        text = createLaneTitle(
            resources,
            0,
            laneViewModel.getDisplayName(resources),
            laneViewModel.size() - 1,
            width,
            textPaint)
    }
}
