/*
 * Provides a lane picker strip that can be collapsed or expanded. Tapping the strip toggles it,
 * and a mostly vertical fling expands it (upward) or collapses it (downward). A touch or drag on a
 * lane, or a dragged item resting over a lane, selects that lane. Selected lanes and collapse
 * changes are reported through Listener. Expand and collapse run a shared TransitionSet on the
 * parent, and its start and end callbacks set isAnimationOngoing. The title shows the hovered lane
 * if there is one, otherwise the selected lane, and it is sized to the measured width.
 */
package com.cytefen.android.activity.sheet.view.card

import android.content.Context
import android.transition.ChangeBounds
import android.transition.Transition
import android.transition.TransitionManager
import android.transition.TransitionSet
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.GestureDetectorCompat
import androidx.core.view.ViewCompat
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import com.cytefen.android.R

class LaneScrubberView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * The host learns about scrubber changes only through these callbacks: collapse flips,
     * animation start and end, a card-menu dismissal on touch down, and lanes picked through
     * selectLane.
     */
    interface Listener {
        fun onScrubberCollapsed(isCollapsed: Boolean)

        fun onScrubberAnimationStart()

        fun onScrubberAnimationEnd()

        fun dismissCardMenu()

        fun onLaneSelected(lane: LaneIndex)
    }

    /**
     * Only load sets this, and setLaneTitle reads it through data. So load must run before the
     * first measure pass or any lane lookup.
     */
    private lateinit var state: BoardState
    private val data get() = state.lanes
    var listener: Listener? = null
    /**
     * True from the transition's start callback to its end callback. Single taps are ignored while
     * it is set.
     */
    var isAnimationOngoing: Boolean = false
        private set
    var isCollapsed: Boolean = true
        private set
    private val transition: TransitionSet = TransitionSet()
    private val gestureDetector: GestureDetectorCompat
    private val laneContainer: LaneScrubberLaneSelector
    private val laneTitle: TextView
    /**
     * The lane a dragged item is over, or NO_LANE_INDEX. It takes priority over the selection when
     * onMeasure picks the title.
     */
    var hoveredLane: LaneIndex = NO_LANE_INDEX
        private set

    /**
     * onMoveOverRawXY posts this after a 1000 ms hover over a lane other than the selected one. It
     * commits the hovered lane as the selection and then drops the hover.
     */
    private val selectLaneDelay = Runnable {
        if (hoveredLane != NO_LANE_INDEX) {
            selectLane(hoveredLane)
            clearHover()
        }
        hoveredLane = NO_LANE_INDEX
    }

    val selectedIndex: LaneIndex
        get() = laneContainer.selectedIndex

    init {
        LayoutInflater.from(context).inflate(R.layout.lane_scrubber, this, true)
        laneContainer = findViewById(R.id.scrubber_lane_container)
        laneTitle = findViewById(R.id.scrubber_lane_title)
        // Gets only the events that onTouchEvent does not consume first, so an up event on a lane
        // never reaches onSingleTapUp.
        val flingHandler = object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapUp(ev: MotionEvent): Boolean {
                if (isAnimationOngoing) {
                    return true
                }

                if (!isCollapsed) {
                    collapse()
                } else {
                    expand()
                }
                return true
            }

            override fun onFling(
                e1: MotionEvent?,
                e2: MotionEvent,
                velocityX: Float,
                velocityY: Float
            ): Boolean {
                val vc = ViewConfiguration.get(context)
                val minFlingVelocity = vc.scaledMinimumFlingVelocity
                val absYVelocity = Math.abs(velocityY)
                // Example: with velocityX 200, velocityY -900 and a minimum fling velocity of 150,
                // the fling is vertical and fast enough. The negative Y velocity means upward, so
                // the strip expands.
                if (Math.abs(velocityX) > absYVelocity || absYVelocity <= minFlingVelocity) {
                    return false
                }

                if (velocityY < 0) {
                    expand()
                } else {
                    collapse()
                }
                return true
            }
        }
        gestureDetector = GestureDetectorCompat(context, flingHandler)
        transition.addTransition(ChangeBounds().setInterpolator(FastOutSlowInInterpolator()))
        transition.ordering = TransitionSet.ORDERING_TOGETHER
        transition.duration = 350L
        transition.addListener(object : Transition.TransitionListener {
            override fun onTransitionEnd(transition: Transition) {
                listener?.onScrubberAnimationEnd()
                isAnimationOngoing = false
            }

            override fun onTransitionStart(transition: Transition) {
                isAnimationOngoing = true
                listener?.onScrubberAnimationStart()
            }

            override fun onTransitionCancel(transition: Transition) {}
            override fun onTransitionPause(transition: Transition) {}
            override fun onTransitionResume(transition: Transition) {}
        })

        // Applies the initial collapsed look directly, without a transition.
        laneContainer.setCollapsed(isCollapsed)
        laneTitle.visibility = if (isCollapsed) View.GONE else View.VISIBLE
    }

    fun setNewLaneAllowed(value: Boolean) {
        laneContainer.setNewLaneAllowed(value)
    }

    internal fun load(state: BoardState) {
        this.state = state
        // The selection is read before setLaneCount and written back after it, so it survives a
        // reload as long as the lane still exists.
        val focusedLane = selectedIndex
        laneContainer.setLaneCount(state.lanes.size)
        laneContainer.selectedIndex = focusedLane
        setLaneTitle(focusedLane)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // A disabled scrubber still consumes touches, so they do not pass to views behind it.
        if (!isEnabled) {
            return true
        }

        val hit = getLaneUnderRawXY(event.rawX, event.rawY)
        val action = event.actionMasked
        // if the user touches outside of the overall x bounds, they should be allowed to drag.
        // if the user clicks ON a lane, it should be selected.
        if (action == MotionEvent.ACTION_UP && hit != null && !hit.xOutOfBounds) {
            selectLane(hit.index)
            return true
        }

        // This is reached only when the up event missed the lanes horizontally. A tap beside the
        // lanes therefore toggles collapse instead of selecting.
        if (gestureDetector.onTouchEvent(event)) {
            return true
        }

        return when (action) {
            MotionEvent.ACTION_DOWN -> {
                // Any new touch on the scrubber dismisses the card menu, whether or not it lands
                // on a lane.
                listener?.dismissCardMenu()
                if (hit != null && !hit.xOutOfBounds) {
                    selectLane(hit.index)
                }
                true
            }
            MotionEvent.ACTION_MOVE -> {
                if (hit != null && !hit.xOutOfBounds) {
                    selectLane(hit.index)
                }
                true
            }
            else -> super.onTouchEvent(event)
        }
    }

    fun collapse() {
        setScrubberStateWithAnimation(collapsed = true)
    }

    fun expand() {
        setScrubberStateWithAnimation(collapsed = false)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The title is ellipsized to measuredWidth, so it is rebuilt after every measure.
        val laneIndex = if (hoveredLane >= 0) hoveredLane else selectedIndex
        setLaneTitle(laneIndex)
    }

    fun clearHover() {
        hoveredLane = NO_LANE_INDEX
        laneContainer.hoverLane(NO_LANE_INDEX)
        selectLane(selectedIndex)
    }

    fun onMoveOverRawXY(rawX: Float, rawY: Float) {
        val hit = getLaneUnderRawXY(rawX, rawY)
        if (hit != null && !hit.xOutOfBounds) {
            // The timer restarts only when the hovered lane changes. Small moves within one lane
            // do not reset the 1000 ms wait.
            if (hit.index != hoveredLane) {
                removeCallbacks(selectLaneDelay)
                hoveredLane = hit.index
                laneContainer.hoverLane(hit.index)
                setLaneTitle(hit.index)

                if (hit.index != laneContainer.selectedIndex) {
                    // Hovering the lane that is already selected posts nothing, because there is
                    // nothing to switch.
                    postDelayed(selectLaneDelay, 1000L)
                }
            }
        } else {
            // Leaving the lanes cancels the pending switch and returns the title to the selected
            // lane.
            removeCallbacks(selectLaneDelay)
            clearHover()
            setLaneTitle(laneContainer.selectedIndex)
        }
    }

    /**
     * when the index of the focusedLane root is changed via swipe
     * and not by click, update the scrubber's selectedIndex
     */
    fun onFocusedLaneChanged(lane: LaneIndex) {
        // Unlike selectLane, this does not call the listener. A swipe-driven focus change
        // therefore does not echo back as a new selection.
        if (lane.isInRange(laneContainer.getLaneCount()) && lane != selectedIndex) {
            laneContainer.selectedIndex = lane
        }
    }

    fun excludeDragViewFromAnimations(dragView: View) {
        transition.excludeTarget(dragView, true)
    }

    private fun setScrubberStateWithAnimation(collapsed: Boolean) {
        if (collapsed == isCollapsed) {
            return
        }

        // The transition must begin before the container and title change, so that ChangeBounds
        // records their starting bounds. The parent must be a ViewGroup.
        TransitionManager.beginDelayedTransition(parent as ViewGroup, transition)

        laneContainer.setCollapsed(collapsed)

        // Only show the lane titles if the scrubber is expanded.
        laneTitle.visibility = if (collapsed) View.GONE else View.VISIBLE

        // isCollapsed is updated only after the early return. A repeated collapse or expand
        // neither animates nor notifies the listener.
        isCollapsed = collapsed
        listener?.onScrubberCollapsed(collapsed)
    }

    fun getLaneUnderRawXY(rawX: Float, rawY: Float): LaneScrubberLaneSelector.ClickedLane? {
        val loc = IntArray(2)
        laneContainer.getLocationOnScreen(loc)
        val xOnScreen = loc[0]
        val yOnScreen = loc[1]
        // Converts screen coordinates to container-local ones. For example, raw (500, 1200) with
        // the container at (100, 1000) on screen gives (400, 200).
        return laneContainer.findChildIndexUnder(rawX - xOnScreen, rawY - yOnScreen)
    }

    fun selectLane(lane: LaneIndex) {
        // Reselecting the current lane, or an index outside the loaded lanes, is ignored, so the
        // listener hears only real changes.
        if (lane == laneContainer.selectedIndex || !lane.isInRange(data.size)) {
            return
        }

        laneContainer.selectedIndex = lane

        listener?.onLaneSelected(lane)
    }

    // Set the lane title text, ellipsizing the lane name to fit the measured width
    private fun setLaneTitle(focusedIndex: LaneIndex) {
        val laneCount = data.size
        val inRange = focusedIndex.isInRange(laneCount)

        if (!inRange) {
            laneTitle.text = null
            return
        }

        if (focusedIndex >= 0) {
            val lane = data[focusedIndex]

            val symbolBitmap = lane.getSymbol(state.displayData)
            if (symbolBitmap != null) {
                val isRtl = ViewCompat.getLayoutDirection(laneTitle) == ViewCompat.LAYOUT_DIRECTION_RTL
                // lane.size - 1 leaves out the add-card item that LaneViewModel appends after its
                // cards, so the count covers cards only.
                laneTitle.text = createLaneTitleWithSymbol(symbolBitmap, laneTitle.paint, resources, lane.getDisplayName(resources), lane.size - 1, measuredWidth, isRtl)
            } else {
                laneTitle.text = createLaneTitle(
                    resources,
                    0,
                    lane.getDisplayName(resources),
                    lane.size - 1,
                    measuredWidth,
                    laneTitle.paint
                )
            }
        } else {
            laneTitle.text = null
        }
    }
}
