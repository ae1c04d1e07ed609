package com.cytefen.android.activity.sheet.view.mobile

import androidx.constraintlayout.widget.ConstraintSet
import com.cytefen.android.R
import com.cytefen.android.activity.base.ViewControllerLifecycleOwner
import com.cytefen.android.activity.row.RowEditorController
import com.cytefen.android.activity.sheet.ActionItem
import com.cytefen.android.activity.sheet.ExpandableToolbarContentsManipulator
import com.cytefen.android.activity.sheet.GridActivity
import com.cytefen.android.activity.sheet.SheetDataAllowedActions
import com.cytefen.android.activity.sheet.ToolbarAdapter
import com.cytefen.android.activity.sheet.view.mobile.bottomsheet.text.TextNumberEditModal
import com.cytefen.android.activity.sheet.viewmodel.GridViewModel
import com.cytefen.android.activity.sheet.viewmodel.grid.MainGridCell
import com.cytefen.android.framework.legacymvc.ActionBarState
import com.cytefen.android.framework.legacymvc.ActionBarTitle
import com.cytefen.android.framework.legacymvc.PersistentViewController
import com.cytefen.android.framework.legacymvc.ViewController
import com.cytefen.android.framework.legacymvc.ViewControllerSwitcherBase
import com.cytefen.android.framework.legacymvc.ViewControllerWithExtras
import com.cytefen.android.framework.legacymvc.ViewControllerWithMenu
import com.cytefen.android.framework.legacymvc.ViewControllerWithPermissions
import com.cytefen.android.framework.legacymvc.WithActionBarController
import com.cytefen.android.metrics.firebase.SaveTrigger
import com.cytefen.android.model.AddCardParams
import com.cytefen.android.util.GridErrorUtil
import com.cytefen.android.util.PersistentFlag
import com.cytefen.android.util.PersistentFlagBase
import com.cytefen.android.ux.dialog.FloatingMessage

