/*
 * Hosts a horizontally scrolling row of card lanes, each holding a DragItemRecyclerView, and moves
 * a dragged card between lanes while the board scrolls under the finger. onFinishInflate must run
 * first: it builds rootLayout, which holds laneLayout (the lane containers) and the drag item
 * overlay. insertLane and removeLane keep laneViewHolders in the same order as laneLayout's
 * children. Touch events pass through handleTouchEvent. During a drag, updateScrollPosition moves
 * the item into the recycler under the finger and starts edge auto-scroll, and ACTION_UP settles
 * the drop. Lane snaps are posted as ScrollToLaneRunnable and animated through scroller in
 * computeScroll. Only lanes near the visible range are materialized, and this is recomputed on
 * every scroll.
 */
package com.cytefen.android.activity.sheet.view.card.lanescroller

import android.content.Context
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.Scroller

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cytefen.android.R
import com.cytefen.android.activity.sheet.view.card.AutoScrollUtil
import com.cytefen.android.activity.sheet.view.card.CardAdapter
import com.cytefen.android.activity.sheet.view.card.LaneIndex
import com.cytefen.android.activity.sheet.view.card.LaneViewModel
import com.cytefen.android.activity.sheet.view.card.NO_LANE_INDEX
import com.cytefen.android.util.Assume
import com.cytefen.android.util.ScreenUtil
import com.cytefen.android.util.children

import kotlin.math.max
import kotlin.math.min

/**
 * Also acts as the AutoScroller's listener: autoScroller calls back into onAutoScrollPositionBy or
 * onAutoScrollLaneBy, depending on the mode set from the snap settings.
 */
class LaneScroller : HorizontalScrollView, AutoScroller.AutoScrollListener {
    private lateinit var rootLayout: FrameLayout
    /**
     * Held from restoreInstanceState until the first onLayout reads its lane and clears it,
     * because lane positions exist only after layout.
     */
    private var savedState: SavedState? = null
    /**
     * Reset by clearBoard so the next layout can apply a saved lane again.
     */
    private var hasLaidOut: Boolean = false

    /**
     * Zero means the 1dp divider width has not been computed yet; addDivider fills it in on first
     * use.
     */
    private var dividerPxWidth: Int = 0
    internal lateinit var laneLayout: LinearLayout
    /**
     * Shared by every lane's recycler through setRecycledViewPool in insertLane, so cards scrolled
     * off one lane can be rebound in another.
     */
    private val viewPool = RecyclerView.RecycledViewPool()
    /**
     * Lane containers detached by removeLane, kept for reuse by insertLane; each container's tag
     * still holds its LaneViewHolder.
     */
    private val lanePool = ArrayList<ViewGroup>()
    internal var laneWidth: Int = 0
    internal var lanePadding: Int = 0
    /**
     * Drives animated lane snaps started by ScrollToLaneRunnable; computeScroll advances it frame
     * by frame.
     */
    internal val scroller = Scroller(context, DecelerateInterpolator(1.1f))
    private var dragItem: DragItem? = null
    private val autoScroller = AutoScroller(context, this)
    /**
     * Indices match laneLayout's children one to one; insertLane and removeLane always change both
     * together.
     */
    private val laneViewHolders = ArrayList<LaneViewHolder>()
    internal var listener: Listener? = null
    private var boardCallback: BoardCallback? = null
    private var snapToLaneWhenScrolling = true
    private var snapToLaneWhenDragging = true
    private var snapToLaneInLandscape = false
    private var snapPosition = LaneSnapPosition.CENTER
    /**
     * Assigned only when a drag starts (onDragStarted), which is why isDragging checks
     * isInitialized before reading it.
     */
    private lateinit var currentRecyclerView: DragItemRecyclerView
    /**
     * Lane the board is focused on, or the lane under the finger while dragging; scrollToLane sets
     * it before the posted scroll actually runs.
     */
    private var currentLane: LaneIndex = NO_LANE_INDEX
    private var dragStartRow = 0
    private var dragStartLane = LaneIndex()
    /**
     * Lane chosen through setTargetDropLane; while it is set, ACTION_UP drops there instead of
     * into the lane under the finger.
     */
    private var targetDropRecyclerView: DragItemRecyclerView? = null
    private var scrollToLaneRunnable: ScrollToLaneRunnable? = null
    /**
     * Last touch position in this view's coordinates; it is not offset by scrollX, so helpers add
     * scrollX to get content x.
     */
    private var touchX = 0f
    private var touchY = 0f
    private var _isScrollingContextOwner = true
    private var isDragEnabled = true
    /**
     * Last row reported to listener.onItemChangedPosition; -1 means nothing has been reported
     * since the last drag ended.
     */
    private var lastDragRow = -1
    private var layoutManagerFactory: () -> LinearLayoutManager = {
        LinearLayoutManager(context)
    }
    var isReorderAllowed = true

    /**
     * Lets the lane list be indexed by LaneIndex directly; out-of-range lanes throw, just as with
     * an Int index.
     */
    private operator fun ArrayList<LaneViewHolder>.get(lane: LaneIndex): LaneViewHolder = this[lane.toInt()]

    val isDragging: Boolean
        get() = this::currentRecyclerView.isInitialized && currentRecyclerView.isDragging

    /**
     * @return the number of items across all lanes
     */
    val itemCount: Int
        get() = laneViewHolders.fold(0) { acc: Int, laneViewHolder: LaneViewHolder ->
            acc + (laneViewHolder.recyclerView.adapter?.itemCount ?: 0)
        }

    val laneCount: Int
        get() = laneLayout.childCount

