/*
 * Drives a read-only list view of cards whose rows carry action buttons, with cell editing, cell
 * clicks, the menu and the create-row button all turned off. A button tap goes through
 * performAction to the state machine, and the ActionState.doAction override then runs the sheet
 * view model's performAction in the activity's lifecycle scope. The shared counter and row set
 * track calls in flight: a row with a call in flight ignores repeat taps, and only the last call
 * to finish signals success. A failure marks the row in the adapter and passes the error to the
 * state machine. The error state shows a banner and pins the app bar; hideErrorBanner reverses
 * this. Data changes rebuild the view model and then refresh either specific card positions or the
 * whole adapter.
 */
package com.cytefen.android.activity.sheet.view.listaction

import android.content.Context
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.color.MaterialColors
import com.cytefen.android.R
import com.cytefen.android.activity.sheet.CommonUiController
import com.cytefen.android.activity.sheet.GridActivity
import com.cytefen.android.activity.sheet.view.mobile.ActionFailureState
import com.cytefen.android.activity.sheet.view.mobile.ActionState
import com.cytefen.android.activity.sheet.view.mobile.BaseMobileViewController
import com.cytefen.android.activity.sheet.view.mobile.ListActionViewModel
import com.cytefen.android.activity.sheet.view.mobile.RowCardAdapter
import com.cytefen.android.activity.sheet.view.mobile.RowOperationCallbackImpl
import com.cytefen.android.activity.sheet.viewmodel.GridViewModel
import com.cytefen.android.activity.sheet.viewmodel.ListActionObjectSheetViewModel
import com.cytefen.android.activity.sheet.viewmodel.grid.MainGridCell
import com.cytefen.android.apiclientprovider.dto.WorkAppData
import com.cytefen.android.framework.providers.UserSettingsProvider
import com.cytefen.android.framework.sheetengine.events.GridEventSheetChanges
import com.cytefen.android.framework.util.BitmapCache
import com.cytefen.android.framework.util.ErrorUtil
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.metrics.TapMobileActionViewAttachmentIcon
import com.cytefen.android.metrics.TapMobileActionViewButton
import com.cytefen.android.metrics.TapMobileActionViewCard
import com.cytefen.android.metrics.WorkAppMetricReporter
import com.cytefen.android.model.Grid
import com.cytefen.android.model.RowId
import com.cytefen.android.model.Session
import com.cytefen.android.repositories.contacts.ContactsRepository
import com.cytefen.android.repositories.contactsearch.ContactsSearchRepository
import com.cytefen.android.util.PersistentFlagBase
import com.cytefen.android.util.ScreenUtil
import com.cytefen.android.ux.dialog.FloatingMessage
import java.util.Collections
import java.util.HashSet
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * The GridViewModel passed in is cast to ListActionObjectSheetViewModel in performAction and
 * doAction, so any other subtype makes those calls throw ClassCastException.
 */