abstract class BaseMobileViewController:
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

    private var saveErrorMessage: String? = null

    private lateinit var firstTimeUseTooltipEnabledFlag: PersistentFlag

    /**
     * All flags are false, so every optional feature is shown.
     */
    private val _configuration = MobileViewConfiguration(
        hideFieldsToDisplay = false,
        hideFirstTimeUseTooltip = false,
        hideConversationTooltip = false,
        hideViewLine = false
    )

    private val mobileViewStateMachine = MobileViewStateMachine()

    private val settingsBarContainerConstraintSet = ConstraintSet()

    private var addedRowId = 0L

    /**
     * Model class with flags that control which features are available in the mobile view,
     * allowing host to configure the view.
     */
    data class MobileViewConfiguration(
        val hideFieldsToDisplay: Boolean,
        val hideFirstTimeUseTooltip: Boolean,
        val hideConversationTooltip: Boolean,
        val hideViewLine: Boolean,
    )

    abstract fun createMobileViewModel(): BaseMobileViewModel

    interface HostCallback {
        fun onEditRow(rowId: Long)

        fun showDetailView(rowId: Long)

        fun onSendRow(rowIndex: Int)

        fun onSendRowLink(rowIndex: Int)

        fun onUpdateRequest(rowIndex: Int)
    }

    abstract val narrowVerticalMode: Boolean

    abstract fun isCellEditable(cell: MainGridCell): Boolean

    override fun onActionBarUpdate() : ActionBarState? = null
    /**
     * RefreshNeeded keeps the added row id (when given) and refreshes through the state machine.
     * ReloadNeeded reloads the view model and ignores addedRowId. Any other status scrolls
     * straight to the added row, if there is one.
     */
    override fun closedWithStatus(gridStatus: RowEditorController.GridStatus.Value, addedRowId: Long?) {
        if (gridStatus == RowEditorController.GridStatus.Value.RefreshNeeded) {
            // A null id leaves the previously stored value in place, which starts at 0.
            if (addedRowId != null) this.addedRowId = addedRowId
            mobileViewStateMachine.refresh()
        } else if (gridStatus == RowEditorController.GridStatus.Value.ReloadNeeded) {
            reloadViewModel()
        } else if (addedRowId != null) {
            scrollToItemAndOpenToolbar(addedRowId)
        }
    }

    /**
     * Captures the settings bar's current constraints so resetConstraintsSettingsBar can restore
     * them later; call this before any reset.
     */
    fun storeConstraintsSettingsBar() {
        settingsBarContainerConstraintSet.clone(binding.mobileviewSettingsContainer)
    }

    /**
     * Restores only what storeConstraintsSettingsBar captured last, then asks for a new layout
     * pass so the restored constraints take effect.
     */
    fun resetConstraintsSettingsBar() {
        settingsBarContainerConstraintSet.applyTo(binding.mobileviewSettingsContainer)
        binding.mobileviewSettingsContainer.requestLayout()
    }

    /**
     * Returns true if the first-time use tooltip is allowed to show (by config) and its flag is still enabled.
     */
    suspend fun canShowFirstTimeTooltip(): Boolean =
        !_configuration.hideFirstTimeUseTooltip && firstTimeUseTooltipEnabledFlag.get()

    fun setFirstTimeUseTooltipVisibility(visible: Boolean) {
        setTooltipContent(visible)
    }

    abstract val showCreateRowFab: Boolean

    abstract val rowOperationCallbackImpl: RowOperationCallbackImpl

    abstract val firstTimeToolTipFlag: PersistentFlagBase

    abstract fun updateTooltipDimensions()

    /**
     * setTooltipContent is implemented in the subclasses.
     */
    abstract fun setTooltipContent(visible: Boolean)

    abstract fun areCellsClickable(): Boolean

    open fun ActionState.doAction() { /*  No-op  */ }

    open fun ActionFailureState.doEnterActionErrorState() { /*  No-op  */ }

    open fun performAction(rowId: Long, actionId: String,  position: Int) {
    /* No-op */
    }

    open fun closedWithLavAction(actionId: String, rowId: Long) { /* No-op */
    }

    abstract fun isMenuDisplayed(): Boolean

    abstract fun onCardClick(rowId: Long)

    /**
     * Routes the results of a cell-edit commit into the view. Each path updates the adapter before
     * telling the state machine how the save ended.
     */
    protected inner class CommitEditsListener(
        private val floatingMessage: FloatingMessage,
        private val gridViewModel: GridViewModel,
        private val recyclerViewAdapter: RowCardAdapter,
        private val mobileViewStateMachine: MobileViewStateMachine,
        private val error: String
    ) : GridViewModel.CommitEditsListener {
        override fun onSuccess(needsRefresh: Boolean) {
            floatingMessage.showActiveMessageWithTimeout(R.string.gsm_saved, 0, R.color.lodestar_primary)
            // Edit mode is exited before the adapter refresh, so the cards are redrawn out of edit
            // mode.
            gridViewModel.abandonEditsAndExitEditMode()
            recyclerViewAdapter.notifyDataSetChanged()
            mobileViewStateMachine.onSaveSuccess(needsRefresh)
        }

        // Unlike onSuccess, no message is shown here.
        override fun onFailure(ex: Throwable?) {
            gridViewModel.abandonEditsAndExitEditMode()
            recyclerViewAdapter.notifyDataSetChanged()
            mobileViewStateMachine.onSaveFailed()
        }

        override fun onHandleError(e: Throwable) {
            // The message is stored before the state machine changes state.
            saveErrorMessage = GridErrorUtil.getGridEditErrorMessage(binding.mobileCardRecyclerView.context, e)
            mobileViewStateMachine.onSaveFailedUnexpectedError()
        }

        override fun onHandleParsingError(parsingException: Throwable) {
            saveErrorMessage = GridErrorUtil.getGridEditErrorMessage(binding.mobileCardRecyclerView.context, parsingException)
            mobileViewStateMachine.onSaveParsingFailedError()
        }

        // Unlike the other failure paths, pending edits are not abandoned here. Only the adapter
        // is refreshed.
        override fun onRowNotFound() {
            floatingMessage.showActiveMessageWithTimeout(error, 0)
            recyclerViewAdapter.notifyDataSetChanged()
            mobileViewStateMachine.onSaveFailedRowNotFound()
        }

        override fun shouldUseDefaultErrorHandling(): Boolean = false

        // Reports every save through this listener as a cell edit.
        override fun getSaveTrigger(): SaveTrigger = SaveTrigger.CELL_EDIT
    }

    abstract fun logCardCompactOrExpandToggle(isChecked: Boolean)

    abstract fun logCompactExpandButtonToggle(isChecked: Boolean)

    abstract fun onRowsChanged()

    /**
     * This logs tracking events for attachments, conversations, and proofs icons that need to be tapped
     */
    abstract fun logAttachmentsClick()
    abstract fun logConversationsClick()
    abstract fun logProofsClick()

    interface AddCardDialogOpener {
        fun openAddCardDialog(addCardParams: AddCardParams, titleId: Int)
    }

    companion object {
        fun prepareMobileToolbar(
            toolbar: ExpandableToolbarContentsManipulator, toolbarAdapter: ToolbarAdapter,
            rowFlags: Int, currentDataIsReadOnly: Boolean, currentDataIsAttachmentsEnabled: Boolean,
            selectedRowIsCommentable: Boolean, selectedRowHasProofs: Boolean
        ) {
            val allowedActions =
                SheetDataAllowedActions(
                    currentDataIsReadOnly, currentDataIsAttachmentsEnabled, selectedRowIsCommentable, selectedRowHasProofs,
                    rowFlags
                )
            toolbar.setRowEditable { allowedActions.canEditItem }
            // Selection is never locked in the mobile toolbar.
            toolbar.setSelectionLocked {
                false
            }

            toolbar.enableToolbarItem(ActionItem.MOBILE_VIEW_TOOLBAR_ADD_COMMENT, allowedActions.canComment)
            // Attachments need both comment rights and attachments enabled on the sheet.
            toolbar.enableToolbarItem(ActionItem.MOBILE_VIEW_TOOLBAR_ADD_ATTACHMENT, allowedActions.canComment && allowedActions.dataIsAttachmentsEnabled)
            toolbar.enableToolbarItem(ActionItem.MOBILE_VIEW_TOOLBAR_UPDATE_REQUEST, allowedActions.canRequestUpdate)
            toolbar.enableToolbarItem(ActionItem.MOBILE_VIEW_TOOLBAR_INSERT_ABOVE, allowedActions.canInsertItem)
            toolbar.enableToolbarItem(ActionItem.MOBILE_VIEW_TOOLBAR_INSERT_BELOW, allowedActions.canInsertItem)
            toolbar.enableToolbarItem(ActionItem.MOBILE_VIEW_TOOLBAR_SEND_ROW, allowedActions.canSendItem)
            toolbar.enableToolbarItem(ActionItem.MOBILE_VIEW_TOOLBAR_SEND_ROW_LINK, allowedActions.canSendItem)
            toolbar.enableToolbarItem(ActionItem.MOBILE_VIEW_TOOLBAR_DELETE, allowedActions.canDeleteItem)

            // The proof item and its separator are only removed. Nothing here adds them back when
            // a later row has proofs.
            if (!selectedRowHasProofs) {
                toolbarAdapter.removeItem(ActionItem.MOBILE_VIEW_TOOLBAR_OPEN_PROOF)
                toolbarAdapter.removeProofSeparator()
            }
        }

        @JvmStatic
        protected fun updateFloatingMessage(
            floatingMessage: FloatingMessage,
            numItems: Int,
            isEditable: Boolean,
            isCommentable: Boolean
        ) {
            // Editable sheets show the empty-sheet message only when there are no items, and
            // otherwise clear it. Read-only and comment-only sheets keep their label whatever the
            // item count. The 0 passes no action.
            if (numItems == 0) {
                if (isEditable) {
                    floatingMessage.setDefaultMessage(R.string.gsm_empty_sheet, 0 /* no action */)
                } else if (isCommentable) {
                    floatingMessage.setDefaultMessage(R.string.card_view_comment_only, 0 /* no action */)
                } else {
                    floatingMessage.setDefaultMessage(R.string.card_view_view_only, 0 /* no action */)
                }
            } else {
                if (isEditable) {
                    floatingMessage.clearDefaultMessage()
                } else if (isCommentable) {
                    floatingMessage.setDefaultMessage(R.string.card_view_comment_only, 0 /* no action */)
                } else {
                    floatingMessage.setDefaultMessage(R.string.card_view_view_only, 0 /* no action */)
                }
            }
        }
    }
}
