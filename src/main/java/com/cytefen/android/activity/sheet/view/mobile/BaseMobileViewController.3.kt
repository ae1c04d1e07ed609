package com.cytefen.android.activity.sheet.view.mobile

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import com.google.android.material.appbar.AppBarLayout
import com.cytefen.android.R
import com.cytefen.android.activity.attachment.AttachmentListActivity
import com.cytefen.android.activity.base.SessionActivity
import com.cytefen.android.activity.base.ViewControllerLifecycleOwner
import com.cytefen.android.activity.discussion.CommentThreadListActivity
import com.cytefen.android.activity.proof.OpenProofActivity
import com.cytefen.android.activity.row.RowEditorController
import com.cytefen.android.activity.sheet.CommonUiController
import com.cytefen.android.activity.sheet.GridActivity
import com.cytefen.android.activity.sheet.ToolbarAdapter
import com.cytefen.android.activity.sheet.view.mobile.bottomsheet.HyperlinkMenu
import com.cytefen.android.activity.sheet.view.mobile.bottomsheet.HyperlinkMenuListener
import com.cytefen.android.activity.sheet.view.mobile.bottomsheet.ImageEditingModal
import com.cytefen.android.activity.sheet.view.mobile.bottomsheet.ModalOwner
import com.cytefen.android.activity.sheet.view.mobile.bottomsheet.text.TextNumberEditModal
import com.cytefen.android.activity.sheet.viewmodel.GridViewModel
import com.cytefen.android.activity.sheet.viewmodel.getGridRow
import com.cytefen.android.activity.sheet.viewmodel.grid.MainGridCell
import com.cytefen.android.framework.activity.Permitter
import com.cytefen.android.framework.legacymvc.ActionBarTitle
import com.cytefen.android.framework.legacymvc.PersistentViewController
import com.cytefen.android.framework.legacymvc.ViewController
import com.cytefen.android.framework.legacymvc.ViewControllerSwitcherBase
import com.cytefen.android.framework.legacymvc.ViewControllerWithExtras
import com.cytefen.android.framework.legacymvc.ViewControllerWithMenu
import com.cytefen.android.framework.legacymvc.ViewControllerWithPermissions
import com.cytefen.android.framework.legacymvc.WithActionBarController
import com.cytefen.android.framework.providers.UserSettingsProvider
import com.cytefen.android.framework.util.BitmapCache
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.model.AddCardParams
import com.cytefen.android.model.CellHyperlink
import com.cytefen.android.model.Grid
import com.cytefen.android.model.Proof
import com.cytefen.android.model.RowId
import com.cytefen.android.model.Session
import com.cytefen.android.model.ViewModelColumnIndex
import com.cytefen.android.model.ViewModelRowIndex
import com.cytefen.android.repositories.contacts.ContactsRepository
import com.cytefen.android.repositories.contactsearch.ContactsSearchRepository
import com.cytefen.android.ssomfa.SsoMfaActivity
import com.cytefen.android.util.CameraImageCapture
import com.cytefen.android.util.PendingModelCall
import com.cytefen.android.widgets.celldisplay.HyperlinkActivityLauncher
import com.cytefen.smsheet.ColumnType
import com.cytefen.smsheet.async.CallbackFactory
import java.util.EnumSet
import java.util.HashMap