class ListActionViewController(
    context: Context,
    _grid: Grid,
    _gridViewModel: GridViewModel,
    _session: Session,
    _bitmapCache: BitmapCache,
    private val _hostCallback: BaseMobileViewController.HostCallback,
    _commonUiController: CommonUiController,
    _addCardDialogOpener: BaseMobileViewController.AddCardDialogOpener,
    _initialSelectedCardId: Long?,
    _configuration: BaseMobileViewController.MobileViewConfiguration,
    val _workAppMetricReporter: WorkAppMetricReporter,
    val _manifest: WorkAppData.Manifest,
    private val _isPreview: Boolean,
    userSettingsProvider: UserSettingsProvider,
    contactsRepository: ContactsRepository,
    contactsSearchRepository: ContactsSearchRepository
) : BaseMobileViewController(context, _grid, _gridViewModel, _hostCallback, _session, _bitmapCache,
    _commonUiController, _addCardDialogOpener, _initialSelectedCardId,
    null, _configuration, userSettingsProvider, contactsRepository, contactsSearchRepository
), GridActivity.GridViewModelController {

    // Keep track of the number of pending actions that are executing at the same time. When the
    // last pending action completes the state machine is notified of the success.
    private val pendingActionCalls = AtomicInteger(0)

    // Keep track of the rows that have active action requests to prevent multiple outstanding
    // requests for the same row.
    private val pendingActionRows: MutableSet<RowId> =
        Collections.synchronizedSet(HashSet<RowId>())

    /**
     * No menu, no create-row button and no row-operation callback are offered in this view.
     */
    override fun isMenuDisplayed(): Boolean = false

    override val showCreateRowFab: Boolean
        get() {
            return false
        }

    override val rowOperationCallbackImpl: RowOperationCallbackImpl?
        get() {
            return null
        }


    override fun onDestroy(isResumable: Boolean) {
        super.onDestroy(isResumable)
        // Swaps in a no-op transition handler after base teardown, so transitions after destroy
        // run no handler.
        mobileViewStateMachine.onTransition = { _, _ -> }
    }

    override fun createView(parent: ViewGroup): View {
        // The base view must exist before setUpFloatingMessageLayout, which reads the binding's
        // floating message.
        val view = super.createView(parent)
        // Set up the floating message layout after the superclass view includes this host (activity) view
        setUpFloatingMessageLayout()
        return view
    }

    override val firstTimeToolTipFlag: PersistentFlagBase get() {
        return ListActionViewFirstTimeUseTooltipFlag(owner)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        owner.menuInflater.inflate(R.menu.workapps_lav, menu)
        return true
    }

    /**
     * Cells are never editable or clickable here; a tap on a card opens the detail view through
     * onCardClick instead.
     */
    override fun isCellEditable(cell: MainGridCell): Boolean {
        return false
    }

    override val narrowVerticalMode: Boolean
        get() = true

    override fun createMobileViewModel(): ListActionViewModel {
        return ListActionViewModel(_gridViewModel, _isPreview)
    }

    override fun onCardClick(rowId: Long) {
        MetricsEvents.makeUIAction(Action.LIST_ACTION_DETAIL_VIEW).report()
        _workAppMetricReporter.log(TapMobileActionViewCard(_manifest.appId, _manifest.version))
        _hostCallback.showDetailView(rowId)
    }

    override fun areCellsClickable(): Boolean {
        return false
    }

    override fun createRowCardAdapter(
        isCollapsedByDefault: Boolean,
        isMenuDisplayed: Boolean,
        isRowCollapsed: MutableMap<Long, Boolean>
    ): RowCardAdapter {
        return ListActionViewAdapter(
            baseMobileViewModel, cellStyle, displayData,
            this@ListActionViewController, hyperlinkMenuListener, rowCardListener,
            narrowVerticalMode, isRowCollapsed, isCollapsedByDefault, isMenuDisplayed,
            areCellsClickable()
        )
    }

    override fun performAction(rowId: Long, actionId: String, position: Int) {
        MetricsEvents.makeUIAction(Action.LIST_ACTION_BUTTON).report()
        (_gridViewModel as ListActionObjectSheetViewModel).cancelPendingRefresh()
        mobileViewStateMachine.performAction(rowId, actionId, position)
    }

    override fun ActionState.doAction() {
        // See if the row is already being submitted. If it is, ignore this change.
        if (pendingActionRows.contains(RowId(rowId))) {
            return
        }
        // The counter and the row set are both updated before the coroutine launches, so a second
        // tap on the same row is dropped at once. For example, taps on two rows raise the counter
        // to 1 and then 2; the first call to finish drops it to 1 and signals nothing, and the
        // second drops it to 0.
        pendingActionCalls.incrementAndGet()
        pendingActionRows.add(RowId(rowId))
        showSubmittingToast()
        hideErrorBanner()
        // Assumes the adapter is the ListActionViewAdapter built by createRowCardAdapter.
        val adapter = binding.mobileCardRecyclerView.adapter as ListActionViewAdapter
        adapter.markPending(rowId, position)

        owner.lifecycleScope.launch {
            try {
                val model: ListActionObjectSheetViewModel = _gridViewModel as ListActionObjectSheetViewModel
                model.performAction(rowId, actionId)
                // Success and the submitted toast fire only when this call brings the counter to
                // zero; until then the persistent submitting message stays up.
                if (pendingActionCalls.decrementAndGet() == 0) {
                    mobileViewStateMachine.onActionSuccess()
                    showSubmittedToast()
                }
                // The row becomes tappable again only after the success check above.
                pendingActionRows.remove(RowId(rowId))
            }
            catch (e: CancellationException) {
                // Cancellation is rethrown rather than treated as an action failure, so the
                // failure steps below are skipped for it; the finally block still logs the metric.
                throw e
            }
            catch (e: Exception) {
                // See if we tried to perform the action while offline. If so, use that error
                // message.
                if (ErrorUtil.isOfflineException(e)) {
                    owner.errorAlert(
                        ErrorUtil.getErrorMessage(owner, e),
                        { }
                    )
                }
                adapter.markFailed(rowId)
                mobileViewStateMachine.onActionFailed(rowId, e)
                // Dismisses the persistent submitting message that was shown before launch.
                binding.floatingMessage.dismissActiveMessage()
                // Unlike the success path, reaching zero here signals nothing and shows no
                // submitted toast.
                pendingActionCalls.decrementAndGet()
                pendingActionRows.remove(RowId(rowId))
            } finally {
                // Logged once for each launched call, whether it succeeds, fails or is cancelled.
                _workAppMetricReporter.log(TapMobileActionViewButton(_manifest.appId, _manifest.version))
            }
        }
    }

    override fun ActionFailureState.doEnterActionErrorState() {
        // Get a handle to the error banner and set a listener for the close button.
        binding.lavErrorClose.setOnClickListener(View.OnClickListener { hideErrorBanner() })
        // If the action banner is hidden (e.g. the list items are scrolled) reset the
        binding.appBar.setExpanded(true)
        // scroll and show error message
        val lavErrorBanner = binding.lavErrorBanner
        lavErrorBanner.visibility = View.VISIBLE
        // Stops the app bar from scrolling away while the banner is shown; hideErrorBanner turns
        // scrolling back on.
        getAppBarBehavior().setShouldScroll(false)
        // Highlight the row that was not successfully processed.
        rowCardAdapter.setErrorSelection(RowId(rowId))
    }

    /**
     * Undoes doEnterActionErrorState step by step: hides the banner, restores scrolling and clears
     * the row highlight. It then refreshes the state machine. It also runs at the start of every
     * new action.
     */
    private fun hideErrorBanner() {
        val lavErrorBanner: View = binding.lavErrorBanner
        lavErrorBanner.visibility = View.GONE
        getAppBarBehavior().setShouldScroll(true)
        rowCardAdapter.clearSelection()
        mobileViewStateMachine.refresh()
    }

    override fun displayEmptyScreen() {
        binding.emptyTitle.text = owner.getString(R.string.workapps_empty_title)
        // Joins the subtitle and the smiley string with no separator between them.
        binding.emptyBody.text = String.format(
            "%s%s",
            owner.getString(R.string.workapps_empty_subtitle),
            owner.getString(R.string.cool_smiley_post_string)
        )
        binding.emptyIcon.setImageResource(R.drawable.ic_workapps_empty_state)
        binding.appBar.setExpanded(true)
    }

    override fun updateFloatingMessage(floatingMessage: FloatingMessage, numItems: Int, isEditable: Boolean, isCommentable: Boolean) {
        // For list action view, we override the updateFloatingMessage method here and prohibit the floating message from showing
        // up when the message content is empty (i.e., numItems == 0)
        if (numItems != 0) {
            super.updateFloatingMessage(floatingMessage, numItems, isEditable, isCommentable)
        }
    }

    override fun setTooltipContent(visible: Boolean) {
        // The app bar loses its elevation while the tooltip is visible and gets 8 otherwise. The
        // call then passes to the three-argument overload with both flags false.
        binding.appBar.elevation = (if (visible) 0f else 8f)
        binding.appBar.setBackgroundColor(
            MaterialColors.getColor(
                binding.appBar,
                R.attr.backgroundColor
            )
        )
        binding.onboardingTooltipHeadline.text = owner.getString(R.string.lav_tooltip_text_message)
        setTooltipContent(visible, false, false)
    }

    override fun updateTooltipDimensions() {
        val onboardingTooltip: View = binding.onboardingTooltip
        val tooltipWidth: Int
        // In landscape the tooltip is held to the card column's maximum width; in portrait it
        // spans the full width.
        if (ScreenUtil.isPortrait(owner)) {
            // Portrait orientation (take the full width)
            tooltipWidth = ViewGroup.LayoutParams.MATCH_PARENT
        } else {
            // Landscape orientation
            tooltipWidth =
                owner.getResources().getDimensionPixelSize(R.dimen.mobile_view_card_max_width)
        }

        val layoutParams = onboardingTooltip.layoutParams
        // Assumes the tooltip's parent is an AppBarLayout; any other layout params would throw
        // here.
        val params = layoutParams as AppBarLayout.LayoutParams
        params.width = tooltipWidth
        onboardingTooltip.layoutParams = params
        // Redraw the shape.
        onboardingTooltip.invalidate()
    }

    /**
     * The purpose of this method is to set up the floating message layout with the correct padding
     * and max width based on the parent (i.e., activity layout).
     */
    private fun setUpFloatingMessageLayout() {
        val floatingMessage: FloatingMessage = binding.floatingMessage
        val layoutParams = floatingMessage.layoutParams as ConstraintLayout.LayoutParams
        // Buffer for the padding (i.e., start/end) of the floating message
        layoutParams.matchConstraintMaxWidth =
            owner.getResources()
                .getDimensionPixelSize(R.dimen.mobile_view_card_max_width) + owner.getResources()
                .getDimensionPixelSize(R.dimen.padding_small)
        // A width of 0 in a ConstraintLayout means match constraints, which is what makes
        // matchConstraintMaxWidth take effect.
        layoutParams.width = 0
        floatingMessage.layoutParams = layoutParams
        binding.floatingMessage.updateSize(
            R.dimen.padding_small,
            R.dimen.padding_none,
            R.dimen.padding_small,
            R.dimen.padding_small
        )
    }

    private fun showSubmittedToast() {
        // Shown with a timeout after the last pending action succeeds; it replaces the persistent
        // submitting message.
        binding.floatingMessage.showActiveMessageWithTimeout(
            R.string.lav_action_submitted,
            0,
            R.drawable.floating_message_large_background,
            MaterialColors.getColor(binding.floatingMessage, R.attr.colorOnConfirmation),
            R.dimen.floating_message_padding_left,
            R.dimen.floating_message_padding_top_large,
            R.dimen.floating_message_padding_right,
            R.dimen.floating_message_padding_bottom_large,
            true
        )
    }

    private fun showSubmittingToast() {
        // Stays up until another message replaces it or the failure path dismisses it.
        binding.floatingMessage.showActiveMessagePersistent(
            R.string.lav_action_submitting,
            0,
            R.drawable.floating_message_large_background,
            MaterialColors.getColor(binding.floatingMessage, R.attr.colorOnConfirmation),
            R.dimen.floating_message_padding_left,
            R.dimen.floating_message_padding_top_large,
            R.dimen.floating_message_padding_right,
            R.dimen.floating_message_padding_bottom_large,
            true
        )
    }

    override fun closedWithLavAction(actionId: String, rowId: Long?) {
        // Stays -1 when rowId is null or no row matches. A null rowId returns through the elvis
        // before performAction runs, so -1 is passed only for a non-null id that isn't in the
        // rows.
        var rowPosition = -1
        for ((index, row) in baseMobileViewModel.rows.withIndex()) {
            if (row.id == rowId) {
                rowPosition = index
                break
            }
        }
        performAction(rowId ?: return, actionId, rowPosition)
    }

    override fun logProofsClick() { /* not tracked */ }

    override fun logAttachmentsClick() {
        MetricsEvents.makeUIAction(Action.LIST_ACTION_ATTACHMENT_LIST).report()
        _workAppMetricReporter.log(TapMobileActionViewAttachmentIcon(_manifest.appId, _manifest.version))
    }

    override fun logConversationsClick() { /* not tracked */ }

    override fun onDataChanged(
        fullyRebuilt: Boolean,
        buildTimeMillis: Long,
        gridEventSheetChanges: GridEventSheetChanges?
    ) {
        // Explicitly picks the GridViewModelController implementation of onDataChanged rather than
        // the base controller's.
        super<GridActivity.GridViewModelController>.onDataChanged(fullyRebuilt, buildTimeMillis, gridEventSheetChanges)

        // need to re-fetch row data in all cases
        baseMobileViewModel.rebuildData(gridEventSheetChanges)
        binding.expandableToolbar.notifyItemsChanged()
        val rows = baseMobileViewModel.rows

        val rowPositionsToNotify: Set<Int> = baseMobileViewModel.getRowPositionsToNotify(gridEventSheetChanges, rows)

        // An empty set rebinds every card; otherwise only the listed positions are refreshed.
        if (rowPositionsToNotify.isEmpty()) {
            rowCardAdapter.notifyDataSetChanged()
        } else {
            for (rowToNotify in rowPositionsToNotify) {
                rowCardAdapter.notifyItemChanged(rowToNotify.toInt())
            }
        }
    }

    override fun logCompactExpandButtonToggle(isChecked: Boolean) {
        // Reports the toggle state as "on" or "off" on the compact-view action.
        MetricsEvents.makeUIAction(Action.LIST_ACTION_COMPACT_VIEW, (if (isChecked) "on" else "off")).report()
    }

    override fun logCardCompactOrExpandToggle(isChecked: Boolean) {
        MetricsEvents.makeUIAction(Action.LIST_ACTION_COMPACT_VIEW_TOGGLED, (if (isChecked) "on" else "off")).report()
    }

    /**
     * Row changes need no extra handling here, since onDataChanged already refreshes the cards.
     */
    override fun onRowsChanged() {}
}
