/*
 * Shows a horizontal row of lane icons, one ImageView per lane, and maps touch coordinates back to
 * a lane index. The last child is shown or hidden by the new-lane flag. Selection and hover each
 * mark a child activated, and measuring gives activated children and the last child full width
 * while the others shrink as the count grows. Collapsed and expanded modes swap the dimension set
 * read through maxWidth, maxHeight and maxMargin. Each state change ends in requestLayout, so
 * onMeasure reruns with the new sizes.
 */
package com.cytefen.android.activity.sheet.view.card

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.cytefen.android.R
import kotlin.math.max
import kotlin.math.min

class LaneScrubberLaneSelector @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {
    private val maxExpandedWidth: Int
    private val maxExpandedHeight: Int
    private val maxCollapsedWidth: Int
    private val maxCollapsedHeight: Int
    private val maxCollapsedMargin: Int
    private val maxExpandedMargin: Int
    private val minMargin: Int
    private val laneTopPadding: Int
    private val laneBottomPadding: Int
    /**
     * Item count at which the margin reaches minMargin; onMeasure spreads the drop from maxMargin
     * over the counts between shrinkAtCount and this value.
     */
    private val maxItems = 64
    private var laneCount = 0
    private var selectedView: View? = null
    private var hoveredView: View? = null

    var selectedIndex = NO_LANE_INDEX
        set(value) {
            field = value
            // An index of -1 clears the selection; any other index is used directly as a child
            // position.
            setSelectedView(if (value.toInt() == -1) null else getChildAt(value.toInt()))
        }
    private var isCollapsed = false
    private var isNewLaneAllowed = true
    private var childWidth = 0
    private var childPadding = 0
    /**
     * Largest item count that fits at full width and margin; it is recomputed on each exact-width
     * measure.
     */
    private var shrinkAtCount = 0

    /**
     * Clears hover first so the activated flag returns to the selection before it moves.
     * Activation decides which child measures at full width, so a relayout follows.
     */
    private fun setSelectedView(value: View?) {
        if (value == selectedView) return
        setHoveredView(null)
        if (selectedView != null) {
            selectedView?.isSelected = false
            selectedView?.isActivated = false
        }
        selectedView = value
        selectedView?.isSelected = true
        selectedView?.isActivated = true
        requestLayout()
    }

    /**
     * Hover takes the activated flag from the selected view while set and hands it back when
     * cleared, so only one of the two is sized at full width.
     */
    private fun setHoveredView(value: View?) {
        if (value == hoveredView) return
        if (hoveredView != null) {
            hoveredView?.isHovered = false
            hoveredView?.isActivated = false
        }
        hoveredView = value
        if (hoveredView != null) {
            selectedView?.isActivated = false
            hoveredView?.isHovered = true
            hoveredView?.isActivated = true
        } else {
            selectedView?.isActivated = true
        }
        requestLayout()
    }

    private val maxWidth: Int
        get() = if (isCollapsed) maxCollapsedWidth else maxExpandedWidth
    private val maxHeight: Int
        get() = if (isCollapsed) maxCollapsedHeight else maxExpandedHeight
    private val maxMargin: Int
        get() = if (isCollapsed) maxCollapsedMargin else maxExpandedMargin

    /**
     * Collapsing disables every child and switches the dimension getters, so sizes change on the
     * next layout.
     */
    fun setCollapsed(value: Boolean) {
        if (value == isCollapsed) {
            return
        }
        isCollapsed = value
        for (i in 0 until childCount) {
            getChildAt(i).isEnabled = !value
        }
        requestLayout()
    }

    fun getLaneCount(): Int = laneCount

    fun setLaneCount(value: Int) {
        val oldCount = laneCount
        if (value == oldCount) return
        laneCount = value
        // The selection is reset before views are removed, so it never refers to a removed child.
        selectedIndex = NO_LANE_INDEX
        if (oldCount > value) {
            // Views are removed from the front and added at index 0, so the last child keeps its
            // place at the end.
            removeViews(0, oldCount - value)
        } else {
            for (i in oldCount until value) {
                val view = ImageView(context)
                view.setImageResource(R.drawable.lane)
                view.isEnabled = !isCollapsed
                addView(view, 0, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
            }
        }
    }

    fun hoverLane(lane: LaneIndex) {
        // A negative lane clears the hover.
        setHoveredView(if (lane < 0) null else getChildAt(lane.toInt()))
    }

    fun setNewLaneAllowed(allowed: Boolean) {
        isNewLaneAllowed = allowed
        if (childCount > 0) {
            // Only the last child follows the flag; a relayout is needed because numItems in
            // onMeasure depends on it.
            getChildAt(childCount - 1).visibility = if (allowed) View.VISIBLE else View.GONE
        }
        requestLayout()
    }

    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        val lastChild = getChildAt(childCount - 1)
        // The new-lane flag reaches the last child's visibility here, on removal and when it changes.
        lastChild.visibility = if (isNewLaneAllowed) View.VISIBLE else View.GONE
    }