abstract class BaseMobileViewController(
    context: Context,
    private val _grid: Grid,
    val _gridViewModel: GridViewModel,
    private val _hostCallback: HostCallback?,
    private val _session: Session,
    private val _bitmapCache: BitmapCache,
    private val commonUiController: CommonUiController,
    private val _addCardDialogOpener: AddCardDialogOpener,
    private val _initialSelectedCardId: Long?,
    private val _expandedToolbarAdapter: ToolbarAdapter?,
    private val _configuration: MobileViewConfiguration,
    private val userSettingsProvider: UserSettingsProvider,
    private val contactsRepository: ContactsRepository,
    private val contactsSearchRepository: ContactsSearchRepository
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

    /**
     * Both lateinit properties must be set before any listener or state machine callback runs,
     * since those read them without checks.
     */
    lateinit var owner: SessionActivity
    lateinit var hyperlinkLauncher: HyperlinkActivityLauncher

    private val refreshGridListener = object : GridViewModel.RefreshGridListener {
        override fun onShowProgress() {
            binding.refreshingProgressBar.visibility = View.VISIBLE
        }

        override fun onClearProgress() {
            binding.refreshingProgressBar.visibility = View.GONE
        }

        override fun onSuccess() {
            // Zero means no card was just added. The id is reset after scrolling so a later
            // refresh does not jump back to the same card.
            if (addedRowId != 0L) {
                // select New Row card if we just added a card
                scrollToItemAndOpenToolbar(addedRowId)
                addedRowId = 0
            }
            // The state machine finishes its refresh before the common UI is told the refresh is
            // complete.
            mobileViewStateMachine.onRefreshDone()
            commonUiController.onGridRefreshComplete()
        }

        override fun onGridNotFound() { commonUiController.showNotFoundMessage() }

        override fun onFailure(ex: Throwable?) { mobileViewStateMachine.onRefreshFailed() }

        // Only a GridActivity host can launch the SSO screen. Any other host reports a refresh
        // failure so the state machine still leaves its refreshing state.
        override fun onRoadBlockScreenNeeded() {
            val activity = owner.activity
            if (activity is GridActivity) {
                activity.launchSsoMfaScreen(SsoMfaActivity.AuthType.SSO)
            } else {
                mobileViewStateMachine.onRefreshFailed()
            }
        }

        // Same rule as the SSO case: a host that is not a GridActivity turns the MFA request into
        // a refresh failure.
        override fun onMfaOtpScreenNeeded() {
            val activity = owner.activity
            if (activity is GridActivity) {
                activity.launchSsoMfaScreen(SsoMfaActivity.AuthType.MFA)
            } else {
                mobileViewStateMachine.onRefreshFailed()
            }
        }
    }

    private var fabTranslationVarY = 250f
    private var shortAnimationDuration: Long = 100
    private var expandableToolbarHidingThreshold = 60

    private var currentState = GridViewModel.GridUpdateState.NOT_INITIALIZED

    /**
     * This is read once from resources at construction and does not update afterwards.
     */
    private val mobileViewCardVerticalMargins =
        context.resources.getDimensionPixelSize(R.dimen.mobile_view_card_decoration_margin_vertical)

    protected var addedRowId: Long = 0

    val mobileViewStateMachine = MobileViewStateMachine(gridProvider = object : GridProvider {
        override fun isCellEditable(rowViewModelIndex: ViewModelRowIndex, columnViewModelIndex: ViewModelColumnIndex): Boolean {
            // The cast throws ClassCastException if the cell at these indexes is not a
            // MainGridCell.
            return this@BaseMobileViewController.isCellEditable(
                _gridViewModel.getCurrentData().getCell(rowViewModelIndex.asInt(), columnViewModelIndex.asInt()) as MainGridCell
            )
        }

        // This reads the lateinit owner, so it throws if the state machine asks before owner has
        // been assigned.
        override fun hasCameraPermission(): Boolean {
            // Below API 30 the camera flow needs both CAMERA and WRITE_EXTERNAL_STORAGE granted,
            // and a missing one counts as no permission; from API 30 only CAMERA is checked.
            return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                listOf(
                    Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE
                ).all { ContextCompat.checkSelfPermission(owner, it) == PackageManager.PERMISSION_GRANTED }
            } else {
                ContextCompat.checkSelfPermission(
                    owner, Manifest.permission.CAMERA
                ) == PackageManager.PERMISSION_GRANTED
            }
        }
    }).apply {
        // Init and transition callbacks are wired during construction, so they can only rely on
        // properties declared above this one.
        setOnTransition { old, new -> handleStateTransition(old, new) }
        setInit { handleStateInit(it) }
    }

    private val settingsBarContainerConstraintSet = ConstraintSet()

    private var cameraImageCapture = CameraImageCapture()
    private val handler: Handler = Handler(Looper.getMainLooper())
    private val imageRequestPendingModelCall: PendingModelCall
    private val imageEditRequestPendingModelCall: PendingModelCall

    /**
     * Kotlin runs initializers in declaration order, so this block must stay below the handler
     * property; moved above it, the handler would still be null when the callback factory is
     * built.
     */
    init {
        // Both pending calls post their results through the same main-thread callback factory
        val callbackFactory = CallbackFactory.FromHandler(handler)
        // Image requests and image edit requests use separate pending calls, each with
        // CancelOnReset.
        imageRequestPendingModelCall = PendingModelCall(
            callbackFactory,
            EnumSet.of(PendingModelCall.Option.CancelOnReset)
        )
        imageEditRequestPendingModelCall = PendingModelCall(
            callbackFactory,
            EnumSet.of(PendingModelCall.Option.CancelOnReset)
        )
    }

    private val imageRequestPendingModelCallInfo: MutableMap<String, Any> = HashMap()

    private val gridUpdateStateListener = GridViewModel.GridUpdateStateListener { newState, message ->
        handleGridUpdateState(newState, message)
    }

    private val hyperlinkMenuListener = object : HyperlinkMenuListener {
        // Starts disabled, so every callback below does nothing until setEnabled(true) is called.
        private var enabled = false
        fun setEnabled(enabled: Boolean) {
            this.enabled = enabled
        }

        override fun showHyperlinkDialog(callback: HyperlinkMenu.Callback, cellEditable: Boolean) {
            if (!enabled) return

            owner.dialogTracker.showBottomSheetDialog(
                HyperlinkMenu(owner, callback, cellEditable)
            )
        }

        override fun onHyperlinkClicked(hyperlink: CellHyperlink?) {
            if (!enabled) return
            hyperlinkLauncher.onHyperlinkClicked(hyperlink)
        }

        override fun fieldEdit(rowViewModelIndex: ViewModelRowIndex, columnViewModelIndex: ViewModelColumnIndex, cellValue: Any?) {
            if (!enabled) return
            // The grid toolbar is collapsed before the edit begins.
            setGridToolbarExpanded(false)

            val cellType = columnViewModelFor(columnViewModelIndex.asInt()).cellType
            MetricsEvents.makeUIAction(Action.MOBILE_QUICK_ACTION, cellType.toString()).report()
            // A contact list edit goes through permission handling only while the contacts
            // permission can still be requested; otherwise it goes straight to editing, whether or
            // not the permission was granted.
            if (cellType == ColumnType.CellType.CONTACT_LIST &&
                owner.canRequestPermission(Permitter.PERMISSION_REQUEST_CONTACTS)
            ) {
                mobileViewStateMachine.handleContactPermissions(rowViewModelIndex, columnViewModelIndex)
            } else {
                mobileViewStateMachine.editField(rowViewModelIndex, columnViewModelIndex)
            }
        }

        override fun fieldClear(rowViewModelIndex: ViewModelRowIndex, columnViewModelIndex: ViewModelColumnIndex) {
            if (!enabled) return

            mobileViewStateMachine.clearField(rowViewModelIndex, columnViewModelIndex)
        }
    }

    private val rowCardListener: RowCardAdapter.Listener = object : RowCardAdapter.Listener {
        override fun showAttachments(rowId: RowId) {
            // This throws if the row is no longer in the current data, for example after a refresh
            // removed it. The same applies to a null locator.
            val gridRow = _gridViewModel.getCurrentData().getGridRow(rowId)!!
            AttachmentListActivity.startForResult(owner, gridRow.getLocator(_gridViewModel)!!, 502)
        }

        override fun showConversations(rowId: RowId) {
            val gridRow = _gridViewModel.getCurrentData().getGridRow(rowId)!!
            CommentThreadListActivity.startForResultForRow(
                owner,
                gridRow.getLocator(_gridViewModel)!!,
                501
            )
        }

        override fun openProof(rowId: RowId) {
            // A missing row is ignored here, unlike attachments and conversations, but a row
            // without a proof still throws on the next line.
            val gridRow = _gridViewModel.getCurrentData().getGridRow(rowId) ?: return
            val proof: Proof = gridRow.proof!!
            owner.startActivity(
                OpenProofActivity.getStartIntent(owner, proof.info)
            )
        }

        // Opening the overflow menu scrolls to the card and opens its toolbar, the same path used
        // after a card is added.
        override fun openOverflowMenu(rowId: RowId) { scrollToItemAndOpenToolbar(rowId.asLong()) }

        override fun hideCardToolbar() { closeCardToolbar() }

        override fun performAction(rowId: RowId, actionId: String, position: Int) {
            this@BaseMobileViewController.performAction(rowId, actionId, position)
        }

        override fun onCardClick(rowId: Long) {
            // The first-time-use tooltip is dismissed before the card click is handled.
            dismissFirstTimeUseTooltip(true)
            this@BaseMobileViewController.onCardClick(rowId)
        }

        override fun onCardCompactExpandToggle(isChecked: Boolean) {
            logCardCompactOrExpandToggle(isChecked)
        }

        override fun logAttachmentsClick() {
            this@BaseMobileViewController.logAttachmentsClick()
        }

        override fun logConversationsClick() {
            this@BaseMobileViewController.logConversationsClick()
        }

        override fun logProofsClick() {
            this@BaseMobileViewController.logProofsClick()
        }
    }

    private val modalOpener = object : ImageEditingModal.ModalOpener {
        override fun openModal(cellType: ColumnType.CellType?, viewModelColumnIndex: ViewModelColumnIndex) {
            // Free-list columns open their own editor keyed by column index; every other type,
            // including null, opens a modal chosen by cell type alone.
            if (cellType == ColumnType.CellType.FREE_LIST) {
                openFreelist(viewModelColumnIndex)
            } else {
                this@BaseMobileViewController.openModal(cellType)
            }
        }
    }

    private val onOffsetChangedListener = AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
        handleOffsetChanged(appBarLayout, verticalOffset)
    }

    private val modalOwner = object : ModalOwner {
        override fun abandonEdits() { mobileViewStateMachine.cancelEdits() }

        override fun commitEdits() { mobileViewStateMachine.commitEdits() }
    }

    interface AddCardDialogOpener {
        fun openAddCardDialog(addCardParams: AddCardParams, titleId: Int)
    }

    interface HostCallback {
        fun onSendRow(rowIndex: Int)

        fun onSendRowLink(rowIndex: Int)

        fun onEditRow(rowId: Long)

        fun onUpdateRequest(rowIndex: Int)

        fun showDetailView(rowId: Long)
    }
}
