/*
 * Hosts a LaneScroller of card lanes, a LaneScrubberView index and a floating dragged-card copy,
 * all reading one BoardState. onFinishInflate looks up the child views, then init must receive the
 * state and callbacks before notifyDataSetChanged does anything. notifyDataSetChanged matches the
 * scroller's lanes to state.lanes, refreshes every lane and its header, and restores the focused
 * lane and scroll position. During a drag, the scroller listener switches between the normal drag
 * view and a half-scale copy over the expanded scrubber. On drop it turns the drop position into a
 * target card and reports the move. A companion flag, shared by every instance, controls vertical
 * scrolling in every lane's layout manager.
 */
package com.cytefen.android.activity.sheet.view.card

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.content.res.Resources
import android.graphics.Rect
import android.os.Bundle
import android.text.TextPaint
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import com.cytefen.android.R
import com.cytefen.android.activity.sheet.view.card.lanescroller.DragItem
import com.cytefen.android.activity.sheet.view.card.lanescroller.LaneScroller
import com.cytefen.android.cellview.DisplayData
import com.cytefen.android.framework.util.ExternalUriLauncher
import com.cytefen.android.framework.util.isOver
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.model.AddCardParams
import com.cytefen.android.model.NO_ROW_ID
import com.cytefen.android.model.NO_VIEWMODEL_ROW_INDEX
import com.cytefen.android.model.RowId
import com.cytefen.android.util.Assume
import com.cytefen.android.util.ScreenUtil
import com.cytefen.android.ux.dialog.FloatingMessage
import com.cytefen.android.widgets.VerticalTextView
import com.cytefen.android.widgets.celldisplay.HyperlinkActivityLauncher
import java.util.Locale

/**
 * View for the board, which houses all of the arrays of cards, as well as the lane scroller and the scrubber
 */
