/*
 * BottomSheetStateCallback keeps the grid toolbar in step with a custom bottom sheet. onSlide
 * crossfades and expands the toolbar as the sheet moves. onStateChanged sets the toolbar's
 * visibility and expanded flag, resets its translation on expand, and reports metrics when a drag
 * moves the sheet between collapsed and expanded. The metric checks in onStateChanged read
 * lastSteadyState and isResizingCausedByDragging before checkIfLastEventWasDragging and
 * setLastSteadyState update them, so the calls must stay in that order.
 */
package com.cytefen.android.activity.sheet.view.card

import android.view.View

import androidx.annotation.VisibleForTesting

import com.cytefen.android.activity.sheet.CustomBottomSheetBehavior
import com.cytefen.android.activity.sheet.ExpandableToolbar
import com.cytefen.android.activity.sheet.GridToolbarBehavior
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.Label
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.util.MathUtil

class BottomSheetStateCallback(
    private val gridToolbar: ExpandableToolbar,
    private val controller: BoardController,
    private val gridToolbarBehavior: GridToolbarBehavior
) : CustomBottomSheetBehavior.BottomSheetCallback() {

    /**
     * Stays true from DRAGGING until a state other than SETTLING arrives, so a drag followed by
     * settling into collapsed still counts as a drag.
     */
    private var isResizingCausedByDragging: Boolean = false
    /**
     * Starts at 0, so the first expansion counts as not previously expanded.
     */
    private var lastSteadyState: Int = 0

    // DRAGGING and SETTLING are transient states, so they are never stored as the last steady state.
    fun setLastSteadyState(value: Int) {
        if (value != CustomBottomSheetBehavior.STATE_DRAGGING
            && value != CustomBottomSheetBehavior.STATE_SETTLING
        ) {
            lastSteadyState = value
        }
    }

    override fun onStateChanged(view: View, newState: Int) {

        // Hiding sets the toolbar GONE. Any other state makes it visible again.
        if (newState == CustomBottomSheetBehavior.STATE_HIDDEN) {
            setGridToolbarVisible(visible = false)
        } else {
            setGridToolbarVisible(visible = true)
            // The toolbar is expanded in every visible state except collapsed.
            gridToolbar.expanded = newState != CustomBottomSheetBehavior.STATE_COLLAPSED
        }

        if (newState == CustomBottomSheetBehavior.STATE_COLLAPSED && wasPreviouslyExpanded()
            && isResizingCausedByDragging
        ) {
            MetricsEvents.makeUIAction(Action.EXPANDED_INTO_QAT).report()
        }

        if (newState == CustomBottomSheetBehavior.STATE_EXPANDED) {
            resetGridToolbarTranslation()
            // Lets the owner rebuild its options menu for the expanded sheet.
            controller.owner.invalidateOptionsMenu()
            if (!wasPreviouslyExpanded() && isResizingCausedByDragging) {
                MetricsEvents.makeUIAction(Action.QAT_INTO_EXPANDED, Label.PULL_UP).report()
            }
        }
        checkIfLastEventWasDragging(newState)
        setLastSteadyState(newState)
        // Asks the toolbar's parent to lay out again with the new visibility and expanded state.
        gridToolbar.parent.requestLayout()
    }

    @VisibleForTesting
    fun resetGridToolbarTranslation() {
        gridToolbarBehavior.cancelAnimation()
        gridToolbar.translationY = 0f
    }


    @VisibleForTesting
    fun setGridToolbarVisible(visible: Boolean) {
        gridToolbar.visibility = if (visible) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    @VisibleForTesting
    fun wasPreviouslyExpanded(): Boolean {
        return lastSteadyState == CustomBottomSheetBehavior.STATE_EXPANDED
    }

    @VisibleForTesting
    fun checkIfLastEventWasDragging(newState: Int) {
        when (newState) {
            CustomBottomSheetBehavior.STATE_DRAGGING -> isResizingCausedByDragging = true
            CustomBottomSheetBehavior.STATE_SETTLING -> {
                // This is done so that onSettling events won't clear the dragging status
            }
            else -> isResizingCausedByDragging = false
        }
    }

    override fun onSlide(view: View, heightFraction: Float) {
        // Clamping keeps overshoot within 0 to 1. For example, -0.2 becomes 0 and leaves the
        // toolbar not expanded.
        val slideOffset = MathUtil.clamp(heightFraction, 0f, 1f)
        gridToolbar.crossfade = slideOffset
        gridToolbar.expanded = slideOffset > 0
    }
}