    /**
     * Side margin that lets the first and last lane be centered. It uses the shorter screen side
     * in any orientation: for a 1080x1920 screen and laneWidth 939, it is (1080-939)/2 = 70 px.
     */
    internal val endPadding: Int
        get() {
            val metrics = ScreenUtil.getDisplayMetrics(context.applicationContext)
            val screenWidth = Math.min(metrics.widthPixels, metrics.heightPixels)
            return (screenWidth - laneWidth) / 2
        }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr)

    override fun onFinishInflate() {
        super.onFinishInflate()

        val res = resources

        // Allows up to 500 recycled views of view type 0 in the shared pool.
        viewPool.setMaxRecycledViews(0, 500)

        // In portrait a lane is 87% of the screen width (1080 px gives 939); otherwise it is
        // 320dp, or 640 px at density 2.0.
        laneWidth =
            if (ScreenUtil.isPortrait(context)) (res.displayMetrics.widthPixels * .87).toInt()
            else (320 * res.displayMetrics.density).toInt()

        // Lane-by-lane auto-scroll when snapping applies while dragging, pixel scrolling
        // otherwise; the snap setters recompute this.
        autoScroller.setAutoScrollMode(
            if (snapToLaneWhenDragging()) AutoScroller.AutoScrollMode.LANE
            else AutoScroller.AutoScrollMode.POSITION
        )
        dragItem = DragItem(context)

        rootLayout = FrameLayout(context)
        rootLayout.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        laneLayout = LinearLayout(context)
        laneLayout.orientation = LinearLayout.HORIZONTAL
        laneLayout.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // disable touch event splitting across lanes
        laneLayout.isMotionEventSplittingEnabled = false
        rootLayout.addView(laneLayout)
        // Added after laneLayout so the drag item draws above the lanes; setCustomDragItem relies
        // on it being child index 1.
        rootLayout.addView(dragItem!!.dragItemView)
        addView(rootLayout)

        // Every scroll change recomputes which lanes are materialized.
        setOnScrollChangeListener { _: View, scrollX: Int, _: Int, _: Int, _: Int ->
            updateMaterializedLanes(scrollX)
        }
    }

    /**
     * First lane of the last materialized window; updateMaterializedLanes starts its scan from it
     * so lanes left materialized by an older window still get switched off.
     */
    private var firstMaterializedLane = LaneIndex()

    /**
     * The window is the visible lanes widened by MATERIALIZED_PADDING on each side. For example,
     * if lanes 7..9 are visible, lanes 2..14 are materialized, lanes before 2 are switched off,
     * and lanes past 14 are switched off if still materialized. When no lane is found,
     * getFirstVisibleLane's -1 clamps to 0.
     */
    private fun updateMaterializedLanes(scrollX: Int) {
        val newFirst = max(0, getFirstVisibleLane(scrollX) - MATERIALIZED_PADDING)
        val newLast = getLastVisibleLaneAfter(newFirst, scrollX) + MATERIALIZED_PADDING

        // Start from the earlier of newFirst or the old firstMaterializedLane, in case the
        // view was just restored.
        var i = min(newFirst, firstMaterializedLane.toInt())

        while (i < laneViewHolders.size) {
            // Past newLast, a lane that is not materialized ends the scan only when the old first
            // materialized lane lies beyond it; otherwise scanning continues to the last lane.
            if (i < newFirst) {
                setLaneMaterialized(LaneIndex(i), false)
            } else if (i <= newLast) {
                setLaneMaterialized(LaneIndex(i), true)
            } else if (isLaneMaterialized(LaneIndex(i))) {
                setLaneMaterialized(LaneIndex(i), false)
            } else if (firstMaterializedLane > i) {
                break
            }
            ++i
        }
        firstMaterializedLane = LaneIndex(newFirst)
    }

    private fun setLaneMaterialized(lane: LaneIndex, isMaterialized: Boolean) {
        // Expects each lane's adapter to be a DragItemAdapter; a null adapter reaches the !! below
        // and throws.
        val adapter = laneViewHolders[lane].recyclerView.adapter as DragItemAdapter<*, *>?
        Assume.notNull(adapter)
        adapter!!.setIsMaterialized(isMaterialized)
    }

    private fun isLaneMaterialized(lane: LaneIndex): Boolean {
        val adapter = laneViewHolders[lane].recyclerView.adapter as DragItemAdapter<*, *>?
        Assume.notNull(adapter)
        return adapter!!.isMaterialized()
    }

    fun getScrollWidth(): Int {
        // Child 0 is rootLayout, so this is the measured width of all lanes plus the drag overlay
        // container.
        val laneContainer = getChildAt(0)
        return laneContainer!!.measuredWidth
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // On the first layout after a restore, the saved lane is applied even if the bounds did
        // not change.
        var refreshLane = false
        if (!hasLaidOut && savedState != null) {
            refreshLane = true
            currentLane = savedState!!.currentLane
            savedState = null
        }
        // Jumps to currentLane (without animation) when bounds change, except mid-drag; otherwise
        // it only refreshes the materialized window for the current scroll.
        if (!isDragging && (changed || refreshLane) && currentLane != NO_LANE_INDEX) {
            scrollToLane(currentLane, false)
        } else {
            updateMaterializedLanes(scrollX)
        }
        hasLaidOut = true
    }

    fun restoreInstanceState(state: Bundle) {
        // Nothing happens if the bundle holds no state under STATE_LANE_SCROLLER; otherwise the
        // lane is kept for the next onLayout, which requestLayout triggers.
        val savedState = state.getParcelable<SavedState>(STATE_LANE_SCROLLER)
        if (savedState != null) {
            super.onRestoreInstanceState(savedState.superState)
            this.savedState = savedState
            requestLayout()
        }
    }

    fun saveInstanceState(outState: Bundle) {
        // When snapping applies, currentLane is exact; otherwise the lane nearest the snap
        // position is saved. Nothing is written if the superclass returns no state.
        val superState = super.onSaveInstanceState()
        if (superState != null) {
            val saveState = SavedState(
                superState,
                if (snapToLaneWhenScrolling()) currentLane else closestSnapLane
            )
            outState.putParcelable(STATE_LANE_SCROLLER, saveState)
        }
    }

    /**
     * Parcels the lane as a single int after the base state; the Parcel constructor must read it
     * in the same order writeToParcel wrote it.
     */
    class SavedState : View.BaseSavedState {
        val currentLane: LaneIndex

        internal constructor(superState: Parcelable, currentLane: LaneIndex) : super(superState) {
            this.currentLane = currentLane
        }

        constructor(source: Parcel) : super(source) {
            currentLane = LaneIndex(source.readInt())
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            super.writeToParcel(dest, flags)
            dest.writeInt(currentLane.toInt())
        }

        companion object CREATOR : Parcelable.Creator<SavedState> {
            override fun createFromParcel(parcel: Parcel): SavedState {
                return SavedState(parcel)
            }

            override fun newArray(size: Int): Array<SavedState?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // During a drag handleTouchEvent returns true, so the board intercepts the gesture from
        // the lane recyclers.
        return handleTouchEvent(ev) || super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return handleTouchEvent(ev) || super.onTouchEvent(ev)
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        // When idle, the focused lane follows the scroll position; while dragging, it follows the
        // lane under the finger and is left unchanged when the finger is over no lane.
        if (!isDragging) {
            if (listener != null) {
                listener!!.onScrollChanged(l, t, oldl, oldt)
            }
            currentLane = scrolledToLane
        } else {
            val lane = getLaneUnderRawXY(touchX, touchY)
            if (lane != NO_LANE_INDEX) {
                currentLane = lane
            }
        }
        super.onScrollChanged(l, t, oldl, oldt)
    }

    /**
     * Moves the dragged item into the given lane, which becomes the target drop lane.
     *
     * @param laneIndex the lane the card would be moved to.
     */
    internal fun setTargetDropLane(laneIndex: LaneIndex) {
        if (!isDragging) {
            return
        }
        // laneIndex is used to index laneViewHolders directly, so it must be a valid lane. The
        // item goes to the first position when it changes lane and to the last when the lane stays
        // the same.
        targetDropRecyclerView = laneViewHolders[laneIndex].recyclerView
        val draggedItemId = currentRecyclerView.dragItemId
        val draggedView = currentRecyclerView.removeDragItemAndEnd()
        if (targetDropRecyclerView != null) {
            if (currentLane != laneIndex) {
                targetDropRecyclerView!!.addDragItemAtFirstPositionAndStart(draggedView, draggedItemId)
            } else {
                targetDropRecyclerView!!.addDragItemAtLastPositionAndStart(draggedView, draggedItemId)
            }
        }
    }

    private fun onFocusedLaneChanged(oldLane: LaneIndex, newLane: LaneIndex) {
        if (listener != null) {
            listener!!.onFocusedLaneChanged(oldLane, newLane)
        }
    }

    /**
     * Maps the scroll fraction onto the full content width and picks the first lane whose span,
     * widened by 1 px on each side, covers that point. Example: content 3000, view 1000, scrollX
     * 1000 gives 0.5 and point 1500, which falls in the second 940 px lane at index 1. No match
     * clamps to 0, and 0/0 gives NaN, which toInt turns into 0.
     */
    val scrolledToLane: LaneIndex
        get() {
            // calculate lower x bounds of the scroll area
            val totalWidth = rootLayout.width - width
            // get percentage that is scrolled and multiply against the totalwidth to get the x position of the scroller
            val percentageScrolled = scrollX / totalWidth.toFloat()
            val paddingScrolled = (rootLayout.width * percentageScrolled).toInt()
            // run through children to find which child is within range of paddingscrolled
            var currentChild = -1
            for ((index, child) in (rootLayout
                .getChildAt(0) as ViewGroup).children().withIndex()) {

                if (child.x - 1 <= paddingScrolled && child.x + child.width + 1 >= paddingScrolled) {
                    currentChild = index
                    break
                }
            }
            return LaneIndex(Math.max(0, currentChild))
        }

    private fun getLaneUnderRawXY(x: Float, y: Float): LaneIndex {
        // Converts the view x to laneLayout content x; y is compared against lane bounds
        // unchanged.
        val scrollX = x + scrollX

        val numLanes = laneLayout.childCount
        for (i in 0 until numLanes) {
            val lane = laneLayout.getChildAt(i)
            if (lane.left <= scrollX && scrollX <= lane.right && lane.top <= y && y <= lane.bottom) {
                return LaneIndex(i)
            }
        }
        return NO_LANE_INDEX
    }

    private fun clearTargetDropLane() {
        // Returns the dragged item from the target lane to the end of currentRecyclerView; the
        // target reference is cleared in every case.
        if (isDragging && targetDropRecyclerView != null) {
            val draggedItemId = targetDropRecyclerView!!.dragItemId
            val draggedView = targetDropRecyclerView!!.removeDragItemAndEnd()
            currentRecyclerView.addDragItemAtLastPositionAndStart(draggedView, draggedItemId)
        }
        targetDropRecyclerView = null
    }

    /**
     * Returns true to consume the event. While dragging, every action is consumed; when idle it
     * only stops snap animations on ACTION_DOWN and snaps on release, leaving the scroll itself to
     * the base class.
     */
    private fun handleTouchEvent(event: MotionEvent): Boolean {
        if (laneViewHolders.isEmpty()) {
            return false
        }

        touchX = event.x
        touchY = event.y

        if (isDragging) {
            when (event.action) {
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    if (listener != null) {
                        listener!!.onDragEnding(event)
                    }

                    // A visible compact view means the lane is collapsed; this clears the hover
                    // highlight that updateScrollPosition put on it.
                    if (laneViewHolders[currentLane].compactLane.visibility
                        == View.VISIBLE
                    ) {
                        laneViewHolders[currentLane].layout.setBackgroundColor(
                            ContextCompat.getColor(
                                context,
                                R.color.layout_background_for_cards
                            )
                        )
                    }

                    autoScroller.stopAutoScroll()

                    // Recycler of the lane under the finger, since currentLane tracks it during
                    // the drag.
                    val newNonNullLane = laneViewHolders[currentLane].recyclerView

                    // A lane chosen through setTargetDropLane wins over the lane under the finger,
                    // and that move is deferred by DropOnTargetLaneRunnable. Otherwise, if the
                    // finger ended over another lane, the item moves there and the drag ends on
                    // the next animation frame. -1 means there is no dragged item.
                    if (targetDropRecyclerView != null && targetDropRecyclerView !== newNonNullLane) {
                        postOnAnimation(DropOnTargetLaneRunnable(targetDropRecyclerView!!))
                    } else if (newNonNullLane !== currentRecyclerView) {
                        val draggedItemId = currentRecyclerView.dragItemId
                        val draggedView = currentRecyclerView.removeDragItemAndEnd()
                        currentRecyclerView = newNonNullLane
                        if (draggedItemId != -1L) {
                            newNonNullLane.addDragItemAtLastPositionAndStart(
                                draggedView, draggedItemId
                            )
                        }
                        postOnAnimation { currentRecyclerView.onDragEnded() }
                    } else {
                        currentRecyclerView.onDragEnded()
                    }
                    // A targeted drop scrolls nowhere; otherwise the board snaps to the lane
                    // holding the item.
                    if (targetDropRecyclerView == null) {
                        scrollToLane(getLaneOfList(currentRecyclerView), true)
                    }
                    // Drops the target reference here; the posted DropOnTargetLaneRunnable keeps
                    // its own.
                    clearTargetDropLane()
                    invalidate()
                    return true
                }

                MotionEvent.ACTION_MOVE -> {
                    // A listener that handles the move returns true and stops auto-scroll.
                    // Otherwise the position is updated here only when auto-scroll is idle,
                    // because auto-scroll callbacks already call updateScrollPosition.
                    if (listener?.onDragging(event) == true) {
                        autoScroller.stopAutoScroll()
                    } else if (!autoScroller.isAutoScrolling) {
                        updateScrollPosition()
                    }
                    return true
                }
            }
            // other actions are consumed while dragging
            return true
        }

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // A new touch reclaims the scrolling context and halts any running snap, so the
                // finger takes over the position.
                _isScrollingContextOwner = true

                if (!scroller.isFinished) {
                    scroller.forceFinished(true)
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (snapToLaneWhenScrolling()) {
                    // Releasing a manual scroll settles on the lane nearest the snap position.
                    scrollToLane(closestSnapLane, true)
                }
            }
        }
        return false
    }

    /**
     * Moves the dragged item into target after a delay. The first three runs re-post themselves;
     * the fourth posts the move, which happens on the fifth animation frame after the first post.
     * It then makes target the current recycler and ends the drag there.
     */
    private inner class DropOnTargetLaneRunnable internal constructor(
        private val target: DragItemRecyclerView
    ) : Runnable {
        private var count = 0

        override fun run() {
            if (count++ < 3) {
                postOnAnimation(this)
            } else {
                postOnAnimation {
                    val draggedItemId = currentRecyclerView.dragItemId
                    val removedItem = currentRecyclerView.removeDragItemAndEnd()
                    target.addDragItemAtLastPositionAndStart(
                        removedItem,
                        draggedItemId
                    )
                    currentRecyclerView = target
                    currentRecyclerView.onDragEnded()
                }
            }
        }
    }

    /**
     * Reads currentLane when it runs, not when it was built, so the latest scrollToLane target
     * wins. previousLane is captured at construction, before scrollToLane updates currentLane.
     */
    inner class ScrollToLaneRunnable(private val shouldAnimate: Boolean) : Runnable {
        private val previousLane = currentLane

        override fun run() {
            if (!scroller.isFinished) {
                scroller.forceFinished(true)
            }

            var shouldAnimate = this.shouldAnimate
            val lane = currentLane
            if (!lane.isInRange(laneViewHolders.size)) {
                return
            }
            // Don't animate if this lane is not materialized.
            if (!isLaneMaterialized(lane)) {
                shouldAnimate = false
            }

            val laneView = getLaneView(lane)
            // CENTER example: lane left 1010, view 1080, lane 940 gives 1010 - 70 = 940. The
            // result is clamped to 0..(content width - view width).
            val whereToSnap = when (snapPosition) {
                LaneSnapPosition.LEFT -> laneView.left
                LaneSnapPosition.CENTER ->
                    laneView.left - (measuredWidth - laneView.measuredWidth) / 2

                LaneSnapPosition.RIGHT -> laneView.right - measuredWidth
            }
            val clampedScrollPosition =
                whereToSnap.coerceIn(0, max(0, rootLayout.measuredWidth - measuredWidth))

            if (scrollX != clampedScrollPosition) {
                scroller.forceFinished(true)
                if (shouldAnimate) {
                    // Duration 250 * 1.3 = 325 ms.
                    val durationTimeMs = (250 * 1.3).toInt()
                    scroller.startScroll(
                        scrollX,
                        scrollY,
                        clampedScrollPosition - scrollX,
                        0,
                        durationTimeMs
                    )
                    ViewCompat.postInvalidateOnAnimation(this@LaneScroller)
                } else {
                    scrollTo(clampedScrollPosition, scrollY)
                }
            }

            // The listener is told even when no scroll was needed, as long as the lane was in
            // range.
            onFocusedLaneChanged(previousLane, lane)
            updateMaterializedLanes(clampedScrollPosition)
        }
    }

    override fun computeScroll() {
        // While the snap animation runs, each frame scrolls to its position and schedules another
        // frame.
        if (!scroller.isFinished && scroller.computeScrollOffset()) {
            val x = scroller.currX
            val y = scroller.currY

            // only scroll when the position actually changed
            if (scrollX != x || scrollY != y) {
                scrollTo(x, y)
            }

            // During auto-scroll the content moves under a still finger, so the drag item is
            // repositioned relative to the moved lane.
            if (autoScroller.isAutoScrolling && isDragging) {
                val item = dragItem!!
                val parent = currentRecyclerView.parent.parent as View
                val offsetX = getRelativeViewTouchX(parent)
                val offsetY = getRelativeViewTouchY(currentRecyclerView)
                item.setPosition(offsetX, offsetY)
            }

            ViewCompat.postInvalidateOnAnimation(this)
        } else if (snapToLaneWhenScrolling()) {
            return
        } else {
            super.computeScroll()
        }
    }

    fun setLayoutManagerFactory(factory: () -> LinearLayoutManager) {
        layoutManagerFactory = factory
    }

    override fun onAutoScrollPositionBy(dx: Int, dy: Int) {
        // A callback that arrives after the drag ended stops the auto-scroller instead of
        // scrolling.
        if (isDragging) {
            scrollBy(dx, dy)
            updateScrollPosition()
        } else {
            autoScroller.stopAutoScroll()
        }
    }

    override fun onAutoScrollLaneBy(dl: Int) {
        if (isDragging) {
            // Steps dl lanes from currentLane, e.g. lane 2 with dl -1 scrolls to lane 1; steps
            // past either end are ignored, but the drag position is still updated.
            val newLane = currentLane + LaneIndex(dl)
            if (dl != 0 && newLane.isInRange(laneViewHolders.size)) {
                scrollToLane(newLane, true)
            }
            updateScrollPosition()
        } else {
            autoScroller.stopAutoScroll()
        }
    }

    fun updateDragPosition() {
        if (isDragging) {
            updateScrollPosition()
        }
    }

    /**
     * The core drag step. It finds the lane under the finger, moves the item there when the board
     * callback allows it, repositions the overlay, forwards the move for in-lane reordering, and
     * starts or stops edge auto-scroll.
     */
    private fun updateScrollPosition() {
        val dragOverRecyclerView = getCurrentRecyclerView(touchX + scrollX)

        if (currentRecyclerView !== dragOverRecyclerView) {
            val oldLane = getLaneOfList(currentRecyclerView)
            val lane = getLaneOfList(dragOverRecyclerView)
            currentLane = lane

            if (oldLane != lane) {
                // Resets the old lane's background and highlights the new lane only when it is
                // collapsed.
                laneViewHolders[oldLane].layout.setBackgroundColor(
                    ContextCompat.getColor(
                        context,
                        R.color.layout_background_for_cards
                    )
                )
                if (laneViewHolders[currentLane].compactLane.visibility == View.VISIBLE) {
                    laneViewHolders[currentLane].layout.setBackgroundColor(
                        ContextCompat
                            .getColor(context, R.color.collapsed_lane_highlight)
                    )
                }
            }

            val draggedItemId = currentRecyclerView.dragItemId
            var position = dragOverRecyclerView.getDragPositionForY(
                getRelativeViewTouchY(
                    dragOverRecyclerView
                )
            )
            // A position past the end becomes the last index; in an empty lane this yields -1.
            val itemCount = dragOverRecyclerView.adapter!!.itemCount
            if (position >= itemCount) {
                position = itemCount - 1
            }

            // Drops are judged against where the drag started, not against the lane the item is in
            // now.
            val canDrop = boardCallback == null ||
                    boardCallback!!.canDropItemAtPosition(
                        dragStartLane,
                        dragStartRow,
                        currentLane,
                        position
                    )

            if (canDrop) {
                val draggedView = currentRecyclerView.removeDragItemAndEnd()
                // If nothing was removed, the item stays in its current recycler.
                if (draggedView != null) {
                    currentRecyclerView = dragOverRecyclerView
                    dragOverRecyclerView.addDragItemAtPositionAndStart(
                        position,
                        draggedView,
                        draggedItemId
                    )
                    val item = dragItem!!
                    // The overlay offset becomes the new lane container's position plus the
                    // scrubber top margin, matching onDragStarted.
                    val parent = currentRecyclerView.parent.parent as View
                    val x = parent.x
                    val parent2 = currentRecyclerView.parent.parent as View
                    val y = parent2.y +
                            resources.getDimension(R.dimen.lane_scroller_topmargin_expanded_scrubber)

                    item.setOffset(x, y)
                    listener?.onItemChangedLane(oldLane, currentLane)
                }
            }
        }

        // With reordering off, the item follows lane changes but never moves within a lane.
        if (isReorderAllowed) {
            val parent = currentRecyclerView.parent.parent as View
            currentRecyclerView.onDragging(
                getRelativeViewTouchX(parent),
                getRelativeViewTouchY(currentRecyclerView)
            )
        }

        // Auto-scroll when the touch is near the left or right edge
        val isPortrait = ScreenUtil.isPortrait(context)
        // The edge zone is 30% of the width in portrait and 20% in landscape. A touch in the right
        // half scrolls LEFT until scrollX reaches laneLayout's width; a touch in the left half
        // scrolls RIGHT until scrollX is 0.
        val scrollEdges = AutoScrollUtil.computeEdgeScrollSpeedFactor(
            width,
            if (isPortrait) .3f else .2f,
            touchX
        )
        when {
            scrollEdges > 0 && touchX > width / 2 && scrollX < laneLayout.width ->
                autoScroller.startAutoScroll(AutoScroller.ScrollDirection.LEFT, scrollEdges)
            scrollEdges > 0 && touchX < width / 2 && scrollX > 0 ->
                autoScroller.startAutoScroll(AutoScroller.ScrollDirection.RIGHT, scrollEdges)
            else -> autoScroller.stopAutoScroll()
        }

        invalidate()
    }

    private fun getRelativeViewTouchX(view: View): Float {
        // Content x relative to the view's left edge; the y helper below only subtracts the view's
        // top.
        return touchX + scrollX - view.left
    }

    private fun getRelativeViewTouchY(view: View): Float {
        return touchY - view.top
    }

    /**
     * Matches x against each lane container (the recycler's grandparent) over [left, right); when
     * none matches, the current recycler is returned, so the drag stays where it is.
     */
    private fun getCurrentRecyclerView(x: Float): DragItemRecyclerView {
        for (viewHolder in laneViewHolders) {
            val view = viewHolder.recyclerView.parent.parent as View
            if (view.left <= x && view.right > x) {
                return viewHolder.recyclerView
            }
        }
        return currentRecyclerView
    }

    private fun getLaneOfList(dragItemRecyclerView: DragItemRecyclerView): LaneIndex {
        // Identity search; a recycler not found gives the default LaneIndex().
        for (i in laneViewHolders.indices) {
            if (laneViewHolders[i].recyclerView === dragItemRecyclerView) {
                return LaneIndex(i)
            }
        }
        return LaneIndex()
    }

    fun getLaneView(laneIndex: LaneIndex): ViewGroup {
        return laneLayout.getChildAt(laneIndex.toInt()) as ViewGroup
    }

    /**
     * Chooses the lane whose chosen edge or center is nearest the matching point of the viewport.
     * CENTER uses laneWidth, not the measured width. On a tie the earlier lane wins because the
     * comparison is strict.
     */
    private val closestSnapLane: LaneIndex
        get() {
            val childCount = laneLayout.childCount
            var minDistanceToCenter = Integer.MAX_VALUE
            var closestSnapLane = LaneIndex()
            for (i in 0 until childCount) {
                val lane = laneLayout.getChildAt(i)
                val d = when (snapPosition) {
                    LaneSnapPosition.LEFT -> Math.abs(lane.left - scrollX)
                    LaneSnapPosition.CENTER -> Math.abs(
                        lane.left + laneWidth / 2 - (scrollX + measuredWidth / 2)
                    )

                    LaneSnapPosition.RIGHT -> Math.abs(lane.right - (scrollX + measuredWidth))
                }

                if (d < minDistanceToCenter) {
                    closestSnapLane = LaneIndex(i)
                    minDistanceToCenter = d
                }
            }
            return closestSnapLane
        }

    /**
     * @return true when LaneScroller wants to snap to lane while scrolling
     */
    private fun snapToLaneWhenScrolling(): Boolean {
        val isPortrait = ScreenUtil.isPortrait(context)
        return snapToLaneWhenScrolling && (isPortrait || snapToLaneInLandscape)
    }

    /**
     * @return true when LaneScroller wants to snap to lane while dragging
     */
    private fun snapToLaneWhenDragging(): Boolean {
        val isPortrait = ScreenUtil.isPortrait(context)
        return snapToLaneWhenDragging && (isPortrait || snapToLaneInLandscape)
    }

    /**
     * Returns null for lanes outside the list instead of throwing.
     */
    internal fun getRecyclerView(lane: LaneIndex): RecyclerView? {
        if (lane.isInRange(laneViewHolders.size)) {
            return laneViewHolders[lane].recyclerView
        }
        return null
    }

    internal fun getAdapter(lane: LaneIndex): DragItemAdapter<*, *>? {
        return if (lane >= 0 && lane < laneViewHolders.size) {
            laneViewHolders[lane].recyclerView.adapter as DragItemAdapter<*, *>?
        } else {
            null
        }
    }

    internal fun scrollToItem(lane: LaneIndex, row: Int, animate: Boolean) {
        val adapter = getAdapter(lane)

        // Ignored while dragging or when row is not below the lane's item count; the lane snap is
        // posted, while the row scroll is applied right away.
        if (!isDragging && adapter != null && adapter.itemCount > row) {
            scroller.forceFinished(true)

            scrollToLane(lane, animate)

            if (animate) {
                laneViewHolders[lane].recyclerView.smoothScrollToPosition(row)
            } else {
                laneViewHolders[lane].recyclerView.scrollToPosition(row)
            }
        }
    }

    internal fun scrollToLane(lane: LaneIndex, animate: Boolean) {
        // Out-of-range lanes are ignored. Only the newest runnable stays queued, and currentLane
        // changes at once, before the scroll happens.
        if (lane.isInRange(laneViewHolders.size)) {

            if (scrollToLaneRunnable != null) {
                removeCallbacks(scrollToLaneRunnable)
            }

            scrollToLaneRunnable = ScrollToLaneRunnable(animate)
            currentLane = lane
            post(scrollToLaneRunnable)
        }
    }

    fun clearBoard() {
        // Removes from the last lane back to the first so the remaining indices stay valid.
        for (i in laneViewHolders.size - 1 downTo 0) {
            removeLane(i)
        }
        hasLaidOut = false
    }

    fun removeLane(laneIndex: Int) {
        // Out-of-range indices are ignored. The container goes to lanePool for reuse, its animator
        // and scroll listener are detached, and its adapter, which is cast to CardAdapter, is
        // cleared.
        if (laneIndex >= 0 && laneViewHolders.size > laneIndex) {
            val laneContainer = laneLayout.getChildAt(laneIndex) as ViewGroup
            laneLayout.removeView(laneContainer)
            val viewHolder = laneViewHolders.removeAt(laneIndex)
            viewHolder.recyclerView.itemAnimator = null
            viewHolder.scrollListener?.let { viewHolder.recyclerView.removeOnScrollListener(it) }
            viewHolder.scrollListener = null
            val adapter = viewHolder.recyclerView.adapter
            if (adapter != null) {
                (adapter as CardAdapter).clear()
            }
            lanePool.add(laneContainer)
        }
    }

    internal fun refreshLane(laneIndex: LaneIndex, laneToUse: LaneViewModel, collapsed: Boolean) {
        val viewHolder = laneViewHolders[laneIndex]
        viewHolder.setLaneCollapsed(collapsed)

        val animator = viewHolder.recyclerView.itemAnimator
        // ItemAnimator.isRunning(listener) calls the listener once running animations finish, or
        // at once if none are running; with no animator the listener is called directly.
        val animationFinishedListener = RefreshLaneFinishedListener(
            this, laneIndex, laneToUse
        )
        if (animator != null) {
            animator.isRunning(animationFinishedListener)
        } else {
            animationFinishedListener.onAnimationsFinished()
        }
        setLaneDecoration(viewHolder, laneIndex)
    }

    private fun setLaneDecoration(laneViewHolder: LaneViewHolder, laneIndex: LaneIndex) {
        val laneView = laneViewHolder.layout

        // Every lane except the last gets a 1dp right margin as a divider. Only the first and last
        // lanes get endPadding, so a single lane gets it on both sides.
        val isLastLane = laneViewHolders.size == laneIndex.toInt() + 1
        addDivider(laneView, isLastLane)
        laneView.setPadding(
            lanePadding,
            laneView.paddingTop,
            lanePadding,
            laneView.paddingBottom
        )

        val left = if (laneIndex.toInt() == 0) endPadding else 0
        val right = if (laneIndex.toInt() == laneViewHolders.size - 1) endPadding else 0
        val params = laneViewHolder.fullLane.layoutParams as ViewGroup.MarginLayoutParams
        params.leftMargin = left
        params.rightMargin = right
        laneViewHolder.fullLane.layoutParams = params
    }

    fun clearBoardAndDrainCardPool() {
        clearBoard()
        // Unlike clearBoard, this also drops pooled lane containers and recycled card views.
        lanePool.clear()
        viewPool.clear()
    }

    /**
     * First lane whose right edge lies past the viewport's left edge, or -1 when there is none.
     */
    private fun getFirstVisibleLane(scrollXLeftEdge: Int): Int {
        val laneCount = laneLayout.childCount
        for (i in 0 until laneCount) {
            val lane = laneLayout.getChildAt(i)
            if (lane.x + lane.width > scrollXLeftEdge) {
                return i
            }
        }
        return -1
    }

    /**
     * First lane from first whose right edge reaches the viewport's right edge; if none does, the
     * last lane's index.
     */
    private fun getLastVisibleLaneAfter(first: Int, scrollXLeftEdge: Int): Int {
        val laneCount = laneLayout.childCount
        for (i in first until laneCount) {
            val lane = laneLayout.getChildAt(i)
            if (lane.x + lane.width >= scrollXLeftEdge + width) {
                return i
            }
        }
        return laneLayout.childCount - 1
    }

    fun setLaneWidth(width: Int) {
        // insertLane reads laneWidth, so only lanes added afterwards use the new width.
        laneWidth = width
    }

    fun setLanePadding(padding: Int) {
        // Applied by setLaneDecoration, i.e. on the next refreshLane of each lane.
        lanePadding = padding
    }

    fun setSnapToLaneWhenScrolling(snapToLaneWhenScrolling: Boolean) {
        this.snapToLaneWhenScrolling = snapToLaneWhenScrolling
    }

    fun setSnapToLaneWhenDragging(snapToLaneWhenDragging: Boolean) {
        this.snapToLaneWhenDragging = snapToLaneWhenDragging
        // Switches auto-scroll to whole lanes when snapping now applies while dragging.
        autoScroller.setAutoScrollMode(
            if (snapToLaneWhenDragging()) AutoScroller.AutoScrollMode.LANE
            else AutoScroller.AutoScrollMode.POSITION
        )
    }

    fun setSnapToLaneInLandscape(snapToLaneInLandscape: Boolean) {
        this.snapToLaneInLandscape = snapToLaneInLandscape
        autoScroller.setAutoScrollMode(
            if (snapToLaneWhenDragging()) AutoScroller.AutoScrollMode.LANE
            else AutoScroller.AutoScrollMode.POSITION
        )
    }

    fun setLaneSnapPosition(snapPosition: LaneSnapPosition) {
        this.snapPosition = snapPosition
    }

    fun setSnapDragItemToTouch(snapDragItemToTouch: Boolean) {
        // Needs onFinishInflate to have created dragItem.
        dragItem!!.isSnapToTouch = snapDragItemToTouch
    }

    internal fun setLaneScrollerListener(listener: Listener) {
        this.listener = listener
    }

    internal fun setBoardCallback(boardCallback: BoardCallback) {
        this.boardCallback = boardCallback
    }

    fun setCustomDragItem(dragItem: DragItem?) {
        var dragItem = dragItem
        if (dragItem == null) {
            dragItem = DragItem(context)
        }
        // The snap-to-touch flag carries over, and the new view replaces child 1 of rootLayout.
        // Recyclers of lanes already added keep the item they were given in insertLane.
        dragItem.isSnapToTouch = this.dragItem!!.isSnapToTouch
        this.dragItem = dragItem

        rootLayout.removeViewAt(1)
        rootLayout.addView(this.dragItem!!.dragItemView)
    }

    fun addLane(
        adapter: DragItemAdapter<*, *>,
        listener: RecyclerView.OnScrollListener?,
        collapsed: Boolean
    ): ViewGroup {
        // Appends at the end, so the bounds check in insertLane always passes.
        return insertLane(adapter, laneCount, listener, collapsed)
    }

    private fun insertLane(
        adapter: DragItemAdapter<*, *>,
        laneIndex: Int,
        listener: RecyclerView.OnScrollListener?,
        collapsed: Boolean
    ): ViewGroup {

        val viewHolder: LaneViewHolder
        val laneContainer: ViewGroup

        // An index past the end throws; an index equal to laneCount appends.
        if (laneCount < laneIndex) {
            throw IllegalArgumentException("Index is out of bounds")
        }

        // A pooled container brings its LaneViewHolder back through the view tag.
        if (!lanePool.isEmpty()) {
            laneContainer = lanePool.removeAt(0)
            viewHolder = laneContainer.tag as LaneViewHolder
        } else {
            laneContainer = LayoutInflater.from(context).inflate(
                R.layout.card_lane_layout,
                this,
                false
            ) as ViewGroup
            viewHolder = LaneViewHolder(laneContainer)
            laneContainer.tag = viewHolder
        }

        val recyclerView = viewHolder.recyclerView

        recyclerView.setRecycledViewPool(viewPool)
        recyclerView.isHorizontalScrollBarEnabled = false
        recyclerView.isVerticalScrollBarEnabled = false
        recyclerView.isMotionEventSplittingEnabled = false
        recyclerView.setDragItem(dragItem)
        val layoutManager = layoutManagerFactory()
        recyclerView.layoutManager = layoutManager
        recyclerView.setHasFixedSize(false)
        recyclerView.setDragItemListener(getDragItemListener(recyclerView))
        recyclerView.setDragItemCallback(getDragItemCallback(recyclerView))
        // Item animations start disabled; useItemAnimations turns them on.
        recyclerView.itemAnimator = null
        recyclerView.adapter = adapter
        recyclerView.setDragEnabled(isDragEnabled)

        adapter.setDragStartedListener(
            DragItemAdapter.DragStartCallback { view: View, id: Long ->
                val parent = recyclerView.parent.parent as View
                recyclerView.startDrag(
                    view, id, getRelativeViewTouchX(parent),
                    getRelativeViewTouchY(recyclerView)
                )
            })
        // The full lane gets the current laneWidth each time a container is inserted, pooled or
        // new.
        viewHolder.fullLane.layoutParams = FrameLayout.LayoutParams(laneWidth, FrameLayout.LayoutParams.MATCH_PARENT)

        if (listener != null) {
            recyclerView.addOnScrollListener(listener)
        }
        // Stored so removeLane can detach it; null clears any listener left from a pooled use.
        viewHolder.scrollListener = listener

        // The handlers get laneCount before insertion, which matches laneIndex when the lane is
        // appended.
        setExpandCollapseHandlers(laneContainer, LaneIndex(laneCount))

        viewHolder.setLaneCollapsed(collapsed)
        laneViewHolders.add(laneIndex, viewHolder)
        laneLayout.addView(laneContainer, laneIndex)

        return laneContainer
    }

    private fun getDragItemCallback(recyclerView: DragItemRecyclerView): DragItemRecyclerView.DragItemCallback {
        return object : DragItemRecyclerView.DragItemCallback {
            override fun canDragItemAtPosition(dragPosition: Int): Boolean {
                // The lane is looked up on each call, so the answer follows the recycler if lanes
                // shift. With no board callback every drag is allowed.
                val lane = getLaneOfList(recyclerView)
                return !(boardCallback != null && !boardCallback!!.canDragItemAtPosition(
                    lane,
                    dragPosition
                ))
            }

            override fun canDropItemAtPosition(dropPosition: Int): Boolean {
                val lane = getLaneOfList(recyclerView)
                return !(boardCallback != null && !boardCallback!!.canDropItemAtPosition(
                    dragStartLane,
                    dragStartRow,
                    lane,
                    dropPosition
                ))
            }
        }
    }

    /**
     * Each lane's recycler reports through its own listener; the lane is resolved from the
     * recycler at call time.
     */
    private fun getDragItemListener(recyclerView: DragItemRecyclerView): DragItemRecyclerView.DragItemListener {
        return object : DragItemRecyclerView.DragItemListener {
            override fun onDragEnded(newItemPosition: Int) {
                for (viewHolder in laneViewHolders) {
                    viewHolder.collapseButton.visibility = View.VISIBLE
                    viewHolder.expandButton.visibility = View.VISIBLE
                }
                // Cleared so the next drag reports its first row even if it equals the last one
                // reported.
                lastDragRow = -1

                val newLane = getLaneOfList(recyclerView)

                if (listener != null) {
                    listener!!.onItemDragEnded(dragStartLane, dragStartRow, newLane, newItemPosition)
                }
                // Only when the drop lane is the focused one is it scrolled, without animation, to
                // the new row.
                if (newLane == currentLane) {
                    // ensure that the drop position is visible
                    scrollToItem(newLane, newItemPosition, false)
                }
            }

            override fun onDragStarted(itemPosition: Int, x: Float, y: Float) {
                for (viewHolder in laneViewHolders) {
                    // Expand and collapse buttons are hidden for the whole drag and restored in
                    // onDragEnded.
                    viewHolder.collapseButton.visibility = View.GONE
                    viewHolder.expandButton.visibility = View.GONE
                }
                dragStartLane = getLaneOfList(recyclerView)
                currentLane = dragStartLane
                dragStartRow = itemPosition
                // Setting this makes isDragging readable; the overlay offset below matches the one
                // updateScrollPosition uses after a lane change.
                currentRecyclerView = recyclerView
                dragItem!!.setOffset(
                    (currentRecyclerView.parent.parent as View).x,
                    (currentRecyclerView.parent.parent as View).y +
                            resources.getDimension(
                                R.dimen.lane_scroller_topmargin_expanded_scrubber
                            )
                )
                if (listener != null) {
                    listener!!.onItemDragStarted(dragStartLane, dragStartRow)
                }
                invalidate()
            }

            override fun onDragging(itemPosition: Int, x: Float, y: Float) {
                val newLane = getLaneOfList(recyclerView)
                // Reports only when the row changes. lastDragRow is not reset on a lane change, so
                // the same row number reached in a new lane is not reported.
                if (itemPosition != lastDragRow) {
                    lastDragRow = itemPosition
                    if (listener != null) {
                        listener!!.onItemChangedPosition(
                            dragStartLane,
                            dragStartRow,
                            newLane,
                            itemPosition
                        )
                    }
                }
            }
        }
    }

    private fun addDivider(layout: ViewGroup, isLastLane: Boolean) {
        // The divider is 1dp wide; computed once.
        if (dividerPxWidth == 0) {
            val res = layout.context.resources
            dividerPxWidth = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                1f,
                res.displayMetrics
            ).toInt()
        }

        val params = layout.layoutParams as ViewGroup.MarginLayoutParams
        // The last lane has no divider, so its margins are cleared; earlier lanes keep a 1dp right
        // gap.
        if (isLastLane) {
            params.setMargins(0, 0, 0, 0)
        } else {
            params.setMargins(0, 0, dividerPxWidth, 0)
        }
        layout.layoutParams = params
    }

    private fun setExpandCollapseHandlers(layout: ViewGroup, laneIndex: LaneIndex) {
        val viewHolder = layout.tag as LaneViewHolder
        val onCollapseListener = CollapseClickListener(this, viewHolder, laneIndex)
        val onExpandListener = ExpandClickListener(this, viewHolder, laneIndex)
        // A tap anywhere on the lane layout expands it, just like the expand button.
        viewHolder.layout.setOnClickListener(onExpandListener)
        viewHolder.expandButton.setOnClickListener(onExpandListener)
        viewHolder.collapseButton.setOnClickListener(onCollapseListener)
    }

    /**
     * Used to indicate whether this LaneScroller should respond to scroll commands.
     *
     * @return true if not explicitly set to false, or while dragging.
     */
    fun isScrollingContextOwner(): Boolean {
        return _isScrollingContextOwner || isDragging
    }

    fun setScrollingContextOwner(isScrollingContextOwner: Boolean) {
        _isScrollingContextOwner = isScrollingContextOwner
    }

    fun setDragEnabled(dragEnabled: Boolean) {
        // Applied to current lanes here; insertLane reads isDragEnabled for lanes added later.
        isDragEnabled = dragEnabled
        if (!laneViewHolders.isEmpty()) {
            for (viewHolders in laneViewHolders) {
                viewHolders.recyclerView.setDragEnabled(isDragEnabled)
            }
        }
    }

    fun useItemAnimations(enable: Boolean) {
        // Affects only existing lanes; lanes added later start with no animator.
        for (viewHolder in laneViewHolders) {
            viewHolder.recyclerView.itemAnimator = if (enable) DefaultItemAnimator() else null
        }
    }

    /**
     * When no BoardCallback is set, every drag and drop is allowed.
     */
    interface BoardCallback {
        fun canDragItemAtPosition(lane: LaneIndex, position: Int): Boolean

        fun canDropItemAtPosition(
            oldLane: LaneIndex,
            oldPosition: Int,
            newLane: LaneIndex,
            newPosition: Int
        ): Boolean
    }

    interface Listener {
        fun onDragEnding(event: MotionEvent)

        /**
         * Returning true tells the board to stop auto-scroll and skip its own drag update for this
         * move.
         */
        fun onDragging(event: MotionEvent): Boolean

        fun onFocusedLaneChanged(oldLane: LaneIndex, newLane: LaneIndex)

        fun onItemChangedLane(oldLane: LaneIndex, newLane: LaneIndex)

        fun onItemChangedPosition(oldLane: LaneIndex, oldPosition: Int, newLane: LaneIndex, newPosition: Int)

        fun onItemDragEnded(fromLane: LaneIndex, fromPosition: Int, toLane: LaneIndex, toPosition: Int)

        fun onItemDragStarted(lane: LaneIndex, position: Int)

        fun onLaneCollapsed(lane: LaneIndex, isCollapsed: Boolean)

        fun onScrollChanged(x: Int, y: Int, oldX: Int, oldY: Int)
    }

    /**
     * Which part of a lane lines up with the same part of the viewport when snapping.
     */
    enum class LaneSnapPosition {
        LEFT,
        CENTER,
        RIGHT
    }

    /**
     * Caches a lane container's subviews. While isAnimating is true, setLaneCollapsed changes
     * nothing; when collapsed, only the compact view is shown, otherwise only the full lane.
     */
    internal class LaneViewHolder(internal val layout: ViewGroup) {
        internal val expandButton: View = layout.findViewById(R.id.expand_lane)
        internal val collapseButton: View = layout.findViewById(R.id.collapse_lane)
        internal val compactLane: ViewGroup = layout.findViewById(R.id.lane_compact)
        internal val fullLane: ViewGroup = layout.findViewById(R.id.lane_full)
        internal var isAnimating: Boolean = false
        internal var scrollListener: RecyclerView.OnScrollListener? = null
        internal val recyclerView: DragItemRecyclerView = layout.findViewById(R.id.drag_item_recycler_view)

        internal fun setLaneCollapsed(collapsed: Boolean) {
            if (!isAnimating) {
                fullLane.visibility = if (collapsed) View.GONE else View.VISIBLE
                compactLane.visibility = if (collapsed) View.VISIBLE else View.GONE
            }
        }

    }

    companion object {

        // Number of lanes left or right of the first/last visible lane that should be materialized.
        private const val MATERIALIZED_PADDING = 5

        /**
         * Bundle key under which saveInstanceState stores SavedState.
         */
        private const val STATE_LANE_SCROLLER = "lane_scroller_state"
    }
}
