package com.cytefen.android.activity.sheet.view.mobile

import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.CompoundButton
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.cytefen.android.R
import com.cytefen.android.activity.base.ViewControllerLifecycleOwner
import com.cytefen.android.activity.row.RowEditorController
import com.cytefen.android.activity.sheet.CustomBottomSheetBehavior
import com.cytefen.android.activity.sheet.ExpandableToolbar
import com.cytefen.android.activity.sheet.GridActivity
import com.cytefen.android.activity.sheet.GridToolbarBehavior
import com.cytefen.android.activity.sheet.view.mobile.bottomsheet.text.TextNumberEditModal
import com.cytefen.android.activity.sheet.viewmodel.GridViewModel
import com.cytefen.android.framework.legacymvc.ActionBarTitle
import com.cytefen.android.framework.legacymvc.PersistentViewController
import com.cytefen.android.framework.legacymvc.ViewController
import com.cytefen.android.framework.legacymvc.ViewControllerSwitcherBase
import com.cytefen.android.framework.legacymvc.ViewControllerWithExtras
import com.cytefen.android.framework.legacymvc.ViewControllerWithMenu
import com.cytefen.android.framework.legacymvc.ViewControllerWithPermissions
import com.cytefen.android.framework.legacymvc.WithActionBarController
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.Label
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.model.ColumnId
import com.cytefen.android.util.MathUtil
import com.cytefen.android.ux.ChoiceBottomSheetDialogFragment
import com.cytefen.android.ux.ChoiceBottomSheetItem
import com.cytefen.android.ux.ChoiceBottomSheetViewModel
import com.cytefen.android.ux.dialog.FloatingMessage
import kotlinx.coroutines.launch