internal class BoardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * Created while fields initialize, so configureLaneScroller can hand it to setCustomDragItem
     * during onFinishInflate. As an inner class it reads scrubber, which is assigned later, so
     * excludeFromScrubberAnimations must run only after scrubber is found.
     */
    private val draggedCard: DraggedCard = DraggedCard(context)

    /**
     * Registered in init only when the context is a LifecycleOwner; on destroy it only unregisters
     * itself.
     */
    private val lifecycleObserver = object : DefaultLifecycleObserver {
        override fun onDestroy(owner: LifecycleOwner) {
            owner.lifecycle.removeObserver(this)
        }
    }

    /**
     * The lateinit fields are set either in onFinishInflate (laneScroller, fabSettings, scrubber)
     * or in init (the rest). Reading one before then throws UninitializedPropertyAccessException.
     */
    private lateinit var state: BoardState

    private lateinit var settings: CardViewBehaviorSettings
    private lateinit var cardMutationListener: BoardController.CardMutationListener
    private lateinit var cardMenuClickListener: CardMenuClickListener
    private lateinit var addCardListener: (params: AddCardParams) -> Unit
    private lateinit var scrubber: LaneScrubberView
    internal lateinit var laneScroller: LaneScroller
        private set

    private lateinit var fabAddCard: View
    private lateinit var fabSettings: View
    private lateinit var floatingMessage: FloatingMessage
    private lateinit var externalUriLauncher: ExternalUriLauncher
    private lateinit var dismissMenusDelegate: () -> Unit
    private lateinit var showCardLockedToastIfNeeded: (RowId) -> Unit
    private lateinit var cardMenuIsInTransition: () -> Boolean
    private lateinit var showPivotLockedMoveError: () -> Unit
    /**
     * Becomes true only at the end of init; onConfigurationChanged and notifyDataSetChanged return
     * early until then.
     */
    private var isInitialized: Boolean = false

    /**
     * The scrubber, not the LaneScroller, is the source of the focused lane index read by callers.
     */
    internal val selectedLaneIndex: LaneIndex
        get() = scrubber.selectedIndex

    init {
        (context as? LifecycleOwner)?.lifecycle?.addObserver(lifecycleObserver)
    }

    /**
     * Lane width depends on orientation, so the lanes are resized and the board is cleared before
     * the full rebuild in notifyDataSetChanged.
     */
    fun onConfigurationChanged() {
        if (isInitialized) {
            updateFabContainerParams()
            calculateLaneAndMarginWidth()
            laneScroller.clearBoard()
            notifyDataSetChanged()
        }
    }

    /**
     * The cast requires the FAB's parent to have CoordinatorLayout.LayoutParams. In portrait the
     * container dodges views inset at the bottom edge; in landscape it dodges none. The params
     * object is changed in place.
     */
    private fun updateFabContainerParams() {
        val fabContainer = Assume.notNull(fabAddCard.parent as View)
        val isPortrait = ScreenUtil.isPortrait(context)
        val params = fabContainer.layoutParams as CoordinatorLayout.LayoutParams
        params.dodgeInsetEdges = if (isPortrait) Gravity.BOTTOM else Gravity.NO_GRAVITY
    }

    // calculate widths of margin and widths for lanes.
    private fun calculateLaneAndMarginWidth() {
        // Portrait uses display width and landscape uses display height. For example, a 1080 px
        // dimension gives 0.87 * 1080 = 939.6, so 939 in portrait, and 0.72 * 1080 = 777.6, so 777
        // in landscape.
        val screenFraction = if (ScreenUtil.isPortrait(context)) {
            val width = ScreenUtil.getDisplayMetrics(context).widthPixels
            PORTRAIT_LANE_SCREEN_FRACTION * width
        } else {
            val height = ScreenUtil.getDisplayMetrics(context).heightPixels
            LANDSCAPE_LANE_SCREEN_FRACTION * height
        }
        val laneWidth = screenFraction.toInt()
        val s = if (ScreenUtil.isPortrait(context)) {
            ScreenUtil.getDisplayMetrics(context).widthPixels
        } else {
            ScreenUtil.getDisplayMetrics(context).heightPixels
        }
        // Margin comes from the same dimension as the lane width, truncated: 1080 * 0.015 = 16.2
        // gives 16 px.
        val laneMargin = (s * LANE_MARGIN_SCREEN_FRACTION).toInt()
        laneScroller.laneWidth = laneWidth
        laneScroller.lanePadding = laneMargin
        // Re-centres the focused lane without animation, because the lane widths just changed. A
        // negative index means no lane is selected, so the scroll is skipped.
        if (scrubber.selectedIndex >= 0) {
            laneScroller.scrollToLane(scrubber.selectedIndex, false)
        }
    }

    /**
     * Main initialization. Must be called *after* [onFinishInflate], due to
     * the fact that various View objects are retrieved by their IDs in the inflated layout.
     */
    internal fun init(state: BoardState, settings: CardViewBehaviorSettings, floatingMessage: FloatingMessage,
             fabAddButton: View, externalUriLauncher: ExternalUriLauncher,
             cardMenuClickListener: CardMenuClickListener,
             cardMutationListener: BoardController.CardMutationListener,
             addCardListener: (params: AddCardParams) -> Unit,
             dismissMenus: () -> Unit,
             showCardLockedToastIfNeeded: (RowId) -> Unit,
             cardMenuIsInTransition: () -> Boolean,
             showPivotLockedMoveError: () -> Unit) {
        // state and settings are stored before scrubber.load(state) below. The listener closures
        // call the dismissMenus parameter directly rather than the field.
        this.state = state
        this.settings = settings
        this.floatingMessage = floatingMessage
        this.externalUriLauncher = externalUriLauncher
        this.fabAddCard = fabAddButton

        // Scrubber callbacks move the lane scroller under the scrubber and gate card reordering
        // while the scrubber animates.
        scrubber.listener = object : LaneScrubberView.Listener {
            override fun onScrubberCollapsed(isCollapsed: Boolean) {
                // A collapsed scrubber puts the lanes at translationY 0. An expanded one pushes
                // them down by the expanded-scrubber dimension, animated over 350 ms.
                val cardTopMargin = if (isCollapsed) {
                    0.0f
                } else {
                    resources.getDimension(R.dimen.lane_scroller_topmargin_expanded_scrubber)
                }
                laneScroller.animate()
                        .setDuration(350)
                        .setInterpolator(FastOutSlowInInterpolator())
                        .translationY(cardTopMargin)
                        .start()
            }

            // Giving up scrolling-context ownership first means onScrollChanged stops feeding
            // intermediate lanes back into the scrubber while the animated scroll passes them.
            override fun onLaneSelected(lane: LaneIndex) {
                laneScroller.setScrollingContextOwner(false)
                laneScroller.scrollToLane(lane, true)
            }

            override fun dismissCardMenu() {
                dismissMenus()
            }

            // Reordering stays off for the whole scrubber animation. It is turned back on in
            // onScrubberAnimationEnd only after the drag view has been moved onto the scrubber
            // card's position.
            override fun onScrubberAnimationStart() {
                laneScroller.isReorderAllowed = false
            }

            override fun onScrubberAnimationEnd() {
                draggedCard.syncDragItems()
                laneScroller.isReorderAllowed = true
                laneScroller.updateDragPosition()
            }
        }
        // The scrubber is loaded here and again on every notifyDataSetChanged, so it always
        // mirrors the current state.
        scrubber.load(state)

        this.cardMutationListener = cardMutationListener
        this.addCardListener = addCardListener
        this.dismissMenusDelegate = dismissMenus
        this.showCardLockedToastIfNeeded = showCardLockedToastIfNeeded
        this.cardMenuIsInTransition = cardMenuIsInTransition
        this.showPivotLockedMoveError = showPivotLockedMoveError
        this.cardMenuClickListener = cardMenuClickListener

        // Set last so the guarded entry points only run once every callback field above is
        // assigned.
        isInitialized = true
    }

    /**
     * Delegates to the scroller and leaves isInitialized and the stored callbacks untouched, so a
     * later notifyDataSetChanged can rebuild the lanes.
     */
    internal fun clear() {
        laneScroller.clearBoardAndDrainCardPool()
    }

    internal fun notifyItemsChanged() {
        notifyDataSetChanged()
    }

    /**
     * getAdapter returns null for a lane the scroller does not have, which makes this a silent
     * no-op.
     */
    internal fun notifyItemChanged(laneIndex: LaneIndex, cardIndex: Int) {
        val adapter = laneScroller.getAdapter(laneIndex)
        adapter?.notifyItemChanged(cardIndex)
    }

    /**
     * Collapse state is keyed by the lane's canonicalName, not by its position.
     */
    private fun isCollapsed(laneViewModel: LaneViewModel): Boolean {
        return state.isLaneCollapsed(laneViewModel.canonicalName)
    }

    internal fun notifyDataSetChanged() {
        if (!isInitialized) {
            return
        }

        // Item animations stay off during the bulk update. A delayed post turns them back on 200
        // ms later.
        laneScroller.useItemAnimations(false)

        // Cache the scroll y-position
        val lane = laneScroller.getRecyclerView(scrubber.selectedIndex)
        // Null when the focused lane has no RecyclerView or no LinearLayoutManager.
        // LinearLayoutManager returns -1 (NO_POSITION) when no item is visible.
        val scrollPos: Int? = (lane?.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition()

        // Remove extra lanes that currently exist in LaneScroller but no longer exist in Lanes
        while (laneScroller.laneCount > state.lanes.size) {
            // Lanes are removed from the end, so the surviving lanes keep their indices. For
            // example, 5 scroller lanes and 3 state lanes removes index 4, then 3.
            laneScroller.removeLane(laneScroller.laneCount - 1)
        }

        // Add new lanes
        while (laneScroller.laneCount < state.lanes.size) {
            // The new index equals the current count, so lanes are appended in order. Each gets
            // its own adapter and link launcher, while existing lanes keep their adapters.
            val laneIndex = LaneIndex(laneScroller.laneCount)
            val adapter = CardAdapter(floatingMessage, state.lanes[laneIndex], state,
                    HyperlinkActivityLauncher(context, externalUriLauncher),
                    cardMenuClickListener, cardMutationListener, addCardListener, dismissMenusDelegate,
                    showCardLockedToastIfNeeded, laneIndex.toInt(), cardMenuIsInTransition, showPivotLockedMoveError)
            laneScroller.addLane(adapter, null, isCollapsed(state.lanes[laneIndex]))
        }

        // Refresh all lanes
        for (i in 0 until laneScroller.laneCount) {
            // After the two loops the counts match, so state.lanes[i] is valid. New and existing
            // lanes alike are rebound to their current view model and collapse state.
            laneScroller.refreshLane(LaneIndex(i), state.lanes[i], isCollapsed(state.lanes[i]))
        }

        // Refresh contents of lane headers
        post { refreshLaneHeaders() }

        // Re-enable item animations after a short delay
        postDelayed({ laneScroller.useItemAnimations(true) }, 200)

        // Apply scroller/scrubber state
        scrubber.load(state)
        // Fallback when the lane count shrank below the selection. For example, 2 lanes with lane
        // 4 selected focuses lane 1; a single lane focuses lane 0.
        if (!scrubber.selectedIndex.isInRange(laneScroller.laneCount)) {
            scrubber.onFocusedLaneChanged(if (laneScroller.laneCount == 1) LaneIndex(0) else LaneIndex(1))
            laneScroller.scrollToLane(scrubber.selectedIndex, false)
        }

        // Restore the cached scroll position
        val laneAtScrubber = laneScroller.getRecyclerView(scrubber.selectedIndex)

        // Restores the cached first visible item in whichever lane is now focused, which is a
        // different lane if the fallback above ran. -1 and null are skipped.
        if (scrollPos != null && scrollPos > -1 && laneAtScrubber != null) {
            laneAtScrubber.scrollToPosition(scrollPos)
        }

        // Relies on fabAddCard from init; this is the only place the add button's visibility is
        // recomputed.
        notifyLevelChanged()

        laneScroller.requestLayout()
    }

    val isDragging: Boolean
        get() = laneScroller.isDragging

    /**
     * draggedCard.scrubberCard is added as a direct child of this ConstraintLayout. That is why
     * its layout params are ConstraintLayout.LayoutParams and its position is set in this view's
     * coordinates.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()

        laneScroller = findViewById(R.id.lane_container)
        // The listeners installed here read scrubber only when they fire, so configuring before
        // scrubber is assigned below is fine.
        configureLaneScroller()

        fabSettings = findViewById(R.id.fab_view_settings)
        scrubber = findViewById(R.id.scrubber)

        // Creating new lanes from the scrubber is turned off.
        scrubber.setNewLaneAllowed(false)
        scrubber.setOutlineProvider(null)

        draggedCard.excludeFromScrubberAnimations()
        addView(draggedCard.scrubberCard)
    }

    /**
     * Runs via post from notifyDataSetChanged, so the lane views have been measured and their
     * widths are usable. Each lane view also gets the content description "lane-<index>".
     */
    private fun refreshLaneHeaders() {
        val lanes = laneScroller.laneCount
        for (i in 0 until lanes) {
            val laneView: View = laneScroller.getLaneView(LaneIndex(i))
            laneView.contentDescription = "lane-$i"
            val lane = state.lanes[i]
            val title = laneView.findViewById<TextView>(R.id.title)
            val compactTitle = laneView.findViewById<TextView>(R.id.title_compact)
            title.setLaneTitleText(lane, state.displayData)
            compactTitle.setLaneTitleText(lane, state.displayData)
            val calculatedValue = laneView.findViewById<TextView>(R.id.cv_calculated_value)
            // The calculated value is shown only when the board has one enabled and this lane's
            // value is non-empty. Otherwise it is hidden and its text cleared.
            if (state.isCalculatedValueSet && lane.calculatedValue.isNotEmpty()) {
                calculatedValue.visibility = View.VISIBLE

                val textPaint: TextPaint = calculatedValue.paint
                val maxLineWidth = calculatedValue.width.toFloat()

                val columnTitle = state.calculatedValueColumn?.title ?: ""
                var valueText: CharSequence = lane.calculatedValue
                // Upper-casing with Locale.ROOT keeps the formula label independent of the device
                // locale's case rules.
                val formula = getFormulaString(state.calculatedValueFunction, resources).uppercase(Locale.ROOT)
                var titleText: CharSequence = ""

                // Measure without the column title first; the title only gets the space that is left
                val fullWidth = textPaint.measureText(context.getString(R.string.calculated_value_format, "", valueText, formula))
                if (fullWidth > maxLineWidth) {
                    val formulaOnlyWidth = textPaint.measureText(context.getString(R.string.calculated_value_format, "", "", formula))
                    if (formulaOnlyWidth > maxLineWidth) {
                        calculatedValue.text = valueText
                        // continue skips to the next lane, leaving the view visible with just the
                        // value text.
                        continue
                    }
                    valueText = TextUtils.ellipsize(valueText, textPaint, maxLineWidth - formulaOnlyWidth, TextUtils.TruncateAt.END)
                } else {
                    titleText = TextUtils.ellipsize(columnTitle, textPaint, maxLineWidth - fullWidth, TextUtils.TruncateAt.END)
                }
                // The format's arguments are title, value and formula, in that order, matching the
                // measurements above.
                calculatedValue.text = context.getString(R.string.calculated_value_format, titleText, valueText, formula)
            } else {
                calculatedValue.visibility = View.GONE
                calculatedValue.text = ""
            }
        }
    }

    /**
     * Linear search over every lane and card; the first card whose id matches wins, and an unknown
     * id does nothing. The lane is scrolled into view and marked expanded before its list is
     * scrolled.
     */
    internal fun scrollToCard(rowId: RowId) {
        outer@ for ((laneIndex, lane) in state.lanes.withIndex()) {
            for ((cardIndex, card) in lane.withIndex()) {
                if (card.id == rowId) {
                    val lane = LaneIndex(laneIndex)
                    laneScroller.scrollToLane(lane, true)

                    state.setLaneCollapsed(lane, false)

                    postOnAnimation(object : Runnable {
                        // The deadline is fixed when the runnable is created, so all retries share
                        // one 2 s window. Each run calls scrollToPosition, and while the list is
                        // missing or not laid out and time remains, another run is scheduled 100
                        // ms later.
                        private val bailTime = System.currentTimeMillis() + 2000
                        override fun run() {
                            val recyclerView = laneScroller.getRecyclerView(lane)
                            if (recyclerView == null || !recyclerView.isLaidOut) {
                                if (System.currentTimeMillis() < bailTime) {
                                    // Delay until the view is laid out
                                    postOnAnimationDelayed(this, 100)
                                }
                            }
                            recyclerView?.scrollToPosition(cardIndex)
                        }
                    })
                    // Only the first match is handled.
                    break@outer
                }
            }
        }
    }

    /**
     * Turns off every automatic snap, installs DraggedCard as the drag view and centres lanes when
     * the scroller snaps to them.
     */
    private fun configureLaneScroller() {
        laneScroller.setSnapToLaneWhenScrolling(false)
        laneScroller.setSnapToLaneWhenDragging(false)
        laneScroller.setSnapDragItemToTouch(false)
        laneScroller.setSnapToLaneInLandscape(false)

        laneScroller.setCustomDragItem(draggedCard)
        laneScroller.setLaneSnapPosition(LaneScroller.LaneSnapPosition.CENTER)
        laneScroller.setLaneScrollerListener(object : LaneScroller.Listener {
            // Zero means no drag has been recorded yet. The first onDragging stores the touch's
            // raw Y, and onItemDragEnded resets it.
            private var initialDraggedY = 0f

            // Menus close and the scrubber follows on every call, but the navigation metric is
            // reported only for a real change to a valid lane.
            override fun onFocusedLaneChanged(oldLane: LaneIndex, newLane: LaneIndex) {
                dismissMenusDelegate()
                scrubber.onFocusedLaneChanged(newLane)
                if (oldLane != newLane && newLane > -1) {
                    MetricsEvents.makeUIAction(Action.CARD_LANE_NAVIGATION).report()
                }
            }

            override fun onScrollChanged(x: Int, y: Int, oldX: Int, oldY: Int) {

                // Don't do anything if LaneScroller hasn't been laid out yet.
                if (laneScroller.getScrollWidth() == 0) {
                    return
                }
                // Only scrolling owned by the LaneScroller updates the scrubber. Scrolls started
                // from onLaneSelected clear that ownership first.
                if (laneScroller.isScrollingContextOwner()) {
                    scrubber.onFocusedLaneChanged(laneScroller.scrolledToLane)
                }
            }

            override fun onLaneCollapsed(lane: LaneIndex, isCollapsed: Boolean) {
                // Returns early when state already matches, so repeated callbacks neither dismiss
                // menus nor rewrite state.
                if (state.isLaneCollapsed(lane) == isCollapsed) {
                    return
                }
                refreshLaneHeaders()
                dismissMenusDelegate()
                state.setLaneCollapsed(state.lanes[lane].canonicalName, isCollapsed)
            }

            // A reorder is handled the same way as a focus change between the two lanes.
            override fun onItemChangedPosition(oldLane: LaneIndex, oldPosition: Int, newLane: LaneIndex, newPosition: Int) {
                onFocusedLaneChanged(oldLane, newLane)
            }

            // Moving a card changes the card count shown in both lanes' titles, so the full and
            // compact titles of both lanes are rebuilt.
            override fun onItemChangedLane(oldLane: LaneIndex, newLane: LaneIndex) {
                val oldLaneView = laneScroller.getLaneView(oldLane)
                val title = oldLaneView.findViewById<TextView>(R.id.title)
                title.setLaneTitleText(state.lanes[oldLane], state.displayData)
                val compactTitle = oldLaneView.findViewById<TextView>(R.id.title_compact)
                compactTitle.setLaneTitleText(state.lanes[oldLane], state.displayData)

                val newLaneView = laneScroller.getLaneView(newLane)
                val newTitle = newLaneView.findViewById<TextView>(R.id.title)
                newTitle.setLaneTitleText(state.lanes[newLane], state.displayData)
                val newCompactTitle = newLaneView.findViewById<TextView>(R.id.title_compact)
                newCompactTitle.setLaneTitleText(state.lanes[newLane], state.displayData)
            }

            // Returns true only while the touch is over the expanded scrubber. It also returns
            // true early when the touch is over neither the scrubber nor the lane scroller, which
            // skips the hover update and the scroll-flag update. With a collapsed scrubber it
            // returns false.
            override fun onDragging(event: MotionEvent): Boolean {
                var handled = false

                if (initialDraggedY == 0f) {
                    initialDraggedY = event.rawY
                }
                if (scrubber.isCollapsed) {
                    // Report dragging close to the collapsed scrubber
                    val scrubberPos = IntArray(2)
                    scrubber.getLocationOnScreen(scrubberPos)
                    // The zone starts at the scrubber's on-screen top and reaches two scrubber
                    // heights down. For example, top 200 and height 48 means rawY below 296.
                    if (event.rawY < scrubberPos[1] + (scrubber.height * 2)) {
                        MetricsEvents.makeUIAction(Action.CARD_DRAGGED_OVER_INDEX).report()
                    }
                }
                val loc = IntArray(2)
                getLocationOnScreen(loc)

                // Raw screen coordinates are made local to this view by subtracting its own screen
                // location, because scrubberCard is a child of this view. scrubber.top limits how
                // high the card may go.
                draggedCard.setScrubberPosition(event.rawX - loc[0], event.rawY - loc[1], scrubber.top)

                if (!scrubber.isCollapsed) {
                    val overScrubber = scrubber.isOver(event.rawX, event.rawY)
                    val overLaneScroller = laneScroller.isOver(event.rawX, event.rawY)
                    if (!overScrubber && !overLaneScroller) {
                        return true
                    }

                    if (overScrubber) {
                        draggedCard.showScrubberCard()
                        handled = true
                    } else {
                        draggedCard.hideScrubberCard()
                    }

                    scrubber.onMoveOverRawXY(event.rawX, event.rawY)
                }

                // Lanes can scroll only while the touch is below the top edge.
                recyclerViewsCanScroll = event.y > 0
                return handled
            }

            override fun onDragEnding(event: MotionEvent) {
                val hoveredLane = scrubber.hoveredLane
                // A drop lane is forced only when the touch ended over a scrubber lane and
                // reordering is allowed, that is, not during a scrubber animation.
                if (hoveredLane != NO_LANE_INDEX && laneScroller.isReorderAllowed) {
                    laneScroller.setTargetDropLane(hoveredLane)
                }

                // The drop metric depends on whether the drop point is over the scrubber's bounds.
                if (scrubber.isOver(event.rawX, event.rawY)) {
                    MetricsEvents.makeUIAction(Action.CARD_MOVE_DROP_ON_INDEX).report()
                } else {
                    MetricsEvents.makeUIAction(Action.CARD_MOVE_DROP_ON_LANE).report()
                }
            }

            // Start of drag: the FABs and the scrubber stop taking input, and the scrubber expands
            // as a drop target. An item that is not a CardViewModel leaves viewModel null, and
            // draggingCardId then becomes NO_ROW_ID.
            override fun onItemDragStarted(lane: LaneIndex, position: Int) {
                fabAddCard.isEnabled = false
                fabSettings.isEnabled = false

                draggedCard.viewModel = state.lanes[lane][position] as? CardViewModel
                state.draggingCardId = draggedCard.viewModel?.id ?: NO_ROW_ID

                scrubber.isEnabled = false
                scrubber.expand()

                cardMutationListener.onCardDragStarted()
            }

            override fun onItemDragEnded(fromLane: LaneIndex, fromPosition: Int, toLane: LaneIndex, toPosition: Int) {
                // Every reset runs before the no-move check, so even a drop back in place restores
                // the FABs, scrubber, scroll flag and dragging id.
                draggedCard.hideScrubberCard()
                scrubber.clearHover()
                fabAddCard.isEnabled = true
                fabSettings.isEnabled = true
                initialDraggedY = 0f
                recyclerViewsCanScroll = true
                state.draggingCardId = NO_ROW_ID

                scrubber.collapse()
                scrubber.isEnabled = true

                cardMutationListener.onCardDragEnded()

                // bail if we didn't actually move to a different location
                if (fromLane == toLane && fromPosition == toPosition) {
                    return
                }

                //Update the BoardView.state selected rowID
                val movedCard = draggedCard.viewModel ?: return
                // The selected card changes only for a real move that has a card view model.
                state.selectedCardRowId = movedCard.id

                // -1 when the card was dropped at the end of the lane
                val toPos = if (toPosition >= state.lanes[toLane].size - 1) -1 else toPosition
                // Moving down in the same lane targets one slot further. For example, with lane
                // size 5 and a move from 1 to 3, the index becomes 4, the card the moved card now
                // precedes.
                val afterPhysicalRowIndex = if (fromLane == toLane && fromPosition < toPosition) {
                    toPos + 1
                } else {
                    toPos
                }
                // Out-of-range indices and non-card items give no target, which is reported as
                // NO_VIEWMODEL_ROW_INDEX.
                val targetCard = if (afterPhysicalRowIndex >= 0 && state.lanes[toLane].size > afterPhysicalRowIndex) {
                    state.lanes[toLane][afterPhysicalRowIndex] as? CardViewModel
                } else {
                    null
                }
                // The listener receives view-model indices, not on-screen positions, for both the
                // moved card and the card it is placed before.
                cardMutationListener.onCardMoved(movedCard.id,
                        movedCard.viewModelIndex,
                        toLane, targetCard?.viewModelIndex
                        ?: NO_VIEWMODEL_ROW_INDEX)

                // Scroll to the lane the card was dropped in
                laneScroller.scrollToLane(toLane, true)
            }
        })
        laneScroller.setBoardCallback(object : LaneScroller.BoardCallback {
            // Any position up to and including the lane's size can start a drag.
            override fun canDragItemAtPosition(lane: LaneIndex, position: Int): Boolean {
                return position <= state.lanes[lane].size
            }

            // A lane of one item accepts only position 0. Otherwise the limit is size, or size - 1
            // within the same lane. For example, a lane of 4 accepts 0..2 from inside and 0..3
            // from another lane.
            override fun canDropItemAtPosition(oldLane: LaneIndex, oldPosition: Int, newLane: LaneIndex, newPosition: Int): Boolean {
                return if (state.lanes[newLane].size == 1) {
                    newPosition == 0
                } else {
                    newPosition < state.lanes[newLane].size - if (oldLane == newLane) 1 else 0
                }
            }
        })

        // Every lane gets a layout manager that obeys the shared recyclerViewsCanScroll flag.
        laneScroller.setLayoutManagerFactory { StoppableLinearLayoutManager() }
    }

    // layoutManager to allow for no vertical scrolling.
    private inner class StoppableLinearLayoutManager : LinearLayoutManager(context) {
        /**
         * Vertical scrolling needs both the shared flag and the base class's permission.
         */
        override fun canScrollVertically(): Boolean {
            return recyclerViewsCanScroll && super.canScrollVertically()
        }
    }

    /**
     * The hide-disabled setting takes priority. Otherwise the button shows only at level 0 or -1,
     * and every other level hides it.
     */
    private fun notifyLevelChanged() {
        // The add-card button is only shown for levels 0 and -1
        fabAddCard.visibility = if (settings.hideDisabledEditControls && !fabAddCard.isEnabled) {
                View.GONE
            } else if (state.level == 0 || state.level == -1) {
                View.VISIBLE
            } else {
                View.GONE
            }
    }

    fun setCardsEnabled(enabled: Boolean) {
        laneScroller.setDragEnabled(enabled)
    }

    /**
     * The bundle contents are written and read entirely by LaneScroller.
     */
    fun saveState(outState: Bundle) {
        laneScroller.saveInstanceState(outState)
    }

    fun restoreState(savedState: Bundle) {
        laneScroller.restoreInstanceState(savedState)
    }

    /**
     * Keeps two copies of the dragged card: LaneScroller's drag view, and scrubberCard, a
     * half-scale, 80% alpha, highlighted copy shown over the scrubber. showScrubberCard and
     * hideScrubberCard make exactly one of them visible.
     */
    private inner class DraggedCard(context: Context) : DragItem(context, R.layout.listitem_card_view_card_expanded) {
        var viewModel: CardViewModel? = null
        val scrubberCard: CardView

        private var clickedCardHeight = 0

        init {
            scrubberCard = View.inflate(context, R.layout.listitem_card_view_card_expanded, null) as CardView
            scrubberCard.foreground = context.resources.getDrawable(R.drawable.card_highlight, context.theme)
            scrubberCard.visibility = View.GONE
            scrubberCard.scaleX = .5f
            scrubberCard.scaleY = .5f
            scrubberCard.alpha = .8f
            scrubberCard.isSelected = true
        }

        /**
         * A CardView binds into both copies. Any other view uses the default binding for the drag
         * view only, so scrubberCard keeps its previous content.
         */
        public override fun onBindDragView(clickedView: View, dragView: View) {
            if (clickedView is CardView) {
                clickedView.bindDraggableCopy(dragView)
                clickedView.bindDraggableCopy(scrubberCard)
            } else {
                super.onBindDragView(clickedView, dragView)
            }

            // Raise the dragged copies above the lanes
            dragView.elevation = resources.getDimension(R.dimen.fab_elevation)
            scrubberCard.elevation = resources.getDimension(R.dimen.fab_elevation)

        }

        public override fun onMeasureDragView(clickedView: View, dragView: View) {
            // Both copies get the clicked card's exact width and at most its height. For example,
            // a 939 x 300 card makes both copies 939 wide and up to 300 tall.
            clickedCardHeight = clickedView.measuredHeight

            dragView.layoutParams = FrameLayout.LayoutParams(clickedView.measuredWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
            scrubberCard.layoutParams = ConstraintLayout.LayoutParams(clickedView.measuredWidth, ViewGroup.LayoutParams.WRAP_CONTENT)

            val widthSpec = View.MeasureSpec.makeMeasureSpec(clickedView.measuredWidth, View.MeasureSpec.EXACTLY)
            val heightSpec = View.MeasureSpec.makeMeasureSpec(clickedCardHeight, View.MeasureSpec.AT_MOST)

            dragView.measure(widthSpec, heightSpec)
            clickedView.measure(widthSpec, heightSpec)
            scrubberCard.measure(widthSpec, heightSpec)

        }

        override fun onStartDragAnimation(dragView: View) {
            // Overriding this method to prevent the default behavior from running.
        }

        override fun onEndDragAnimation(dragView: View) {
            // Overriding this method to prevent the default behavior from running.
        }

        /**
         * Must run after scrubber is assigned, which is why onFinishInflate calls it after
         * findViewById(R.id.scrubber).
         */
        fun excludeFromScrubberAnimations() {
            scrubber.excludeDragViewFromAnimations(scrubberCard)
            scrubber.excludeDragViewFromAnimations(dragItemView)
        }

        fun showScrubberCard() {
            dragItemView.visibility = View.GONE
            scrubberCard.visibility = View.VISIBLE
        }

        fun hideScrubberCard() {
            dragItemView.visibility = View.VISIBLE
            scrubberCard.visibility = View.GONE
        }

        fun setScrubberPosition(x: Float, y: Float, cardTopMinY: Int) {
            // The default pivot is the view's centre, so subtracting half the unscaled width puts
            // the scaled card's centre under the touch.
            scrubberCard.x = x - scrubberCard.width / 2

            // Clamp the scaled card so its top doesn't go above cardTopMinY.
            val cardYCenter = Math.max(y, cardTopMinY + scrubberCard.height / (2 / scrubberCard.scaleY))
            // Because the view scales about its centre, subtracting half the unscaled height
            // places the scaled centre at cardYCenter.
            scrubberCard.y = cardYCenter - scrubberCard.height / 2
        }

        /**
         * Runs when a scrubber animation ends. It moves the drag view by the offset between the
         * two copies' global visible rectangles, so the lane drag view resumes where the scrubber
         * card was.
         */
        fun syncDragItems() {
            val scrubberRect = Rect()
            val dragItemRect = Rect()

            scrubberCard.getGlobalVisibleRect(scrubberRect)
            dragItemView.getGlobalVisibleRect(dragItemRect)

            // The drag item is shifted toward the scrubber card by the gap between the two
            // visible rectangles.
            dragItemView.x = dragItemView.x + (scrubberRect.left - dragItemRect.left)
            dragItemView.y = dragItemView.y + (scrubberRect.top - dragItemRect.top)
        }

        // When the scrubber card is the visible drag view, animate it to the drop target instead.
        override fun endDrag(endToView: View, listener: Animator.AnimatorListener) {
            // The scroller's default end animation runs only while its drag view is the visible
            // copy; otherwise the scrubber card animates itself to the drop target.
            if (dragItemView.visibility == View.VISIBLE) {
                super.endDrag(endToView, listener)
            } else {
                val location = IntArray(2)
                endToView.getLocationInWindow(location)
                val destinationX = location[0].toFloat()
                val destinationY = location[1].toFloat()
                getLocationInWindow(location)
                // endToView's window position minus the window location read by the unqualified
                // call gives the target X and Y for scrubberCard.
                val toX = destinationX - location[0]
                val toY = destinationY - location[1]
                val translationX = PropertyValuesHolder.ofFloat("X", scrubberCard.x, toX)
                val translationY = PropertyValuesHolder.ofFloat("Y", scrubberCard.y, toY)

                val set: ObjectAnimator
                // Scale is animated from 0.5 back to 1 only while the copy is still shrunk. The
                // caller's listener is attached, so it receives the end of this 250 ms
                // decelerating animation.
                if (scrubberCard.scaleX < 1) {
                    val scaleX = PropertyValuesHolder.ofFloat("ScaleX", .5f, 1f)
                    val scaleY = PropertyValuesHolder.ofFloat("ScaleY", .5f, 1f)
                    set = ObjectAnimator.ofPropertyValuesHolder(scrubberCard, translationX, translationY, scaleX, scaleY)
                } else {
                    set = ObjectAnimator.ofPropertyValuesHolder(scrubberCard, translationX, translationY)
                }
                set.interpolator = DecelerateInterpolator()
                set.duration = 250
                set.addListener(listener)
                set.start()
            }
        }
    }

    companion object {
        private const val PORTRAIT_LANE_SCREEN_FRACTION = 0.87f
        private const val LANDSCAPE_LANE_SCREEN_FRACTION = 0.72f
        private const val LANE_MARGIN_SCREEN_FRACTION = 0.015

        // used to stop lanes from scrolling when we're dragging a card over the header views
        var recyclerViewsCanScroll = true

        /**
         * Codes 0 to 3 map to fixed upper-case names; null or any other code gives the localized
         * "none" string.
         */
        fun getFormulaString(function: Int?, resources: Resources): String {
            return when (function) {
                0 -> "SUM"
                1 -> "AVG"
                2 -> "MIN"
                3 -> "MAX"
                else -> resources.getString(R.string.card_menu_none)
            }
        }
    }
}

/**
 * Sets the lane title text, fitted to the space available to this text view. A vertical title is measured against
 * the parent's height, a horizontal one against the parent's width.
 */
fun TextView.setLaneTitleText(laneViewModel: LaneViewModel, displayData: DisplayData) {
    // Margins are needed to measure from the grandparent. Without MarginLayoutParams the view's
    // own measured size is used instead.
    val margins = layoutParams as? ViewGroup.MarginLayoutParams
    val symbol = laneViewModel.getSymbol(displayData)

    // Find the max width and height that the TextView can fill
    val width = if (this is VerticalTextView) {
        // A vertical title uses the grandparent's height minus the vertical margins and the expand
        // icon. For example, 600 - 8 - 8 - 48 = 536 px.
        margins?.let { (parent.parent as View).measuredHeight - it.topMargin - it.bottomMargin -
                resources.getDimension(R.dimen.lane_title_expand_image_height_width).toInt() } ?: measuredHeight
    } else {
        margins?.run { (parent.parent as View).measuredWidth - rightMargin - leftMargin } ?: measuredWidth
    }

    // Zero means nothing is measured yet, and the current text is left unchanged.
    if (width == 0) {
        return
    }

    val resources = resources
    val textPaint = paint

    // Both title builders receive size - 1 as the count. The symbol variant also receives the
    // layout direction, so it can lay the text out right-to-left.
    if (symbol != null) {
        val isRtl = ViewCompat.getLayoutDirection(this) == View.LAYOUT_DIRECTION_RTL
        text = createLaneTitleWithSymbol(
            symbol,
            textPaint,
            resources,
            laneViewModel.getDisplayName(resources),
            laneViewModel.size - 1,
            width,
            isRtl)
    } else {
        text = createLaneTitle(
            resources,
            0,
            laneViewModel.getDisplayName(resources),
            laneViewModel.size - 1,
            width,
            textPaint)
    }
}
