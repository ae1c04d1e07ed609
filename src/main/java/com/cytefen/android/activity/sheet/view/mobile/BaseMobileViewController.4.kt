package com.cytefen.android.activity.sheet.view.mobile

import android.content.res.Configuration
import android.transition.TransitionManager
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.cytefen.android.R
import com.cytefen.android.activity.base.ViewControllerLifecycleOwner
import com.cytefen.android.activity.row.RowEditorController
import com.cytefen.android.activity.sheet.CustomBottomSheetBehavior
import com.cytefen.android.activity.sheet.GridActivity
import com.cytefen.android.activity.sheet.GridToolbarBehavior
import com.cytefen.android.activity.sheet.ResizeOnScrollViewBehavior
import com.cytefen.android.activity.sheet.ToolbarAdapter
import com.cytefen.android.activity.sheet.view.mobile.bottomsheet.MobileViewModal
import com.cytefen.android.activity.sheet.view.mobile.bottomsheet.text.TextNumberEditModal
import com.cytefen.android.activity.sheet.viewmodel.GridViewModel
import com.cytefen.android.activity.sheet.viewmodel.SheetViewModel
import com.cytefen.android.databinding.MobileViewControllerLayoutBinding
import com.cytefen.android.framework.legacymvc.ActionBarTitle
import com.cytefen.android.framework.legacymvc.PersistentViewController
import com.cytefen.android.framework.legacymvc.ViewController
import com.cytefen.android.framework.legacymvc.ViewControllerSwitcherBase
import com.cytefen.android.framework.legacymvc.ViewControllerWithExtras
import com.cytefen.android.framework.legacymvc.ViewControllerWithMenu
import com.cytefen.android.framework.legacymvc.ViewControllerWithPermissions
import com.cytefen.android.framework.legacymvc.WithActionBarController
import com.cytefen.android.logger.Logger
import com.cytefen.android.model.Grid
import com.cytefen.android.util.PersistentFlag
import com.cytefen.android.util.ScreenUtil
import com.cytefen.smsheet.RichTextParser