@Suppress("TooManyFunctions")
abstract class BaseMobileViewController(
    val _gridViewModel: GridViewModel
) : ViewControllerLifecycleOwner(), ViewControllerWithPermissions, ViewController, ViewControllerWithExtras,
    ViewControllerWithMenu, ViewControllerSwitcherBase.Reloadable, PersistentViewController, WithActionBarController,
    GridActivity.GridViewModelController, TextNumberEditModal.ExternalDataProvider,
    RowEditorController.RowEditorStateListener,
    RowEditorController.LavButtonActionListener, ActionBarTitle {

    /**
     * The last signed scroll delta. A positive value means the content moved back toward its
     * start.
     */
    var scrolledDistance = 0
    var isAddCardFabHidden = false
    var fabHiddenWithScroll = false
    var ignoreScrollingGestures = false

    // Cleared as soon as the user touches the list.
    var isScrollingProgrammed = false
    var hidingThreshold = DEFAULT_HIDING_THRESHOLD

    var recyclerViewLayoutNeedsUpdate: Boolean = false
    var fabTranslationVarY = 0f
    var shortAnimationDuration: Long = 0
    var expandableToolbarHidingThreshold = DEFAULT_HIDING_THRESHOLD

    /**
     * With zero rows, the toolbar and list are hidden in favour of the empty state and the
     * first-time tooltip is turned off. Otherwise the adapter is refilled inside a coroutine on
     * owner.
     */
    val onCreateViewRowsUpdate: (Pair<*, *>?) -> Unit = {
        onRowsChanged()

        if (showCreateRowFab) {
            addCardFabSlideOn()
        }

        if (_gridViewModel.currentData.gridRowCount == 0) {
            binding.mobileviewToolbar.visibility = View.GONE
            binding.mobileCardRecyclerView.visibility = View.GONE
            binding.emptyState.visibility = View.VISIBLE

            displayEmptyScreen()
            setFirstTimeUseTooltipVisibility(false)
        } else {
            binding.mobileviewToolbar.visibility = View.VISIBLE
            binding.mobileCardRecyclerView.visibility = View.VISIBLE
            binding.emptyState.visibility = View.GONE
            owner.launch {
                rowCardAdapter.apply {
                    setRowData(displayData)
                    updateEditorRowValueStore()
                }
            }
        }

        updateFloatingMessage(
            binding.floatingMessage,
            _gridViewModel.currentData.gridRowCount,
            _gridViewModel.currentData.isEditable,
            _gridViewModel.currentData.isCommentable
        )
    }

    val onCreateViewFieldsClick: (View) -> Unit = { view ->
        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
        showFieldsToDisplay()
        // Make sure the tooltip is dismissed without animation.
        dismissFirstTimeUseTooltip(false)
    }

    val onCreateViewCompactSwitchClick: (View) -> Unit = { view ->
        binding.compactViewSwitch.toggle()
    }
    private val onCreateViewCompactChecked: (CompoundButton, Boolean) -> Unit = { button, isChecked ->
        logCompactExpandButtonToggle(isChecked)
        button.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
        (binding.mobileCardRecyclerView.adapter as? RowCardAdapter)?.setAllCollapsed(isChecked)
        _gridViewModel.mobileViewIsInCompactMode = isChecked
    }

    val onCreateViewAddCardClick: (View) -> Unit = {
        onAddCardClick()
    }

    abstract val hyperlinkMenuListener: HyperlinkMenuListener
    abstract val rowCardListener: RowCardAdapter.Listener

    /**
     * Editable takes precedence over commentable, and view-only is the fallback.
     */
    open fun displayEmptyScreen() {
        if (_gridViewModel.currentData.isEditable) {
            binding.emptyTitle.setText(owner.getString(R.string.mobile_view_empty_state_title_read_write))
            binding.emptyBody.visibility = View.VISIBLE
            binding.floatingMessage.setDefaultMessage(R.string.gsm_empty_sheet, 0)
        } else if (_gridViewModel.currentData.isCommentable) {
            binding.emptyTitle.setText(owner.getString(R.string.mobile_view_empty_state_title_read_only))
            binding.emptyBody.visibility = View.GONE
            binding.floatingMessage.setDefaultMessage(R.string.card_view_comment_only, 0)
        } else {
            binding.emptyTitle.setText(owner.getString(R.string.mobile_view_empty_state_title_read_only))
            binding.emptyBody.visibility = View.GONE
            binding.floatingMessage.setDefaultMessage(R.string.card_view_view_only, 0)
        }
    }

    open fun updateFloatingMessage(floatingMessage: FloatingMessage, numItems: Int, isEditable: Boolean, isCommentable: Boolean) {
        BaseMobileViewController.updateFloatingMessage(floatingMessage, numItems, isEditable, isCommentable)
    }

    /**
     * Create the row card adapter.
     */
    open fun createRowCardAdapter(
        isCollapsedByDefault: Boolean = _gridViewModel.mobileViewIsInCompactMode,
        isMenuDisplayed: Boolean = isMenuDisplayed(),
        isRowCollapsed: Map<Long, Boolean> = mutableMapOf()
    ) = RowCardAdapter(
        baseMobileViewModel,
        cellStyle,
        displayData,
        this,
        hyperlinkMenuListener,
        rowCardListener,
        isRowCollapsed,
        isCollapsedByDefault,
        isMenuDisplayed,
        areCellsClickable(),
        narrowVerticalMode
    )

    /**
     * Throws if the adapter is unset or is not a RowCardAdapter. It is only usable once the
     * adapter is in place.
     */
    val rowCardAdapter: RowCardAdapter
        get() = binding.mobileCardRecyclerView.adapter as RowCardAdapter


    /**
     * Figure out if the user has scrolled down in the current sheet.  Note that this fires when the width is scrolled too.
     */
    fun createOnScrollChangeListener(): View.OnScrollChangeListener {
        return View.OnScrollChangeListener OnScrollChangeListener@{ _,
                                                                      newScrollX,
                                                                      newScrollY,
                                                                      oldScrollX,
                                                                      oldScrollY ->

            if (!ignoreScrollingGestures) {
                // FAB visibility does not change while the toolbar is expanded.
                // fabHiddenWithScroll is still updated so showFabIfRequired can restore the FAB
                // later.
                when {
                    scrolledDistance > hidingThreshold -> {
                        if (!isToolbarExpanded()) {
                            if (binding.fabAddCard.visibility != View.VISIBLE) {
                                addCardFabSlideOn()
                            }
                        }
                        fabHiddenWithScroll = false
                    }
                    scrolledDistance < -hidingThreshold -> {
                        fabHiddenWithScroll = true
                        if (!isToolbarExpanded()) {
                            if (binding.fabAddCard.visibility == View.VISIBLE) {
                                addCardFabSlideOff()
                            }
                        }
                    }
                }
            }

            // Only user scrolls collapse the toolbar. The flag is cleared by the item touch
            // listener as soon as the list is touched.
            if (!isScrollingProgrammed) {
                if (isToolbarExpanded() &&
                    (scrolledDistance < -expandableToolbarHidingThreshold ||
                        scrolledDistance > expandableToolbarHidingThreshold)
                ) {
                    setGridToolbarExpanded(false)
                }
            }

            when {
                newScrollY != oldScrollY -> {
                    // The delta is old minus new, so scrolling down gives a negative value. For
                    // example, going from 100 to 160 stores -60, and with a threshold of 50 the
                    // next callback hides the FAB. The checks above always use the delta from the
                    // previous callback, not this one.
                    scrolledDistance = oldScrollY - newScrollY
                }
                // Vertical movement wins when both axes change, and horizontal scrolling feeds the
                // same counter.
                newScrollX != oldScrollX -> {
                    scrolledDistance = oldScrollX - newScrollX
                }
            }
        }
    }

    fun RecyclerView.createOnScrollListener() =
        CardScrollListener(this, this@BaseMobileViewController)

    // Make sure flags are flipped off if someone touches the RV.
    fun createItemTouchListener() = object : RecyclerView.SimpleOnItemTouchListener() {
        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            isScrollingProgrammed = false
            // Returning false lets the RecyclerView keep handling the gesture. This listener only
            // observes touches.
            return false
        }
    }

    fun RecyclerView.createLayoutManager() = CardLayoutManager(this@BaseMobileViewController, this, owner)

    fun showFabIfRequired() {
        // This restores the FAB only when scrolling hid it.
        if (fabHiddenWithScroll) {
            addCardFabSlideOn()
        }
    }

    fun addCardFabSlideOff() {
        val fab = binding.fabAddCard
        // This makes repeated calls no-ops. addCardFabSlideOn keeps the same flag in the other
        // direction.
        if (isAddCardFabHidden) {
            return
        }

        isAddCardFabHidden = true
        // y is top plus translationY, so after this animation translationY ends at
        // fabTranslationVarY. addCardFabSlideOn animates it back to 0.
        fab.translationY = 0f
        fab.animate()
            .alpha(0f)
            .y(fab.y + fabTranslationVarY)
            .setDuration(shortAnimationDuration)
            .setListener(FabSlideOffListener(fab))
    }

    fun addCardFabSlideOn() {
        val fab = binding.fabAddCard
        if (!isAddCardFabHidden) {
            return
        }

        isAddCardFabHidden = false
        // fab.y is read after this offset is applied, so the animation ends with translationY at
        // 0.
        fab.translationY = fabTranslationVarY
        // Alpha is set to 0 before the view becomes visible, so it does not show at full opacity
        // before fading in.
        fab.alpha = 0f
        fab.visibility = View.VISIBLE
        fab.animate()
            .y(fab.y - fabTranslationVarY)
            .alpha(1f)
            .setDuration(shortAnimationDuration)
            .setListener(null)
    }

    /**
     * Figure out how much screen real estate the Mobile View Controls have taken up with expanded text.
     */
    fun getMobileViewHeight(): Int {
        val controlButtonsMinimumHeight = owner.resources.getDimensionPixelSize(R.dimen.mobile_view_toolbar_height)

        binding.mobileviewSettingsContainer.run {
            measure(WRAP_CONTENT, WRAP_CONTENT)

            // Never smaller than the toolbar height dimension, even if the measured controls are
            // shorter.
            return controlButtonsMinimumHeight.coerceAtLeast(measuredHeight)
        }
    }

    private fun showFieldsToDisplayResult(selection: List<ChoiceBottomSheetItem>): Boolean {
        baseMobileViewModel.updateFieldsToDisplay(
            selection.map {
                (it as MobileViewChoiceBottomSheetItem).columnId
            }.toSet()
        )
        // The adapter is rebuilt so the new field selection applies to every card.
        resetRowCardAdapter()

        return true
    }

    fun buildFieldsToDisplayViewModel(
        fields: List<Field>,
        checked: Set<ColumnId>
    ): ChoiceBottomSheetViewModel {
        return ChoiceBottomSheetViewModel(
            owner.activity.getString(R.string.mobile_view_fields_to_display_modal),
            ChoiceBottomSheetDialogFragment.Mode.MULTIPLE_IMMEDIATE,
            fields.map { field ->
                MobileViewChoiceBottomSheetItem(
                    field.name,
                    checked.contains(field.columnId),
                    field.columnId
                )
            },
            9
        )
    }

    /////  BottomSheetSettings-related functions.

    /**
     * Wire the grid toolbar to its bottom sheet behavior.
     */
    fun initGridToolbar(gridToolbar: ExpandableToolbar, gridToolbarBehavior: GridToolbarBehavior) {

        //If we're scrolling a child, control the bottom sheet
        gridToolbar.setSetCurrentScrollingChild { view -> gridToolbarBehavior.setCurrentScrollingChild(view) }

        gridToolbar.setOnHeaderClickListener {
            // A header tap only expands. It never collapses an already expanded sheet.
            if (gridToolbarBehavior.state == BottomSheetBehavior.STATE_COLLAPSED) {
                MetricsEvents.makeUIAction(Action.QAT_INTO_EXPANDED, Label.UP_ARROW_TAP).report()
                gridToolbarBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }

        gridToolbarBehavior.setBottomSheetCallback(object : CustomBottomSheetBehavior.BottomSheetCallback() {

            // The sheet is treated as collapsed until a steady state is reported.
            var lastSteadyState: Int = BottomSheetBehavior.STATE_COLLAPSED

            // Dragging and settling are transient and never replace the last steady state.
            fun setLastSteadyState(newState: Int) {
                if (!(newState == BottomSheetBehavior.STATE_DRAGGING || newState == BottomSheetBehavior.STATE_SETTLING)) {
                    lastSteadyState = newState
                }
            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {

                // Hidden hides the toolbar. Every other state marks the toolbar as expanded unless
                // it is collapsed.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    setGridToolbarVisible(false)
                    // Remove the extra padding from the recycler view so the content fills the whole screen.
                    updateRecyclerViewBottomPadding(0)
                } else {
                    gridToolbar.setExpanded(newState != BottomSheetBehavior.STATE_COLLAPSED)
                }

                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    (binding.mobileCardRecyclerView.adapter as RowCardAdapter).clearSelection()
                    // A drag from expanded to collapsed reports a metric. Any other way of
                    // reaching collapsed resets the bottom padding.
                    if (wasPreviouslyExpanded() && isResizingCausedByDragging) {
                        MetricsEvents.makeUIAction(Action.EXPANDED_INTO_QAT).report()
                    } else {
                        updateRecyclerViewBottomPadding(0)
                    }
                    ignoreScrollingGestures = false
                }

                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    // Scrolling stops toggling the FAB while the bottom sheet is expanded. The
                    // collapsed branch turns this back off.
                    ignoreScrollingGestures = true
                    resetGridToolbarTranslation()

                    owner.invalidateOptionsMenu()

                    showFabIfRequired()

                    // This is reported only when expansion came from a drag that started in a
                    // non-expanded steady state.
                    if (!wasPreviouslyExpanded() && isResizingCausedByDragging) {
                        MetricsEvents.makeUIAction(Action.QAT_INTO_EXPANDED, Label.PULL_UP).report()
                    }
                    setGridToolbarVisible(true)

                    val recyclerViewPadding =
                        owner.resources.getDimensionPixelSize(R.dimen.mobile_view_recyclerview_bottom_padding)
                    // The toolbar height minus the base padding. For example, 300 - 48 leaves
                    // 252px of extra bottom padding.
                    updateRecyclerViewBottomPadding(gridToolbar.height - recyclerViewPadding)
                    recyclerViewLayoutNeedsUpdate = true
                }

                // These run after the branches above, so wasPreviouslyExpanded() and
                // isResizingCausedByDragging still describe the state before this event when the
                // metrics are chosen.
                checkIfLastEventWasDragging(newState)
                setLastSteadyState(newState)
                gridToolbar.parent.requestLayout()
            }

            fun resetGridToolbarTranslation() {
                gridToolbarBehavior.cancelAnimation()
                gridToolbar.translationY = 0f
            }

            fun setGridToolbarVisible(isVisible: Boolean) {
                gridToolbar.visibility = if (isVisible) View.VISIBLE else View.GONE

                // Clear any selection when hiding the toolbar.
                if (!isVisible) {
                    (binding.mobileCardRecyclerView.adapter as RowCardAdapter).clearSelection()
                }
            }

            private fun wasPreviouslyExpanded(): Boolean {
                return lastSteadyState == BottomSheetBehavior.STATE_EXPANDED
            }

            private fun checkIfLastEventWasDragging(newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_DRAGGING -> {
                        isResizingCausedByDragging = true
                    }
                    // Settling keeps the drag flag, so a drag that settles into a steady state
                    // still counts as dragging. Any steady state clears the flag.
                    BottomSheetBehavior.STATE_SETTLING -> {
                        // Still dragging
                    }
                    else -> {
                        isResizingCausedByDragging = false
                    }
                }
            }

            var isResizingCausedByDragging = false
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // The offset goes below 0 between collapsed and hidden, so it is clamped to 0..1
                // here.
                val position = MathUtil.clamp(slideOffset, 0f, 1f)
                gridToolbar.setCrossfade(position)
                // The toolbar counts as expanded as soon as the sheet moves above the collapsed
                // position.
                gridToolbar.setExpanded(position > 0)

                // Grow the recycler view bottom padding with the slide offset so the whole content stays visible.
                val recyclerViewPadding = owner.resources.getDimensionPixelSize(R.dimen.mobile_view_recyclerview_bottom_padding)
                // With a 400px toolbar, a position of 0.5 and 48px of padding, this sets 200 - 48
                // = 152.
                updateRecyclerViewBottomPadding((gridToolbar.height * position).toInt() - recyclerViewPadding)
            }
        })
    }
}