    override fun onViewRemoved(child: View) {
        super.onViewRemoved(child)
        val lastChild = getChildAt(childCount - 1)
        lastChild.visibility = if (isNewLaneAllowed) View.VISIBLE else View.GONE
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = View.MeasureSpec.getMode(widthMeasureSpec)
        val widthAvailable = View.MeasureSpec.getSize(widthMeasureSpec) - paddingStart - paddingEnd
        // Sizes are only recomputed for an exact, positive width; otherwise the previous
        // childWidth and childPadding are kept.
        if (widthMode == View.MeasureSpec.EXACTLY && widthAvailable > 0) {
            shrinkAtCount = widthAvailable / (maxMargin * 2 + maxWidth)
            val numItems = if (isNewLaneAllowed) childCount else laneCount
            if (numItems <= shrinkAtCount) {
                childWidth = maxWidth
                childPadding = maxMargin
            } else {
                // Example: width 1000, maxMargin 10, maxWidth 30, minMargin 2 gives shrinkAtCount
                // 20. With 30 items, step 8/43≈0.186 and padding int(10−9×0.186)=8. Width after
                // margins is 1000−480−30=490, minus 46 for the new-lane slot gives 444, and 444/28
                // gives a childWidth of 15.
                val step = (maxMargin - minMargin).toDouble() / (maxItems - shrinkAtCount - 1)
                childPadding = max(minMargin, (maxMargin - (numItems - shrinkAtCount - 1) * step).toInt())
                val spacing = childPadding
                // One full-width item is already taken out of the width below, and with the
                // new-lane slot shown a second one is as well; the rest share the remaining width.
                val visibleLanes = if (isNewLaneAllowed) numItems - 2 else numItems - 1
                val widthAfterMargins = widthAvailable - numItems * (spacing * 2) - maxWidth
                val remainingWidth = if (isNewLaneAllowed) widthAfterMargins - (maxWidth + spacing * 2) else widthAfterMargins
                childWidth = min(maxWidth, remainingWidth / visibleLanes)
            }
        }
        // Height is forced to the current mode's lane height plus the vertical padding.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(maxHeight + laneTopPadding + laneBottomPadding, View.MeasureSpec.EXACTLY))
    }

    override fun measureChildWithMargins(
        child: View,
        parentWidthMeasureSpec: Int,
        widthUsed: Int,
        parentHeightMeasureSpec: Int,
        heightUsed: Int) {
        // Padding is set on every measure pass, so a change of margin reaches every child.
        child.setPadding(childPadding, laneTopPadding, childPadding, laneBottomPadding)
        if (getChildAt(childCount - 1) == child || child.isActivated) { // Active view should always be max size
            child.measure(
                    View.MeasureSpec.makeMeasureSpec(maxWidth + childPadding * 2, View.MeasureSpec.EXACTLY),
                    parentHeightMeasureSpec)
        } else {
            child.measure(
                    View.MeasureSpec.makeMeasureSpec(childWidth + childPadding * 2, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(maxHeight + laneTopPadding + laneBottomPadding, View.MeasureSpec.EXACTLY))
        }
    }

    /**
     * Expects at least one child. Vertical hits are judged against the first child's bounds, and
     * horizontal hits against each child's right edge from left to right.
     */
    fun findChildIndexUnder(x: Float, y: Float): ClickedLane? {
        val firstChild = getChildAt(0)
        if (y < firstChild.top || y > firstChild.bottom) {
            return null
        }
        if (x < firstChild.left) {
            // A point left of the first child is reported as out of bounds with a default
            // LaneIndex.
            return ClickedLane(LaneIndex(), true)
        }
        run {
            val lastChild = getChildAt(childCount - 1)
            // When the last child is hidden, the second-to-last child is the rightmost one that
            // can be seen.
            if (lastChild.visibility == View.GONE) {
                val secondToLastIndex = childCount - 2
                val secondToLastChild = getChildAt(secondToLastIndex)
                if (x > secondToLastChild.right) {
                    return ClickedLane(LaneIndex(secondToLastIndex), true)
                }
            } else if (x > lastChild.right) {
                return ClickedLane(LaneIndex(childCount - 1), true)
            }
        }
        // Children are laid out left to right, so the first child whose right edge reaches x is
        // the one under the point.
        for (i in 0 until childCount) {
            if (x <= getChildAt(i).right) {
                return ClickedLane(LaneIndex(i), false)
            }
        }
        return null
    }

    data class ClickedLane(val index: LaneIndex, val xOutOfBounds: Boolean)

    init {
        val res = resources
        maxExpandedWidth = res.getDimensionPixelOffset(R.dimen.lane_scrubber_max_width)
        maxExpandedHeight = res.getDimensionPixelOffset(R.dimen.lane_scrubber_expanded_height)
        maxCollapsedWidth = res.getDimensionPixelOffset(R.dimen.lane_scrubber_collapsed_max_width)
        maxCollapsedHeight = res.getDimensionPixelOffset(R.dimen.lane_scrubber_collapsed_height)
        maxCollapsedMargin = res.getDimensionPixelOffset(R.dimen.lane_scrubber_max_margin_collapsed)
        maxExpandedMargin = res.getDimensionPixelOffset(R.dimen.lane_scrubber_max_margin_expanded)
        minMargin = res.getDimensionPixelOffset(R.dimen.lane_scrubber_min_margin)
        laneTopPadding = res.getDimensionPixelOffset(R.dimen.lane_scrubber_padding_top)
        laneBottomPadding = res.getDimensionPixelOffset(R.dimen.lane_scrubber_padding_bottom)
        /**
         * Starts with the expanded sizes until the first exact-width measure.
         */
        childWidth = maxWidth
        childPadding = maxMargin
    }
}