abstract class BaseMobileViewController(
    private val _grid: Grid,
    val _gridViewModel: GridViewModel,
    val _expandedToolbarAdapter: ToolbarAdapter,
    private val _configuration: MobileViewConfiguration,
) :
    ViewControllerLifecycleOwner(),
    ViewControllerWithPermissions,
    ViewController,
    ViewControllerWithExtras,
    ViewControllerWithMenu,
    ViewControllerSwitcherBase.Reloadable,
    PersistentViewController,
    WithActionBarController,
    GridActivity.GridViewModelController,
    TextNumberEditModal.ExternalDataProvider,
    RowEditorController.RowEditorStateListener,
    RowEditorController.LavButtonActionListener,
    ActionBarTitle {

    lateinit var binding: MobileViewControllerLayoutBinding
    lateinit var expandableToolbarBehavior: GridToolbarBehavior
    lateinit var hyperlinkMenuListener: HyperlinkMenuListener
    lateinit var firstTimeUseTooltipEnabledFlag: PersistentFlag
    var editingModal: MobileViewModal? = null
    var menu: Menu? = null
    var rowOperations: RowOperationCallbackImpl? = null
    
    var forceFilterbarCollapsed: Boolean = false
    var saveErrorMessage: String? = null
    var isShowingProgressBar: Boolean = false
    private var appbarHeight: Int = 0
    private var scrolledDistance = 0
    private var scrollViewBehavior: ResizeOnScrollViewBehavior? = null
    private var wasInPortraitMode = false

    val mobileViewStateMachine: MobileViewStateMachine = MobileViewStateMachine().also { stateMachine ->
        // listen for state machine state transitions
        stateMachine.addTransitionListener { oldState: State, newState: State ->
            Logger.d("transition from ${oldState::class.java.name} to ${newState::class.java.name}")

            // disable all top bar buttons unless in view mode
            val mobileViewEnabled = newState is ViewState
            enableTopBarButtons(mobileViewEnabled)
            enableFilterBar(mobileViewEnabled)

            // Scrolling also stays available in both error states, so the user can still move
            // around the list while the error bar is up.
            scrollViewBehavior?.isEnabled = (mobileViewEnabled || newState is UnexpectedErrorState || newState is ActionFailureState)

            // Leaving the error state always clears the message and the error bar. Edits are
            // thrown away only when returning to view or discarding. Going on to saving keeps
            // them.
            if (oldState is UnexpectedErrorState && (mobileViewEnabled || newState is SavingState || newState is DiscardedErrorState)) {
                if (mobileViewEnabled || newState is DiscardedErrorState) {
                    _gridViewModel.abandonEditsAndExitEditMode()
                }
                saveErrorMessage = null
                binding.errorBar.collapse { }
            }

            // if we were editing a cell and now we're back at idle state, we should exit "editing mode"
            if ((oldState is EditState || oldState is TakingImageFromCameraState) && mobileViewEnabled) {
                exitEditMode()
            }

            // if we were asking permission to use the camera and are back at view state,
            // leave editing mode and close the modal
            if (oldState is RequestCameraPermissionsState && mobileViewEnabled) {
                exitEditMode()
                dismissModal()
            }

            // if we enter the illegal state, throw error
            if (newState is IllegalAccessState) {
                // This is thrown from inside the transition listener, so entering this state ends
                // the transition with an exception. The menu and button updates below it are
                // skipped.
                throw IllegalStateException("transition from ${oldState::class.simpleName}")
            }

            // enable or disable the menu items
            menu?.also { menu ->
                setMenuItemsEnableState(menu, mobileViewEnabled)
            }

            hyperlinkMenuListener.setEnabled(mobileViewEnabled)

            // Transitions can happen before createView has inflated the binding. In that case the
            // card views are not touched.
            if (::binding.isInitialized) {
                // On read-only data the add button stays disabled in every state.
                binding.fabAddCard.isEnabled = if (_gridViewModel.currentData.isEditable()) mobileViewEnabled else false
                (binding.mobileCardRecyclerView.adapter as? RowCardAdapter)?.setTouchEventsEnabled(
                    mobileViewEnabled
                )
            }
        }
    }

    private val onOffsetChangedListener = AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
        val binding = binding
        // The tooltip only scrolls away with the app bar while it is shown, so its height counts
        // only when it is visible.
        val tooltipHeight = if (binding.onboardingTooltip.visibility == VISIBLE) binding.onboardingTooltip.height else 0

        // add up the heights of everything that scrolls away with the app bar
        val totalHeight = appbarHeight + binding.mobileviewToolbar.height + tooltipHeight + binding.toolbarTitleText.height
        // The heights are still zero before the first layout, and dividing by them would produce
        // NaN or infinity.
        if (totalHeight == 0) {
            return@OnOffsetChangedListener
        }

        if (binding.filterbar.visibility == GONE) return@OnOffsetChangedListener

        // shrink the filter bar as the app bar scrolls away
        if (ScreenUtil.isPortrait(binding.filterbar.context) && !forceFilterbarCollapsed) {
            // The vertical offset is zero when the app bar is fully shown and grows more negative
            // as it scrolls away. For example, with a total height of 200 and an offset of -50,
            // the filter bar is 75% expanded; at -200 it is 0%.
            binding.filterbar.setExpandedPercentage(100f - -verticalOffset * 100f / totalHeight)
        }
    }

    //region Back key
    override fun onBackPressed(): Boolean {
        // Back is consumed while the error bar shows. It returns to editing instead of closing the
        // card toolbar.
        if (binding.errorBar.visibility == View.VISIBLE) {
            // go back to editing mode, fix the error
            mobileViewStateMachine.cancelSaveError()
            return true
        }

        return closeCardToolbar()
    }
    //endregion

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Several supertypes provide this method, so Kotlin requires naming which implementation
        // to call.
        super<ViewControllerWithExtras>.onConfigurationChanged(newConfig)
        computeAppBarHeight()
        refreshFilterBar()
        // The scroll distance is measured against the old layout and does not apply after the
        // configuration change.
        scrolledDistance = 0
        editingModal?.onConfigChanged()
        updateFabAnchor()
        updateBarWidth(binding.expandableToolbar)
        updateBarWidth(binding.filterbar)
        updateTooltipDimensions()
        // Setting the same adapter again makes the RecyclerView drop and rebind all card views, so
        // they pick up the new configuration.
        binding.mobileCardRecyclerView.adapter = binding.mobileCardRecyclerView.adapter
        binding.viewLine.visibility = if (!_configuration.hideViewLine && (
                binding.toolbarTitleText.visibility == View.VISIBLE)
            ) View.VISIBLE else View.GONE
    }

    /**
     * @see ViewController.createView
     */
    override fun createView(parent: ViewGroup): View {
        
        binding = MobileViewControllerLayoutBinding.inflate(LayoutInflater.from(parent.context), parent, false)

        // This cast assumes the layout declares a GridToolbarBehavior on the expandable toolbar.
        // Any other behavior throws ClassCastException.
        expandableToolbarBehavior = CustomBottomSheetBehavior.from(binding.expandableToolbar) as GridToolbarBehavior
        wasInPortraitMode = ScreenUtil.isPortrait(owner)

        // Initialize First Time use Tool Tip
        binding.onboardingTooltipClose.setOnClickListener { dismissFirstTimeUseTooltip(true) }

        binding.loadingProgress.visibility = View.VISIBLE
        // Passing null still makes the view clickable. The overlay therefore takes taps instead of
        // letting them reach the cards underneath.
        binding.loadingProgress.setOnClickListener(null)
        isShowingProgressBar = true
        updateFabAnchor()

        binding.floatingFabContainer.visibility = if (showCreateRowFab) View.VISIBLE else View.GONE

        // Init Expandable Toolbar
        updateBarWidth(binding.expandableToolbar)
        updateTooltipDimensions()

        initGridToolbar(binding.expandableToolbar, expandableToolbarBehavior)
        // Don't show expander arrow
        binding.expandableToolbar.setHasExpanderButton(false)
        // show all or collapsed items
        expandableToolbarBehavior.setSkipCollapsed(false)

        // Do not allow this toolbar to be hidden
        expandableToolbarBehavior.setHideable(false)
        // With hiding disabled and a peek height of 0, the toolbar sits fully collapsed but stays
        // in the sheet's states.
        expandableToolbarBehavior.setPeekHeight(0)
        
        binding.appBar.addOnOffsetChangedListener(onOffsetChangedListener)
        
        setAppbarScrollable()
        setAppbarIgnoreExpandableToolbarScroll()
        
        binding.filterbarContainer.setOnClickListener { expandableToolbarBehavior.setState(BottomSheetBehavior.STATE_HIDDEN) }

        updateBarWidth(binding.filterbar)

        binding.refreshingProgressBar.visibility = View.GONE

        // Floating error bar
        binding.errorBar.setOnClickListener { showErrorDialog(parent, it) }
        binding.errorBarText.text = RichTextParser().parse(parent.context.getString(R.string.grid_edit_error_bar))

        baseMobileViewModel.rowsLiveData.observe(this) { rows ->
            rowsUpdated(rows)
        }

        // rowOperations stays null for view models that are not SheetViewModel.
        if (_gridViewModel is SheetViewModel) {
            rowOperations = rowOperationCallbackImpl
        }

        //region CardView RecyclerView
        binding.mobileCardRecyclerView.run {
            layoutManager = createLayoutManager(this)
            adapter = createRowCardAdapter()
            addOnItemTouchListener(createItemTouchListener())
            addOnScrollListener(createOnScrollListener(this))
            setOnScrollChangeListener(createOnScrollChangeListener())
        }
        //endregion

        binding.fieldsToDisplay.visibility = if (_configuration.hideFieldsToDisplay) View.INVISIBLE else View.VISIBLE
        binding.fieldsToDisplay.setOnClickListener {
            // Show the field display modal
            showFieldDisplayModal()
        }

        // Flipping the switch here also fires its checked-change listener, so the same value is
        // stored twice.
        binding.compactView.setOnClickListener {
            val newState = !binding.compactViewSwitch.isChecked
            binding.compactViewSwitch.isChecked = newState
            _grid.mobileViewIsInCompactMode = newState
        }

        // The initial value is set before the listener is attached, so this sync does not write
        // back into the grid.
        binding.compactViewSwitch.isChecked = _grid.mobileViewIsInCompactMode
        binding.compactViewSwitch.setOnCheckedChangeListener { _, isChecked ->
            _grid.mobileViewIsInCompactMode = isChecked
        } 

        binding.fabAddCard.apply {
            visibility = View.VISIBLE
            setOnClickListener {
                insertEmptyRowAtTop()
            }
            setTooltip(context.resources.getString(R.string.add_entry_fab_tooltip))
        }

        // disable insert/remove/edits if not editable
        if (!_gridViewModel.currentData.isEditable()) {
            // Read-only sheets that allow comments get a different message from fully view-only
            // ones.
            val readonlyTextResource = if (_gridViewModel.currentData.isCommentable())
                R.string.card_view_comment_only
            else
                R.string.card_view_view_only
            binding.floatingMessage.setDefaultMessage(readonlyTextResource, 0)
            binding.fabAddCard.isEnabled = false
        }

        // This cast depends on the layout assigning a ResizeOnScrollViewBehavior to this
        // container. It must run after inflation.
        scrollViewBehavior = (binding.underAppbarContainer.layoutParams as CoordinatorLayout.LayoutParams).behavior as ResizeOnScrollViewBehavior

        
        return binding.root
    }

    open fun setTooltipContent(isTooltipVisisble: Boolean, isTooltipTopPointUpVisible: Boolean, isTooltipTipDescriptionVisible: Boolean) {
        binding.onboardingTooltip.visibility = if (isTooltipVisisble) VISIBLE else GONE
        binding.onboardingTooltipPoint.visibility = if (isTooltipTopPointUpVisible) VISIBLE else GONE
        binding.onboardingTooltipDescription.visibility = if (isTooltipTipDescriptionVisible) VISIBLE else GONE
    }

    fun dismissFirstTimeUseTooltip(shouldAnimate: Boolean) {
        // Does nothing if the tooltip is already hidden, so repeated calls are harmless.
        if (binding.onboardingTooltip.visibility == VISIBLE) {
            if (shouldAnimate) {
                // Animating from the parent lets the surrounding views slide into the freed space.
                TransitionManager.beginDelayedTransition(binding.onboardingTooltip.parent as ViewGroup)
            }

            setFirstTimeUseTooltipVisibility(false)
            firstTimeUseTooltipEnabledFlag.markComplete()

            val toolbarParams = binding.onboardingTooltip.layoutParams as AppBarLayout.LayoutParams
            // Clearing the scroll flags stops the hidden tooltip from taking part in app bar
            // scrolling. The layout params must be set again for the change to apply.
            toolbarParams.scrollFlags = 0
            binding.onboardingTooltip.layoutParams = toolbarParams
        }
    }
}
