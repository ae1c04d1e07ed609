/*
 * Drives the card-based mobile view of a grid: an abstract controller that inflates the layout in
 * createView, shows rows as cards in a recycler view, and adds an expandable card toolbar, a
 * filter bar, an error bar and an add-card button. Cell edits, saves, refreshes, row actions,
 * camera and permission steps run through a MobileViewStateMachine. Every transition lands in
 * handleStateTransition, which turns controls on only in view mode, and each new state lands in
 * handleMobileViewState, which calls one do… method that does the work and reports back to the
 * machine. Screens launched for results return through onActivityResult under request codes 501 to
 * 505. onCreate must run before createView because it sets the owner, view model, style and
 * callbacks, and listeners added in onCreate, createView and onStart are removed in onDestroy.
 */
package com.cytefen.android.activity.sheet.view.mobile

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.transition.TransitionManager
import android.util.TypedValue
import android.view.Gravity
import android.view.HapticFeedbackConstants
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cytefen.android.AppController
import com.cytefen.android.R
import com.cytefen.android.activity.attachment.AttachmentListActivity
import com.cytefen.android.activity.attachment.createPickFileIntent
import com.cytefen.android.activity.base.SessionActivity
import com.cytefen.android.activity.base.ViewControllerLifecycleOwner
import com.cytefen.android.activity.discussion.CommentThreadListActivity
import com.cytefen.android.activity.photo.PhotoEditorActivity
import com.cytefen.android.activity.proof.OpenProofActivity
import com.cytefen.android.activity.row.RowEditorController
import com.cytefen.android.activity.sheet.ActionItem
import com.cytefen.android.activity.sheet.CommonUiController
import com.cytefen.android.activity.sheet.ControllerResultReceiver
import com.cytefen.android.activity.sheet.CustomBottomSheetBehavior
import com.cytefen.android.activity.sheet.ExpandableToolbar
import com.cytefen.android.activity.sheet.ExpandableToolbarContentsManipulator
import com.cytefen.android.activity.sheet.GridActivity
import com.cytefen.android.activity.sheet.GridToolbarBehavior
import com.cytefen.android.activity.sheet.OnMessageChangeListener.GridMessage
import com.cytefen.android.activity.sheet.ResizeOnScrollViewBehavior
import com.cytefen.android.activity.sheet.SheetDataAllowedActions
import com.cytefen.android.activity.sheet.ToolbarAdapter
import com.cytefen.android.activity.sheet.view.GridBottomSheet
import com.cytefen.android.activity.sheet.view.getRowFlags
import com.cytefen.android.activity.sheet.view.mobile.bottomsheet.BooleanEditingModal
import com.cytefen.android.activity.sheet.view.mobile.bottomsheet.ContactListParameters
import com.cytefen.android.activity.sheet.view.mobile.bottomsheet.DateEditingModal
import com.cytefen.android.activity.sheet.view.mobile.bottomsheet.HyperlinkMenu
import com.cytefen.android.activity.sheet.view.mobile.bottomsheet.HyperlinkMenuListener
import com.cytefen.android.activity.sheet.view.mobile.bottomsheet.ImageEditingModal
import com.cytefen.android.activity.sheet.view.mobile.bottomsheet.MobileViewModal
import com.cytefen.android.activity.sheet.view.mobile.bottomsheet.ModalOwner
import com.cytefen.android.activity.sheet.view.mobile.bottomsheet.SymbolEditingModal
import com.cytefen.android.activity.sheet.view.mobile.bottomsheet.modal.ContactsEditingModal
import com.cytefen.android.activity.sheet.view.mobile.bottomsheet.modal.FreeListEditingModal
import com.cytefen.android.activity.sheet.view.mobile.bottomsheet.text.TextNumberEditModal
import com.cytefen.android.activity.sheet.viewmodel.ColumnViewModel
import com.cytefen.android.activity.sheet.viewmodel.EditContext
import com.cytefen.android.activity.sheet.viewmodel.GridRow
import com.cytefen.android.activity.sheet.viewmodel.GridViewModel
import com.cytefen.android.activity.sheet.viewmodel.GridViewModel.GridUpdateState
import com.cytefen.android.activity.sheet.viewmodel.ReportViewModel
import com.cytefen.android.activity.sheet.viewmodel.SheetViewModel
import com.cytefen.android.activity.sheet.viewmodel.getGridRow
import com.cytefen.android.activity.sheet.viewmodel.getRow
import com.cytefen.android.activity.sheet.viewmodel.getRowIndex
import com.cytefen.android.activity.sheet.viewmodel.grid.MainGridCell
import com.cytefen.android.barcode.getStringValue
import com.cytefen.android.cellview.DisplayData
import com.cytefen.android.databinding.GridErrorBottomSheetBinding
import com.cytefen.android.databinding.MobileViewControllerLayoutBinding
import com.cytefen.android.framework.activity.CytefenActivity
import com.cytefen.android.framework.activity.CytefenActivityBase
import com.cytefen.android.framework.activity.PermissionDescriptor
import com.cytefen.android.framework.activity.Permitter
import com.cytefen.android.framework.legacymvc.ActionBarState
import com.cytefen.android.framework.legacymvc.ActionBarTitle
import com.cytefen.android.framework.legacymvc.PersistentViewController
import com.cytefen.android.framework.legacymvc.ViewController
import com.cytefen.android.framework.legacymvc.ViewControllerHost
import com.cytefen.android.framework.legacymvc.ViewControllerSwitcherBase
import com.cytefen.android.framework.legacymvc.ViewControllerWithExtras
import com.cytefen.android.framework.legacymvc.ViewControllerWithMenu
import com.cytefen.android.framework.legacymvc.ViewControllerWithPermissions
import com.cytefen.android.framework.legacymvc.WithActionBarController
import com.cytefen.android.framework.model.CellValue
import com.cytefen.android.framework.model.LocationData
import com.cytefen.android.framework.providers.UserSettingsProvider
import com.cytefen.android.framework.sheetengine.events.GridEventSheetChanges
import com.cytefen.android.framework.util.BitmapCache
import com.cytefen.android.framework.util.ScaleType
import com.cytefen.android.logger.Logger
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.Label
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.metrics.MetricsReporter
import com.cytefen.android.metrics.firebase.SaveTrigger
import com.cytefen.android.model.AddCardParams
import com.cytefen.android.model.CellEditor
import com.cytefen.android.model.CellHyperlink
import com.cytefen.android.model.ColumnId
import com.cytefen.android.model.ExternalFile
import com.cytefen.android.model.Grid
import com.cytefen.android.model.LocalCopyPolicy
import com.cytefen.android.model.Locator
import com.cytefen.android.model.Proof
import com.cytefen.android.model.Row
import com.cytefen.android.model.RowId
import com.cytefen.android.model.Session
import com.cytefen.android.model.SheetColumnIndex
import com.cytefen.android.model.ViewModelColumnIndex
import com.cytefen.android.model.ViewModelRowIndex
import com.cytefen.android.repositories.contacts.ContactsRepository
import com.cytefen.android.repositories.contactsearch.ContactsSearchRepository
import com.cytefen.android.ssomfa.SsoMfaActivity
import com.cytefen.android.util.Assume
import com.cytefen.android.util.CameraImageCapture
import com.cytefen.android.util.FontUtil
import com.cytefen.android.util.GridErrorUtil
import com.cytefen.android.util.LocalBitmap
import com.cytefen.android.util.LocalId
import com.cytefen.android.util.MathUtil
import com.cytefen.android.util.PendingModelCall
import com.cytefen.android.util.PersistentFlag
import com.cytefen.android.util.PersistentFlagBase
import com.cytefen.android.util.ScreenUtil
import com.cytefen.android.util.prepareToolbarAssociatedDataForGrid
import com.cytefen.android.ux.ChoiceBottomSheetDialogFragment
import com.cytefen.android.ux.ChoiceBottomSheetItem
import com.cytefen.android.ux.ChoiceBottomSheetViewModel
import com.cytefen.android.ux.celldraw.CellStyleManager
import com.cytefen.android.ux.dialog.FloatingMessage
import com.cytefen.android.widgets.AppBarScrollBehavior
import com.cytefen.android.widgets.celldisplay.HyperlinkActivityLauncher
import com.cytefen.smsheet.ColumnType
import com.cytefen.smsheet.ColumnType.CellType
import com.cytefen.smsheet.HorizontalAlign
import com.cytefen.smsheet.Hyperlink
import com.cytefen.smsheet.RichTextParser
import com.cytefen.smsheet.SheetEditor
import com.cytefen.smsheet.VerticalAlign
import com.cytefen.smsheet.async.CallbackFactory
import com.cytefen.smsheet.async.Dispatcher
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.io.File
import java.util.concurrent.Callable
import java.util.EnumSet
import java.util.HashMap
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * An extension function to animate the expansion of a view
 */
fun View.expand(height: Int, onAnimationStart: () -> Unit = {}, onAnimationEnd: () -> Unit = {}) {
    // Makes the view visible and starts it at zero height. A 250 ms animation then sets the height
    // to the target times the interpolated time on every frame and requests layout. For a 200 px
    // target, the view is 100 px tall halfway through. The two callbacks run when the animation
    // starts and when it ends.
    visibility = View.VISIBLE
    measure(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
    layoutParams.height = 0
    val transformation = object : Animation() {
        override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
            layoutParams.height = (height * interpolatedTime).toInt()
            requestLayout()
        }
    }
    transformation.duration = 250L
    transformation.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationRepeat(animation: Animation?) {}
        override fun onAnimationEnd(animation: Animation?) { onAnimationEnd() }
        override fun onAnimationStart(animation: Animation?) { onAnimationStart() }
    })
    startAnimation(transformation)
}

fun View.collapse(onAnimationStart: () -> Unit = {}, onAnimationEnd: () -> Unit = {}) {
    // Shrinks from the height measured now down to zero over 250 ms; for example, 120 px becomes
    // 90 px a quarter of the way in. On the last frame the height is put back to the start value
    // before the view goes GONE, so a later expand or plain show finds the original layout height.
    val startHeight = measuredHeight
    val transformation = object : Animation() {
        override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
            if (interpolatedTime == 1.0f) {
                layoutParams.height = startHeight
                visibility = View.GONE
            } else {
                layoutParams.height = (startHeight * (1 - interpolatedTime)).toInt()
                requestLayout()
            }
        }
    }
    transformation.duration = 250L
    transformation.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationRepeat(animation: Animation?) {}
        override fun onAnimationEnd(animation: Animation?) { onAnimationEnd() }
        override fun onAnimationStart(animation: Animation?) { onAnimationStart() }
    })
    startAnimation(transformation)
}

/**
 * Shared controller for the mobile card view; subclasses fill in the abstract members. When
 * _expandedToolbarAdapter is null, showCardToolbar and prepareToolbarEntries do nothing, so no
 * card toolbar appears. When _hostCallback is null, edit, send and update-request toolbar actions
 * only report their metric.
 */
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
    protected val _expandedToolbarAdapter: ToolbarAdapter?,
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
     * Set in onCreate from the hosting activity; anything that reads it earlier fails with an
     * uninitialised-property error.
     */
    lateinit var owner: SessionActivity

    /**
     * Created in onCreate; the hyperlink menu listener uses it to open clicked links.
     */
    lateinit var hyperlinkLauncher: HyperlinkActivityLauncher

    /**
     * Passed to every refreshGrid call in refreshViewModel. It toggles the thin refreshing bar and
     * reports each refresh outcome to the state machine.
     */
    private val refreshGridListener = object : GridViewModel.RefreshGridListener {
        override fun onShowProgress() {
            binding.refreshingProgressBar.visibility = View.VISIBLE
        }

        override fun onClearProgress() {
            binding.refreshingProgressBar.visibility = View.GONE
        }

        override fun onSuccess() {
            // addedRowId is 0 when no card was just added. Otherwise the new card is selected and
            // scrolled to once, and the id is reset so later refreshes do not jump to it again.
            if (addedRowId != 0L) {
                // select New Row card if we just added a card
                scrollToItemAndOpenToolbar(addedRowId)
                addedRowId = 0
            }
            mobileViewStateMachine.onRefreshDone()
            commonUiController.onGridRefreshComplete()
        }

        override fun onGridNotFound() { commonUiController.showNotFoundMessage() }

        override fun onFailure(ex: Throwable?) { mobileViewStateMachine.onRefreshFailed() }

        // SSO and MFA screens can only be launched from a GridActivity host; under any other host
        // the refresh is treated as failed.
        override fun onRoadBlockScreenNeeded() {
            val activity = owner.activity
            if (activity is GridActivity) {
                activity.launchSsoMfaScreen(SsoMfaActivity.AuthType.SSO)
            } else {
                mobileViewStateMachine.onRefreshFailed()
            }
        }

        override fun onMfaOtpScreenNeeded() {
            val activity = owner.activity
            if (activity is GridActivity) {
                activity.launchSsoMfaScreen(SsoMfaActivity.AuthType.MFA)
            } else {
                mobileViewStateMachine.onRefreshFailed()
            }
        }
    }

    /**
     * Distance in pixels the add-card FAB moves down when it hides and back up when it shows.
     */
    private var fabTranslationVarY = 250f

    /**
     * Length in milliseconds of the FAB slide animations.
     */
    private var shortAnimationDuration: Long = 100

    /**
     * Scroll delta in pixels that, once exceeded in either direction by a user scroll, collapses
     * an expanded card toolbar.
     */
    private var expandableToolbarHidingThreshold = 60

    /**
     * Last grid update state seen by syncGridUpdateState. onPrepareOptionsMenu reads it to disable
     * menu items while the grid is updating or refreshing.
     */
    private var currentState = GridViewModel.GridUpdateState.NOT_INITIALIZED

    private val mobileViewCardVerticalMargins =
        context.resources.getDimensionPixelSize(R.dimen.mobile_view_card_decoration_margin_vertical)

    /** last added row id */
    var addedRowId: Long = 0

    /**
     * Runs editing, saving, refresh and row-action flow. The grid provider lets the machine ask
     * whether a cell is editable and whether camera permission is held. Every transition goes to
     * handleStateTransition, and each entered state goes to handleStateInit.
     */
    val mobileViewStateMachine = MobileViewStateMachine(gridProvider = object : GridProvider {
        override fun isCellEditable(rowViewModelIndex: ViewModelRowIndex, columnViewModelIndex: ViewModelColumnIndex): Boolean {
            // Requires current data and assumes the cell at these view model indices is a
            // MainGridCell; the decision itself is left to the subclass's isCellEditable.
            return this@BaseMobileViewController.isCellEditable(
                _gridViewModel.getCurrentData()!!.getCell(rowViewModelIndex.asInt(), columnViewModelIndex.asInt()) as MainGridCell
            )
        }

        override fun hasCameraPermission(): Boolean {
            // Before Android R the camera flow also needs external storage write access, matching
            // the descriptor that doRequestPermissions asks for. From R on, only the camera
            // permission counts.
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
        onTransition = { old, new -> handleStateTransition(old, new) }
        init = { handleStateInit(it) }
    }

    /**
     * Holds the settings container constraints captured as the toolbar collapses into the error
     * state, so that resetConstraintsSettingsBar can restore them after the toolbar expands again.
     */
    internal val settingsBarContainerConstraintSet = ConstraintSet()

    /**
     * Replaced from saved instance state in onRestoreInstanceState, so a capture started before
     * the activity was recreated can still be completed in onActivityResult.
     */
    private var cameraImageCapture = CameraImageCapture()

    /**
     * Main-thread handler. It is the callback target for both pending image calls and is also used
     * to post toolbar state changes in setGridToolbarExpanded.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())

    /**
     * Tracks the bitmap load for a newly picked or captured image, started by handleNewImage.
     */
    private val imageRequestPendingModelCall: PendingModelCall

    /**
     * Tracks the local copy made in CopyImageLocallyState before the photo editor opens.
     * Cancelling the loading progress detaches and cancels it.
     */
    private val imageEditRequestPendingModelCall: PendingModelCall

    init {
        // Both pending calls post their results through the same main-thread callback factory
        val callbackFactory = CallbackFactory.FromHandler(handler)
        imageRequestPendingModelCall = PendingModelCall(
            callbackFactory,
            EnumSet.of(PendingModelCall.Option.CancelOnReset)
        )
        imageEditRequestPendingModelCall = PendingModelCall(
            callbackFactory,
            EnumSet.of(PendingModelCall.Option.CancelOnReset)
        )
    }

    /**
     * Extra info kept with the pending image request
     */
    protected val imageRequestPendingModelCallInfo = mutableMapOf<String, Any>()

    /**
     * Runs on every state transition: enables the top bar, filter bar, menu and cards only in view
     * mode, and leaves edit or error modes as the new state requires.
     */
    private fun handleStateTransition(oldState: State, newState: State) {
        Logger.d("transition from ${oldState::class.java.name} to ${newState::class.java.name}")

        // disable all top bar buttons unless in view mode
        val mobileViewEnabled = newState is ViewState
        // The top bar, filter bar, menu items, hyperlink actions, FAB and card touches are all on
        // only in ViewState. This keeps a second action from starting while editing, saving or
        // refreshing.
        enableTopBarButtons(mobileViewEnabled)
        enableFilterBar(mobileViewEnabled)

        // Scrolling also stays on in the unexpected-error and action-failure states, not only in
        // view mode.
        scrollViewBehavior?.isEnabled = (mobileViewEnabled || newState is UnexpectedErrorState || newState is ActionFailureState)

        // Leaving the unexpected-error state for view, saving or a discard clears the stored error
        // text and collapses the error bar. Edits are abandoned only on the way to view or
        // discard; on the way to saving they are kept for the retry.
        if (oldState is UnexpectedErrorState && (mobileViewEnabled || newState is SavingState || newState is DiscardedErrorState)) {
            if (mobileViewEnabled || newState is DiscardedErrorState) {
                _gridViewModel.abandonEditsAndExitEditMode()
            }
            saveErrorMessage = null
            binding.errorBar.collapse { }
        }

        // if we were editing a cell and now we're back at idle state, we should exit "editing mode"
        if ((oldState is EditState || oldState is TakingImageFromCameraState) && mobileViewEnabled) {
            // Coming back to view from editing or from the camera applies any valid pending cell
            // change, then leaves edit mode in the view model.
            exitEditMode()
        }

        // if we were asking permission to use the camera and are back at view state,
        // leave editing mode and close the modal
        if (oldState is RequestCameraPermissionsState && mobileViewEnabled) {
            // Returning to view from a camera permission request ends edit mode and also closes
            // the modal left open during the request.
            exitEditMode()
            dismissModal()
        }

        // if we enter the illegal state, throw error
        if (newState is IllegalAccessState) {
            // IllegalAccessState is not a state to stay in; entering it fails at once and names
            // the state it came from.
            throw IllegalStateException("transition from ${oldState::class.simpleName}")
        }

        // enable or disable the menu items
        menu?.also { menu ->
            menu.setMenuItemsEnableState(mobileViewEnabled)
        }

        hyperlinkMenuListener.setEnabled(mobileViewEnabled)

        // The machine starts in onCreate, before createView inflates the binding, so early
        // transitions must not touch views.
        if (::binding.isInitialized) {
            // The add-card FAB is enabled only for editable data, and only in view mode.
            binding.fabAddCard.isEnabled = if (_gridViewModel.currentData!!.isEditable()) mobileViewEnabled else false
            (binding.mobileCardRecyclerView.adapter as? RowCardAdapter)?.isTouchEventsEnabled = (
                mobileViewEnabled
            )
        }
    }

    /**
     * Runs when the machine enters a state and hands it to the companion dispatcher, which calls
     * the matching do… method.
     */
    private fun handleStateInit(state: State) {
        handleMobileViewState(this, state)
    }


    /**
     * Registered with the grid view model in onStart and removed in onDestroy; it forwards update
     * states and messages to syncGridUpdateState.
     */
    private val gridUpdateStateListener = GridViewModel.GridUpdateStateListener { newState, message ->
        syncGridUpdateState(newState, message)
    }

    /**
     * Starts disabled; handleStateTransition enables it only while the machine is in ViewState.
     */
    protected val hyperlinkMenuListener = ControllerHyperlinkMenuListener()

    /**
     * Each callback returns at once while disabled, so link taps and field quick actions are
     * ignored outside view mode.
     */
    protected inner class ControllerHyperlinkMenuListener : HyperlinkMenuListener {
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
            setGridToolbarExpanded(false)

            val cellType = columnViewModelFor(columnViewModelIndex.asInt()).cellType
            MetricsEvents.makeUIAction(Action.MOBILE_QUICK_ACTION, cellType.toString()).report()
            // A contact list field whose contacts permission can still be requested goes through
            // the permission flow first. Every other case, including a contact list without that
            // option, starts editing directly.
            if (cellType == ColumnType.CellType.CONTACT_LIST &&
                owner.canRequestPermission(Permitter.PERMISSION_REQUEST_CONTACTS)
            ) {
                mobileViewStateMachine.handleContactPermissions(rowViewModelIndex.asInt(), columnViewModelIndex.asInt())
            } else {
                mobileViewStateMachine.editField(rowViewModelIndex.asInt(), columnViewModelIndex.asInt())
            }
        }

        override fun fieldClear(rowViewModelIndex: ViewModelRowIndex, columnViewModelIndex: ViewModelColumnIndex) {
            if (!enabled) return

            mobileViewStateMachine.clearField(rowViewModelIndex.asInt(), columnViewModelIndex.asInt())
        }
    }

    /**
     * Card callbacks from the adapter. showAttachments and showConversations expect the row id to
     * resolve in current data. The attachment and conversation screens start under request codes
     * 502 and 501, which make onActivityResult reload data when they return result code 2.
     */
    protected val rowCardListener: RowCardAdapter.Listener = object : RowCardAdapter.Listener {
        override fun showAttachments(rowId: RowId) {
            val gridRow = _gridViewModel.getCurrentData()!!.getGridRow(rowId)!!
            AttachmentListActivity.startForResult(owner, gridRow.getLocator(_gridViewModel)!!, 502)
        }

        override fun showConversations(rowId: RowId) {
            val gridRow = _gridViewModel.getCurrentData()!!.getGridRow(rowId)!!
            CommentThreadListActivity.startForResultForRow(
                owner,
                gridRow.getLocator(_gridViewModel)!!,
                501
            )
        }

        override fun openProof(rowId: RowId) {
            // A row that is no longer present is ignored, but a present row must carry a proof.
            val gridRow = _gridViewModel.getCurrentData()!!.getGridRow(rowId) ?: return
            val proof: Proof = gridRow.proof!!
            owner.startActivity(
                OpenProofActivity.getStartIntent(owner, proof.info)
            )
        }

        // The overflow menu opens the card toolbar for that row through
        // scrollToItemAndOpenToolbar.
        override fun openOverflowMenu(rowId: RowId) { scrollToItemAndOpenToolbar(rowId.asLong()) }

        override fun hideCardToolbar() { closeCardToolbar() }

        override fun performAction(rowId: RowId, actionId: String, position: Int) {
            this@BaseMobileViewController.performAction(rowId.asLong(), actionId, position)
        }

        override fun onCardClick(rowId: Long) {
            // Any card tap dismisses the first-time tooltip, with animation, before the subclass
            // handles the click.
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

    /**
     * Lets the image editing modal switch to another editor. Free lists go through openFreelist,
     * so a column without options falls back to the text editor.
     */
    private val modalOpener = object : ImageEditingModal.ModalOpener {
        override fun openModal(cellType: ColumnType.CellType?, viewModelColumnIndex: ViewModelColumnIndex) {
            if (cellType == ColumnType.CellType.FREE_LIST) {
                openFreelist(viewModelColumnIndex)
            } else {
                this@BaseMobileViewController.openModal(cellType)
            }
        }
    }

    /**
     * Shrinks the portrait filter bar in step with the app bar. verticalOffset is negative while
     * the bar scrolls away. With a total height of 200 and an offset of -50, the bar is 100 - 50 *
     * 100 / 200 = 75 percent expanded.
     */
    private val onOffsetChangedListener = AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
        val binding = binding
        val tooltipHeight = if (binding.onboardingTooltip.visibility == VISIBLE) binding.onboardingTooltip.height else 0

        // add up the heights of everything that scrolls away with the app bar
        val totalHeight = appbarHeight + binding.mobileviewToolbar.height + tooltipHeight + binding.toolbarTitleText.height
        // Nothing has been measured yet; returning here also avoids dividing by zero.
        if (totalHeight == 0) {
            return@OnOffsetChangedListener
        }

        // A hidden filter bar, a landscape screen or a forced collapse leaves the percentage as it
        // was.
        if (binding.filterbar.visibility == GONE) return@OnOffsetChangedListener

        // shrink the filter bar as the app bar scrolls away
        if (ScreenUtil.isPortrait(binding.filterbar.context) && !forceFilterbarCollapsed) {
            binding.filterbar.expandedPercentage = 100f - -verticalOffset * 100f / totalHeight
        }
    }

    /**
     * Modals report the user's decision here, and both paths go through the state machine rather
     * than the editor.
     */
    private val modalOwner = object : ModalOwner {
        override fun abandonEdits() { mobileViewStateMachine.cancelEdits() }

        override fun commitEdits() { mobileViewStateMachine.commitEdits() }
    }

    /**
     * Implemented by the host to show the add-card dialog. onAddCardClick passes the insert
     * parameters and the dialog title string.
     */
    interface AddCardDialogOpener {
        fun openAddCardDialog(addCardParams: AddCardParams, titleId: Int)
    }

    /**
     * Callbacks to the hosting controller
     */
    interface HostCallback {
        /**
         * These row indices are view model indices, resolved from the row id in
         * handleToolbarAction.
         */
        fun onSendRowLink(rowIndex: Int)
        fun onSendRow(rowIndex: Int)
        fun onUpdateRequest(rowIndex: Int)
        fun onEditRow(rowId: Long)
        fun showDetailView(rowId: Long)

    }

    /**
     * Behavior of the container under the app bar. It is null until createView looks it up, so
     * transitions before then skip it.
     */
    internal var scrollViewBehavior: ResizeOnScrollViewBehavior? = null

    /**
     * Behavior of the bottom card toolbar, set in createView. isToolbarExpanded and
     * setGridToolbarExpanded read and change its state.
     */
    internal lateinit var expandableToolbarBehavior: GridToolbarBehavior

    /**
     * True while the card toolbar is expanded or the error state is shown; the scroll listener
     * then stops sliding the FAB in or out.
     */
    protected var ignoreScrollingGestures = false

    /**
     * Built in onCreate: transparent background, vertically centred, at most two lines, and the
     * device font size converted to server units.
     */
    internal lateinit var cellStyle: CellStyleManager.Style

    /**
     * Created in onCreate with the bitmap cache and passed to every card adapter.
     */
    internal lateinit var displayData: DisplayData

    /** Anchor position to restore */
    internal var anchorPosition = RecyclerView.NO_POSITION

    /**
     * Both image URIs are null until an edit assigns them; the state is saved either way.
     */
    internal var originalEditingImageUri: Uri? = null

    internal var temporaryEditingImageUri: Uri? = null

    /**
     * Set in createView only when the view model is a SheetViewModel; otherwise the insert and
     * delete toolbar actions do nothing.
     */
    protected var rowOperations: RowOperationCallbackImpl? = null

    /**
     * Grid update originating from this controller
     */
    var triggeredByUser = false

    /**
     * Inflated in createView. Methods that state transitions may call before then check
     * isInitialized first.
     */
    protected lateinit var binding: MobileViewControllerLayoutBinding

    /**
     * Inflated anew each time showErrorBottomSheet runs.
     */
    internal lateinit var errorBottomSheetBinding: GridErrorBottomSheetBinding

    /**
     * Created by the subclass in onCreate; createView observes its rows.
     */
    protected lateinit var baseMobileViewModel: BaseMobileViewModel

    /**
     * Action bar size in pixels from computeAppBarHeight; it stays 0 until the theme attribute
     * resolves.
     */
    internal var appbarHeight: Int = 0

    /**
     * Set by scrollToItemAndOpenToolbar when the toolbar has to expand before the list can scroll
     * to the selected card.
     */
    internal var hasPendingScrolling = false

    // Cleared as soon as the user touches the list.
    var isScrollingProgrammed = false

    /**
     * True from createView until the first UP_TO_DATE update. While true, onPrepareOptionsMenu
     * enables menu items only when the grid is neither updating nor refreshing.
     */
    private var isShowingProgressBar = false

    // Whether the error bar, rather than the toolbar, is expanded next
    var showErrorBar: Boolean = false

    /**
     * Assigned from the subclass's firstTimeToolTipFlag in onCreate, and marked complete when the
     * tooltip is dismissed.
     */
    private lateinit var firstTimeUseTooltipEnabledFlag: PersistentFlag

    /**
     * The modal currently open for a cell edit, or null; dismissModal closes it quietly and clears
     * this field.
     */
    var editingModal: MobileViewModal? = null

    /**
     * Null until onPrepareOptionsMenu has run.
     */
    internal var menu: Menu? = null

    /**
     * Message from the last failed save. CommitEditsListener sets it, the error bottom sheet shows
     * it, and leaving the error state clears it.
     */
    private var saveErrorMessage: String? = null

    /**
     * Set when a scroll delta falls below the negative threshold and cleared when one rises above
     * the positive threshold. When set, showFabIfRequired slides the FAB back in.
     */
    internal var fabHiddenWithScroll = false

    /**
     * Scroll delta the FAB logic must pass; at 0, any nonzero delta counts.
     */
    internal var hidingThreshold = 0

    /**
     * Guards the slide animations, so repeated calls while already hidden or already shown start
     * no new animation.
     */
    internal var isAddCardFabHidden = false

    /**
     * Last scroll delta, computed as old position minus new, so it is negative when the position
     * grows; a move from 300 to 340 gives -40. A configuration change resets it to 0.
     */
    internal var scrolledDistance = 0

    /**
     * Registered with the bitmap cache in onCreate and removed in onDestroy.
     */
    internal lateinit var imageLoadCallback: BitmapCache.LoadCallback

    /** Whether the recycler view layout needs an update */
    protected var recyclerViewLayoutNeedsUpdate = false

    private var wasInPortraitMode = false

    /**
     * When true, the filter bar stays collapsed even in portrait, both in refreshFilterBar and in
     * the app bar offset listener.
     */
    internal var forceFilterbarCollapsed = false

    /* Coroutine scope for the controller */
    internal lateinit var controllerScope: CoroutineScope

    //region Back key
    override fun onBackPressed(): Boolean {
        // With the error bar showing, back returns from the save error to editing instead of
        // leaving the screen. Otherwise back only collapses an expanded card toolbar and reports
        // whether it did.
        if (binding.errorBar.visibility == View.VISIBLE) {
            // go back to editing mode, fix the error
            mobileViewStateMachine.cancelSaveError()
            return true
        }

        return closeCardToolbar()
    }

    //endregion

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Recomputes everything that depends on orientation: app bar height, filter bar, FAB
        // inset, bar widths and tooltip size. The scroll delta is reset so an old value cannot
        // move the FAB.
        super<ViewControllerWithExtras>.onConfigurationChanged(newConfig)
        computeAppBarHeight()
        refreshFilterBar()
        scrolledDistance = 0
        editingModal?.onConfigChanged()
        updateFabAnchor()
        updateBarWidth(binding.expandableToolbar)
        updateBarWidth(binding.filterbar)
        updateTooltipDimensions()
        // Setting the same adapter again makes the recycler view drop and rebind its cards for the
        // new configuration.
        binding.mobileCardRecyclerView.adapter = binding.mobileCardRecyclerView.adapter
        // The divider line shows only when the configuration allows it and the title is visible.
        binding.viewLine.visibility = if (!_configuration.hideViewLine && (
                binding.toolbarTitleText.visibility == View.VISIBLE)
            ) View.VISIBLE else View.GONE
    }

    /**
     * @see ViewController.createView
     */
    override fun createView(parent: ViewGroup): View {
        
        // The root is returned unattached; the host adds it to the parent.
        binding = MobileViewControllerLayoutBinding.inflate(LayoutInflater.from(parent.context), parent, false)

        // The layout must give the expandable toolbar a GridToolbarBehavior, or this cast fails.
        expandableToolbarBehavior = CustomBottomSheetBehavior.from(binding.expandableToolbar) as GridToolbarBehavior
        wasInPortraitMode = ScreenUtil.isPortrait(owner)

        // Initialize First Time use Tool Tip
        binding.onboardingTooltipClose.setOnClickListener { dismissFirstTimeUseTooltip(true) }

        // The full-screen loading indicator stays up until syncGridUpdateState sees UP_TO_DATE.
        binding.loadingProgress.visibility = View.VISIBLE
        binding.loadingProgress.setOnClickListener(null)
        isShowingProgressBar = true
        updateFabAnchor()

        // Subclasses decide through showCreateRowFab whether the add-card FAB container appears at
        // all.
        binding.floatingFabContainer.visibility = if (showCreateRowFab) View.VISIBLE else View.GONE

        // Init Expandable Toolbar
        updateBarWidth(binding.expandableToolbar)
        updateTooltipDimensions()

        initGridToolbar(binding.expandableToolbar, expandableToolbarBehavior)
        // Don't show expander arrow
        binding.expandableToolbar.hasExpanderButton = false
        // show all or collapsed items
        expandableToolbarBehavior.setSkipCollapsed(false)

        // Do not allow this toolbar to be hidden
        expandableToolbarBehavior.setHideable(false)
        // The collapsed state is allowed and peeks at zero height, so
        // setGridToolbarExpanded(false) collapses the toolbar instead of hiding it, and it takes
        // no visible space.
        expandableToolbarBehavior.setPeekHeight(0)
        
        // Removed again in onDestroy.
        binding.appBar.addOnOffsetChangedListener(onOffsetChangedListener)
        
        // The app bar scrolls with the list but ignores scrolls that start inside the expandable
        // toolbar.
        setAppbarScrollable()
        setAppbarIgnoreExpandableToolbarScroll()
        
        // Tapping the filter bar area requests the hidden state for the card toolbar.
        binding.filterbarContainer.setOnClickListener { expandableToolbarBehavior.setState(BottomSheetBehavior.STATE_HIDDEN) }

        updateBarWidth(binding.filterbar)

        binding.refreshingProgressBar.visibility = View.GONE

        // Floating error bar
        binding.errorBar.setOnClickListener { showErrorBottomSheet(parent.context) }
        // The error bar text comes from a string resource run through the rich text parser, so
        // markup in the string is rendered.
        binding.errorBarText.text = RichTextParser().parse(parent.context.getString(R.string.grid_edit_error_bar))

        // Tied to this controller's lifecycle; each rows update refreshes either the card list or
        // the empty state.
        baseMobileViewModel.rowsLiveData.observe(this) { rows ->
            onCreateViewRowsUpdate(rows)
        }

        if (_gridViewModel is SheetViewModel) {
            // For sheet view models, the subclass must return a non-null rowOperationCallbackImpl.
            rowOperations = rowOperationCallbackImpl!!
        }

        //region CardView RecyclerView
        binding.mobileCardRecyclerView.run {
            // createLayoutManager and createOnScrollListener are RecyclerView extensions, so
            // inside run they take this recycler view as their receiver.
            layoutManager = createLayoutManager()
            adapter = createRowCardAdapter()
            addOnItemTouchListener(createItemTouchListener())
            addOnScrollListener(createOnScrollListener())
            setOnScrollChangeListener(createOnScrollChangeListener())
        }
        //endregion

        binding.fieldsToDisplay.visibility = if (_configuration.hideFieldsToDisplay) View.INVISIBLE else View.VISIBLE
        binding.fieldsToDisplay.setOnClickListener {
            // Show the field display modal
            showFieldsToDisplay()
        }

        // Tapping the whole compact-view row flips the switch and stores the mode on the grid; the
        // switch's own listener below stores it as well.
        binding.compactView.setOnClickListener {
            val newState = !binding.compactViewSwitch.isChecked
            binding.compactViewSwitch.isChecked = newState
            _grid.mobileViewIsInCompactMode = newState
        }

        // The switch starts from the grid's stored compact mode.
        binding.compactViewSwitch.isChecked = _grid.mobileViewIsInCompactMode
        binding.compactViewSwitch.setOnCheckedChangeListener { _, isChecked ->
            _grid.mobileViewIsInCompactMode = isChecked
        } 

        binding.fabAddCard.apply {
            visibility = View.VISIBLE
            setOnClickListener {
                onAddCardClick()
            }
            setTooltip(context.resources.getString(R.string.add_entry_fab_tooltip))
        }

        // disable insert/remove/edits if not editable
        if (!_gridViewModel.currentData!!.isEditable()) {
            // Read-only data gets a lasting floating message, comment-only or view-only, and a
            // disabled FAB.
            val readonlyTextResource = if (_gridViewModel.currentData!!.isCommentable())
                R.string.card_view_comment_only
            else
                R.string.card_view_view_only
            binding.floatingMessage.setDefaultMessage(readonlyTextResource, 0)
            binding.fabAddCard.isEnabled = false
        }

        // The container under the app bar must carry a ResizeOnScrollViewBehavior; before this
        // line it is null and transitions skip it.
        scrollViewBehavior = (binding.underAppbarContainer.layoutParams as CoordinatorLayout.LayoutParams).behavior as ResizeOnScrollViewBehavior

        
        return binding.root
    }

    /**
     * Shows or hides the tooltip box, its upward pointer and its description independently of each
     * other.
     */
    open fun setTooltipContent(isTooltipVisisble: Boolean, isTooltipTopPointUpVisible: Boolean, isTooltipTipDescriptionVisible: Boolean) {
        binding.onboardingTooltip.visibility = if (isTooltipVisisble) VISIBLE else GONE
        binding.onboardingTooltipPoint.visibility = if (isTooltipTopPointUpVisible) VISIBLE else GONE
        binding.onboardingTooltipDescription.visibility = if (isTooltipTipDescriptionVisible) VISIBLE else GONE
    }

    /**
     * Does nothing unless the tooltip is showing. Otherwise it hides the tooltip, marks the
     * persistent flag complete and clears its scroll flags so the app bar no longer scrolls it.
     * shouldAnimate animates the change in the parent.
     */
    fun dismissFirstTimeUseTooltip(shouldAnimate: Boolean) {
        if (binding.onboardingTooltip.visibility == VISIBLE) {
            if (shouldAnimate) {
                TransitionManager.beginDelayedTransition(binding.onboardingTooltip.parent as ViewGroup)
            }

            setFirstTimeUseTooltipVisibility(false)
            firstTimeUseTooltipEnabledFlag.markComplete()

            val toolbarParams = binding.onboardingTooltip.layoutParams as AppBarLayout.LayoutParams
            toolbarParams.scrollFlags = 0
            binding.onboardingTooltip.layoutParams = toolbarParams
        }
    }

    /**
     * Requires loaded data; columnIndex is a view model column index.
     */
    fun columnViewModelFor(columnIndex: Int): ColumnViewModel {
        return _gridViewModel.getCurrentData()!!.getColumn(columnIndex)
    }

    /**
     * Shown for a parsing failure on save. Edits are abandoned first, and closing the dialog in
     * any way asks the machine to retry the save.
     */
    fun doShowError(state: ParsingSaveErrorState) {
        binding.floatingMessage.dismissActiveMessage()
        val _gridViewModel = this._gridViewModel
        _gridViewModel.abandonEditsAndExitEditMode()
        val builder = AlertDialog.Builder(owner)
        builder.setTitle(R.string.grid_error_parse_issue_title)
        builder.setMessage(R.string.grid_error_parse_issue_body)
        builder.setPositiveButton(
            android.R.string.ok
        ) { dialog, _ -> dialog.dismiss() }
        builder.setOnDismissListener { mobileViewStateMachine.retrySaveError() }
        val dialog = builder.create()
        // Outside taps do not close the dialog. The OK button and back still close it, and both go
        // through the dismiss listener.
        dialog.setCanceledOnTouchOutside(false)
        owner.showDialog(dialog)
        MetricsEvents.makeUIAction(Action.SAVE_ERROR_PARSING_DIALOG_SHOWN).report()
    }

    /**
     * Clearing hands the cell editor empty input and confirms, which moves the machine to saving
     * that cell.
     */
    fun doClearField(state: ClearFieldState) {
        cellEditor().parseInput("", false)

        mobileViewStateMachine.fieldClearConfirm()
    }

    /**
     * The edit modal closes before the picker opens. A picked location becomes a hyperlink whose
     * text is the formatted latitude and longitude and whose URL is the location URI; confirming
     * and cancelling both report locationConfirmed.
     */
    fun doPickLocation(state: PickLocationState) {
        dismissModal()
        commonUiController.startLocationPicker(
            object : ControllerResultReceiver {
                override fun receive(result: LocationData) {
                    val backingString = result.formattedLatLngString
                    val cellEditor = cellEditor()
                    val hyperlink = Hyperlink()
                    hyperlink.setToUrl(result.uri)
                    cellEditor.setHyperlink(backingString, hyperlink)
                    cellEditor.applyChangeToSheet()

                    mobileViewStateMachine.locationConfirmed()
                }

                override fun cancel() {
                    mobileViewStateMachine.locationConfirmed()
                }
            },
            PickLocationCallback(state, this)
        )
    }

    /**
     * Asks for the same permission set that hasCameraPermission checks, chosen by Android version;
     * the answer comes back through the onPermissions callbacks.
     */
    fun doRequestPermissions(state: RequestCameraPermissionsState) {
        val permission =
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
                Permitter.PERMISSION_REQUEST_CAMERA_WITH_STORAGE
            else
                Permitter.PERMISSION_REQUEST_CAMERA
        owner.obtainPermissions(permission, null)
    }

    fun doRequestContactsPermissions(state: RequestContactPermissionsState) {
        owner.obtainPermissions(Permitter.PERMISSION_REQUEST_CONTACTS, null)
    }

    /**
     * The temporary file is deleted whether or not that succeeds, and a URI without a path falls
     * back to its string form. The edited image is then loaded as a new image from its final URI.
     */
    fun doSaveImage(state: ImageSavingState) {
        val temp = File(state.temporaryUri.path ?: state.temporaryUri.toString())
        Assume.resultDoesntMatter(temp.delete())
        handleNewImage(ExternalFile(state.imageUri))
    }

    /**
     * A restored state does not relaunch the editor. The editor's result returns under request
     * code 505.
     */
    fun doImageEdit(state: ImageEditingState) {
        if (state.isRestoring)
            return
        owner.activity.startActivityForResult(
            PhotoEditorActivity.getStartIntent(owner, state.temporaryUri),
            505
        )
    }

    /**
     * Both refresh paths drop pending edits first; this one forces a reload and the local one
     * below does not.
     */
    fun doRefreshing(state: RefreshingState) {
        val _gridViewModel = this._gridViewModel
        _gridViewModel.abandonEditsAndExitEditMode()
        refreshViewModel()
    }

    fun doRefreshLocally(state: RefreshingLocallyState) {
        val _gridViewModel = this._gridViewModel
        _gridViewModel.abandonEditsAndExitEditMode()
        refreshViewModel(false)
    }

    /**
     * On success, the edit context selects the row and then the cell, the app takes its edit lock
     * on the grid, and the machine is told. If edit mode cannot be entered, the machine gets the
     * failure instead.
     */
    fun doEnterEditMode(state: EnteringEditModeState) {
        if (_gridViewModel.enterEditMode(2000)) {
            editContext().apply {
                editRow(state.rowViewModelIndex.asInt())
                editCell(state.columnViewModelIndex.asInt())
            }
            AppController.getInstance().gridEditLock(_grid)
            mobileViewStateMachine.onEnterEditModeSuccess()
        } else {
            mobileViewStateMachine.onEnterEditModeFail()
        }
    }

    fun doView(state: ViewState) {
        clearEditFieldSelection()
    }

    /**
     * Marks the edited cell on its card, then picks an editor; an image carried in the state wins
     * over the editor's value. The checks run in this order: a local bitmap becomes a text edit, a
     * boolean with a value toggles and commits with no modal, an image opens the image modal
     * unless a change is pending, a free list checks its options, and anything else opens the
     * column's modal.
     */
    fun doEditing(state: EditState) {
        val columnViewModel =
            columnViewModelFor(state.columnViewModelIndex.asInt())
        val cellValue = state.image ?: cellEditor().cellValue
        val recyclerView = binding.mobileCardRecyclerView
        val adapter = recyclerView.adapter as RowCardAdapter
        adapter.setEditingSelection(
            state.rowViewModelIndex,
            state.columnViewModelIndex
        )

        // first check if we have a local bitmap and if so change the edit
        // state into a text edit, and don't let this fall through into the
        // normal image handling.
        if (cellValue is LocalBitmap) {
            val localId =
                LocalId.generate()
            cellEditor().apply {
                setLocalImage(
                    localId,
                    cellValue.streamProvider,
                    cellValue.width,
                    cellValue.height
                )
                setBypassValidation()
            }
            // The cache is pointed at the local file for the new id, so cards can draw the image
            // from that file.
            _bitmapCache.override(localId, cellValue.filePath)
            openModal(CellType.TEXT_NUMBER)
        } else if (columnViewModel.cellType === CellType.BOOLEAN &&
            CellValue.getBoolean(cellValue) != null
        ) {
            // For example, a true value is saved as false through the modal owner's commit,
            // without opening a modal.
            val editor = cellEditor()
            val bool = CellValue.getBoolean(cellValue)!!
            editor.setBoolean(!bool)
            modalOwner.commitEdits()
        } else if (CellValue.getImage(cellValue) != null) {
            // With a pending change, fall back to the text edit modal;
            // otherwise show the image editing modal.
            if (cellEditor().hasChange()) {
                openModal(CellType.TEXT_NUMBER)
            } else {
                val modal = ImageEditingModal(_gridViewModel, modalOwner, modalOpener, owner)
                editingModal = modal
                modal.show()
            }
        } else if (columnViewModel.cellType === CellType.FREE_LIST) {
            openFreelist(state.columnViewModelIndex)
        } else {
            openModal(columnViewModel)
        }
    }

    /**
     * A boolean edit has nothing to reopen, so the edit is cancelled; any other type reopens
     * editing on the same cell.
     */
    fun doDiscardError(state: DiscardedErrorState) {
        val column = columnViewModelFor(state.columnViewModelIndex.asInt())
        if (column.cellType === CellType.BOOLEAN) {
                mobileViewStateMachine.cancelEdits()
        } else
            mobileViewStateMachine.editField(
                state.rowViewModelIndex.asInt(),
                state.columnViewModelIndex.asInt()
            )
    }

    /**
     * A free list column without options falls back to the text and number editor.
     */
    fun openFreelist(columnViewModelIndex: ViewModelColumnIndex) {
        val columnOptions =
            _gridViewModel.getCurrentData()!!.getColumn(
                columnViewModelIndex.asInt()
            ).options
        if (columnOptions != null && columnOptions.isNotEmpty()) {
            openModal(CellType.FREE_LIST)
        } else {
            openModal(CellType.TEXT_NUMBER)
        }
    }

    /**
     * Does nothing before the view exists. Each control is written only when its enabled state
     * actually changes.
     */
    fun enableTopBarButtons(enable: Boolean) {
        if (!::binding.isInitialized) return
        if (binding.fieldsToDisplay.isEnabled != enable) {
            binding.fieldsToDisplay.isEnabled = enable
        }
        if (binding.compactView.isEnabled != enable) {
            binding.compactView.isEnabled = enable
        }
        if (binding.compactViewSwitch.isEnabled != enable) {
            binding.compactViewSwitch.isEnabled = enable
        }
    }

    /**
     * A disabled filter bar is covered by an overlay view.
     */
    fun enableFilterBar(isEnabled: Boolean) {
        if (!::binding.isInitialized) return
        binding.filterbarContainer.isEnabled = isEnabled
        binding.filterbarContainerOverlay.visibility = if (!isEnabled) View.VISIBLE else View.GONE
    }

    /**
     * Only a valid parse is written to the sheet, after any hyperlink that must go is removed. The
     * list redraws, a lasting saving message shows, the modal closes, and the commit runs with a
     * listener that reports back to the machine; its row-not-found text includes the row index.
     */
    fun doSaving(state: SavingState) {
        val editor = cellEditor()
        if (editor.isParserResultValid) {
            editContext().removeHyperlinkIfNeeded()
            editor.applyChangeToSheet()
        }
        val recyclerView = binding.mobileCardRecyclerView
        val adapter = recyclerView.adapter!!
        adapter.notifyDataSetChanged()
        binding.floatingMessage.showTwoStepMessagePersistent(
            R.string.gsm_saving,
            R.string.taking_longer_than_expected, 0, true
        )
        dismissModal()
        _gridViewModel.commitEdits(
            owner, CommitEditsListener(binding.floatingMessage,
                _gridViewModel, adapter as RowCardAdapter, mobileViewStateMachine,
                owner.getString(R.string.error_row_not_found, state.rowViewModelIndex.asInt())
            )
        )
    }

    /**
     * Order matters here. The owner and view model come first, and the state machine starts before
     * any view exists. The image callback, display data, cell style and tooltip flag are ready
     * before createView uses them.
     */
    override fun onCreate(owner: CytefenActivity, host: ViewControllerHost) {
        super.onCreate(owner, host)
        this.owner = owner as SessionActivity
        baseMobileViewModel = createMobileViewModel()
        controllerScope = CoroutineScope(Dispatchers.Main)
        mobileViewStateMachine.start()
        displayData = DisplayData(this.owner, _bitmapCache)
        // refresh the visible cards once an image finishes loading
        imageLoadCallback =
            BitmapCache.LoadCallback { imageId: String, width: Int, height: Int, scaleType: ScaleType ->
                for (i in 0 until binding.mobileCardRecyclerView.getChildCount()) {
                    // A child whose holder is not a card holder gives null and is skipped.
                    val holder: RowCardAdapter.RowCardViewHolder? =
                        binding.mobileCardRecyclerView.getChildViewHolder(
                            binding.mobileCardRecyclerView.getChildAt(i)
                        ) as? RowCardAdapter.RowCardViewHolder
                    if (holder != null) {
                        var rowCardView = holder.containerBinding.rowCardView
                        rowCardView.onLoaded(imageId, width, height, scaleType)
                    }
                }
            }

        hyperlinkLauncher = HyperlinkActivityLauncher(this.owner, this.owner.externalUriLauncher)

        _bitmapCache.addLoadCallback(imageLoadCallback)
        val themedContext = this.owner
        // The field font size is read in device pixels and converted to the server's font size
        // units for the cell style.
        val localFontSizePx = themedContext.resources.getDimensionPixelSize(R.dimen.mobile_view_field_font_size)
        val inPxFontSize =
            FontUtil.pixelToServerFontSize(themedContext.getTheme(), themedContext.resources, localFontSizePx)

        // All cards share one style: no horizontal alignment set, vertically centred, transparent
        // background, at most two lines.
        cellStyle = CellStyleManager.Style.Builder()
            .setTextAlignment(HorizontalAlign.UNSPECIFIED, VerticalAlign.MIDDLE)
            .setTextStyle(false, false, false, false, true)
            .setBackgroundColor(Color.TRANSPARENT)
            .setMaxLines(2)
            .setFontSize(inPxFontSize)
            .build()
        firstTimeUseTooltipEnabledFlag = firstTimeToolTipFlag
        // Lets the host rebuild the action bar for this controller.
        host.invalidateActionBar()
    }

    protected abstract fun createMobileViewModel(): BaseMobileViewModel

    /**
     * The app bar layout must use an AppBarScrollBehavior, or this cast fails.
     */
    fun getAppBarBehavior(): AppBarScrollBehavior {
        return (binding.appBar.layoutParams as CoordinatorLayout.LayoutParams).behavior as AppBarScrollBehavior
    }

    fun setAppbarIgnoreExpandableToolbarScroll() {
        getAppBarBehavior().setIgnoreScrollViewId(R.id.expandable_toolbar)
    }

    /**
     * Records the state for the menu. UP_TO_DATE hides the loading indicator, then shows "sorted"
     * for SORTED or clears the floating message when there is no message; any other message is
     * left showing. UPDATING shows the lasting sorting message only for SORTING. REFRESHING and
     * NOT_INITIALIZED change nothing.
     */
    fun syncGridUpdateState(currentState: GridUpdateState, gridMessage: GridMessage?) {
        this.currentState = currentState

        when (currentState) {
            GridUpdateState.UP_TO_DATE -> {
                binding.loadingProgress.visibility = View.GONE
                isShowingProgressBar = false
                if (gridMessage == GridMessage.SORTED) {
                    binding.floatingMessage.showActiveMessageWithTimeout(R.string.sheet_sorted, 0)
                } else if (gridMessage == null) {
                    binding.floatingMessage.dismissActiveMessage()
                }
            }

            GridUpdateState.UPDATING -> {
                if (GridMessage.SORTING == gridMessage) {
                    binding.floatingMessage.showTwoStepMessagePersistent(
                        R.string.sorting,
                        R.string.taking_longer_than_expected, 0, true
                    )
                }
            }

            GridUpdateState.REFRESHING -> {}
            GridUpdateState.NOT_INITIALIZED -> {}
        }
    }

    /**
     * Entering the unexpected-error state opens the error bar. If the bar is already showing,
     * showErrorBar makes the next expandToolbarOrErrorBar call expand the bar instead of the
     * toolbar. The app bar and settings toolbar collapse, app bar scrolling and FAB gestures stop,
     * the floating message and card toolbar close, and the failing row is marked on its card.
     */
    fun UnexpectedErrorState.doEnterErrorState() {
        val targetHeight = getErrorBarHeight()
        if (binding.errorBar.visibility != View.VISIBLE) {
            binding.errorBar.expand(targetHeight)
        } else {
            // the error bar is already showing
            showErrorBar = true
        }

        binding.appBar.setExpanded(false)

        // The first lambda is the start callback, so the settings constraints are saved before the
        // collapse changes the layout; resetConstraintsSettingsBar reapplies them later.
        binding.mobileviewToolbar.collapse({ storeConstraintsSettingsBar() })
        getAppBarBehavior().shouldScroll = false
        ignoreScrollingGestures = true

        binding.floatingMessage.dismissActiveMessage()

        closeCardToolbar()

        val adapter = binding.mobileCardRecyclerView.adapter
        if (adapter is RowCardAdapter) {
            adapter.setErrorSelection(rowViewModelIndex.asRowId())
        }
    }

    /**
     * Requires the row at this view model index in current data to be a GridRow.
     */
    fun ViewModelRowIndex.asRowId(): RowId {
        val row = _gridViewModel.getCurrentData()!!.getRow(asInt()) as GridRow
        return RowId(row.id)
    }

    /**
     * Uses the one-line height when the text has 0 or 1 laid-out lines and the two-line height
     * otherwise; for example, 2 lines picks grid_error_two_line_height.
     */
    fun getErrorBarHeight(): Int {
        return binding.errorBarText.context.resources.getDimensionPixelSize(
            if (binding.errorBarText.lineCount <= 1) (R.dimen.grid_error_bar_height) else (R.dimen.grid_error_two_line_height)
        )
    }

    fun setAppbarScrollable() {
        getAppBarBehavior().shouldScroll = true
    }

    /**
     * Builds a fresh sheet each time, showing the last save error. Retry asks the machine to retry
     * the save, and a tap anywhere else on the sheet discards the failed save; both close the
     * sheet. Cancelling the sheet only reports a metric.
     */
    fun showErrorBottomSheet(context: Context) {
        errorBottomSheetBinding = GridErrorBottomSheetBinding.inflate(LayoutInflater.from(context))
        val errorView = errorBottomSheetBinding.root
        val errorSheetDialog = BottomSheetDialog(context)
        errorSheetDialog.setContentView(errorView)
        errorSheetDialog.setOnCancelListener {
            MetricsEvents.makeUIAction(
                Action.SAVE_ERROR_DIALOG_CANCELED
            ).report()
        }

        errorBottomSheetBinding.errorMessage.text = saveErrorMessage

        // The sheet opens fully expanded with no peek height.
        val bottomSheetBehavior = BottomSheetBehavior.from((errorView.parent) as View)
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED)
        bottomSheetBehavior.setPeekHeight(0)

        errorBottomSheetBinding.retrySaving.setOnClickListener {
            MetricsEvents.makeUIAction(
                Action.SAVE_ERROR_DIALOG_RETRY_TAPPED
            ).report()
            mobileViewStateMachine.retrySaveError()
            errorSheetDialog.dismiss()
        }
        errorView.setOnClickListener {
            MetricsEvents.makeUIAction(
                Action.SAVE_ERROR_DIALOG_DISCARD_TAPPED
            ).report()
            mobileViewStateMachine.cancelSaveError()
            errorSheetDialog.dismiss()
        }
        errorSheetDialog.show()
    }

    /**
     * Closes the modal and opens the camera under request code 503, unless the state is being
     * restored.
     */
    fun TakingImageFromCameraState.doTakePicture() {
        dismissModal()
        if (!isRestoring) {
            cameraImageCapture!!.startCamera(owner as CytefenActivityBase, 503)
        }
    }

    /**
     * Copies the image on the global async queue into a temp file made by the copy policy. A
     * delayed progress dialog offers cancel, which detaches and cancels the pending call.
     * ImageEditLoadCallback receives the result.
     */
    fun CopyImageLocallyState.doLoadImageForEdit() {
        dismissModal()

        val loadBitmap = Dispatcher.getGlobal().getAsyncQueue().submit(Callable<LocalBitmap> {
            val policy = LocalCopyPolicy {
                File.createTempFile("upload", "tmp")
            }

            LocalBitmap(ExternalFile(imageUri), owner.contentResolver, policy)
        })

        owner.showDelayedProgress(owner.getString(R.string.loading_image)
        ) { imageEditRequestPendingModelCall.detachAndCancel() }
        imageEditRequestPendingModelCall.setCurrent(
            loadBitmap,
            ImageEditLoadCallback(loadBitmap, this@BaseMobileViewController, owner)
        )
    }

    /**
     * With zero rows, the toolbar and list are hidden in favour of the empty state and the
     * first-time tooltip is turned off. Otherwise the list is shown and redrawn.
     */
    val onCreateViewRowsUpdate: (Pair<*, *>?) -> Unit = {
        onRowsChanged()

        if (showCreateRowFab) {
            // addCardFabSlideOn returns at once when the FAB is not hidden, so this only brings
            // back a FAB that was hidden.
            addCardFabSlideOn()
        }

        if (_gridViewModel.currentData!!.gridRowCount == 0) {
            binding.mobileviewToolbar.visibility = View.GONE
            binding.mobileCardRecyclerView.visibility = View.GONE
            binding.emptyState.visibility = View.VISIBLE

            displayEmptyScreen()
            setFirstTimeUseTooltipVisibility(false)
        } else {
            binding.mobileviewToolbar.visibility = View.VISIBLE
            binding.mobileCardRecyclerView.visibility = View.VISIBLE
            binding.emptyState.visibility = View.GONE
            // The adapter takes the rows from the view model's live data; it only redraws here.
            rowCardAdapter.notifyDataSetChanged()
        }

        updateFloatingMessage(
            binding.floatingMessage,
            _gridViewModel.currentData!!.gridRowCount,
            _gridViewModel.currentData!!.isEditable,
            _gridViewModel.currentData!!.isCommentable
        )
    }

    /**
     * Gives long-press feedback, opens the fields modal, then dismisses the tooltip without
     * animation.
     */
    val onCreateViewFieldsClick: (View) -> Unit = { view ->
        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
        showFieldsToDisplay()
        // Make sure the tooltip is dismissed without animation.
        dismissFirstTimeUseTooltip(false)
    }

    /**
     * Toggling the switch fires its checked-change listener, which does the rest of the work.
     */
    val onCreateViewCompactSwitchClick: (View) -> Unit = { view ->
        binding.compactViewSwitch.toggle()
    }

    /**
     * Logs the toggle, collapses or expands every card, and stores the mode on the grid view
     * model.
     */
    private val onCreateViewCompactChecked: (CompoundButton, Boolean) -> Unit = { button, isChecked ->
        logCompactExpandButtonToggle(isChecked)
        button.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
        (binding.mobileCardRecyclerView.adapter as? RowCardAdapter)?.setAllCollapsed(isChecked)
        _gridViewModel.mobileViewIsInCompactMode = isChecked
    }

    val onCreateViewAddCardClick: (View) -> Unit = {
        onAddCardClick()
    }

    /**
     * Editable sheets get the read-write title, the body text and the empty-sheet message.
     * Read-only sheets hide the body and show comment-only or view-only.
     */
    open fun displayEmptyScreen() {
        if (_gridViewModel.currentData!!.isEditable) {
            binding.emptyTitle.setText(owner.getString(R.string.mobile_view_empty_state_title_read_write))
            binding.emptyBody.visibility = View.VISIBLE
            binding.floatingMessage.setDefaultMessage(R.string.gsm_empty_sheet, 0)
        } else if (_gridViewModel.currentData!!.isCommentable) {
            binding.emptyTitle.setText(owner.getString(R.string.mobile_view_empty_state_title_read_only))
            binding.emptyBody.visibility = View.GONE
            binding.floatingMessage.setDefaultMessage(R.string.card_view_comment_only, 0)
        } else {
            binding.emptyTitle.setText(owner.getString(R.string.mobile_view_empty_state_title_read_only))
            binding.emptyBody.visibility = View.GONE
            binding.floatingMessage.setDefaultMessage(R.string.card_view_view_only, 0)
        }
    }

    /**
     * Subclasses may override this; the default applies the companion's rules.
     */
    open fun updateFloatingMessage(floatingMessage: FloatingMessage, numItems: Int, isEditable: Boolean, isCommentable: Boolean) {
        BaseMobileViewController.updateFloatingMessage(floatingMessage, numItems, isEditable, isCommentable)
    }

    /**
     * Create the row card adapter.
     */
    open fun createRowCardAdapter(
        isCollapsedByDefault: Boolean = _gridViewModel.mobileViewIsInCompactMode,
        isMenuDisplayed: Boolean = isMenuDisplayed(),
        isRowCollapsed: MutableMap<Long, Boolean> = mutableMapOf()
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
     * Valid only after createView has set a RowCardAdapter on the list.
     */
    val rowCardAdapter: RowCardAdapter
        get() = binding.mobileCardRecyclerView.adapter as RowCardAdapter

    /**
     * Figure out if the user has scrolled down in the current sheet.  Note that this fires when the width is scrolled too.
     */
    fun createOnScrollChangeListener(): View.OnScrollChangeListener {
        // First, unless gestures are ignored, a delta above hidingThreshold shows the FAB and one
        // below its negative hides it, in both cases only while the card toolbar is not expanded.
        // Next, unless the scroll was started by code, an expanded toolbar collapses once the
        // delta passes 60 in either direction. Last, the new delta is stored, with vertical taking
        // priority over horizontal, so the checks above use the delta from the previous callback.
        return View.OnScrollChangeListener OnScrollChangeListener@{ _,
                                                                      newScrollX,
                                                                      newScrollY,
                                                                      oldScrollX,
                                                                      oldScrollY ->

            if (!ignoreScrollingGestures) {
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
                    scrolledDistance = oldScrollY - newScrollY
                }
                newScrollX != oldScrollX -> {
                    scrolledDistance = oldScrollX - newScrollX
                }
            }
        }
    }

    /**
     * A RecyclerView extension so it can be called inside the run block in createView.
     */
    fun RecyclerView.createOnScrollListener() =
        CardScrollListener(this, this@BaseMobileViewController)

    // Make sure flags are flipped off if someone touches the RV.
    fun createItemTouchListener() = object : RecyclerView.SimpleOnItemTouchListener() {
        // Never claims the event; any touch only marks later scrolls as user-driven.
        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            isScrollingProgrammed = false
            return false
        }
    }

    fun RecyclerView.createLayoutManager() = CardLayoutManager(this@BaseMobileViewController, this, owner)

    fun showFabIfRequired() {
        if (fabHiddenWithScroll) {
            addCardFabSlideOn()
        }
    }

    /**
     * Resets the translation, then fades out while moving down by fabTranslationVarY;
     * FabSlideOffListener receives the animation events.
     */
    fun addCardFabSlideOff() {
        val fab = binding.fabAddCard
        if (isAddCardFabHidden) {
            return
        }

        isAddCardFabHidden = true
        fab.translationY = 0f
        fab.animate()
            .alpha(0f)
            .y(fab.y + fabTranslationVarY)
            .setDuration(shortAnimationDuration)
            .setListener(FabSlideOffListener(fab))
    }

    /**
     * Starts shifted down and transparent, then moves up by the same distance while fading in.
     * With a base y of 1000, the FAB starts at 1250 and ends at 1000.
     */
    fun addCardFabSlideOn() {
        val fab = binding.fabAddCard
        if (!isAddCardFabHidden) {
            return
        }

        isAddCardFabHidden = false
        fab.translationY = fabTranslationVarY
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
        // Returns the larger of the settings container's measured height and the toolbar's minimum
        // height; a minimum of 140 and a measured 180 gives 180.
        val controlButtonsMinimumHeight = owner.resources.getDimensionPixelSize(R.dimen.mobile_view_toolbar_height)

        binding.mobileviewSettingsContainer.run {
            measure(WRAP_CONTENT, WRAP_CONTENT)

            return controlButtonsMinimumHeight.coerceAtLeast(measuredHeight)
        }
    }

    /**
     * Saves the chosen column ids as the displayed fields and rebuilds the card adapter so cards
     * show the new set. Returning true accepts the selection.
     */
    private fun showFieldsToDisplayResult(selection: List<ChoiceBottomSheetItem>): Boolean {
        baseMobileViewModel.updateFieldsToDisplay(
            selection.map {
                (it as MobileViewChoiceBottomSheetItem).columnId
            }.toSet()
        )
        resetRowCardAdapter()

        return true
    }

    /**
     * Each field becomes an item that starts checked when its column id is already displayed.
     */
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
        gridToolbar.setCurrentScrollingChild = { view -> gridToolbarBehavior.setCurrentScrollingChild(view) }

        // A header tap expands the toolbar only from the collapsed state.
        gridToolbar.onHeaderClickListener = Runnable {
            if (gridToolbarBehavior.state == BottomSheetBehavior.STATE_COLLAPSED) {
                MetricsEvents.makeUIAction(Action.QAT_INTO_EXPANDED, Label.UP_ARROW_TAP).report()
                gridToolbarBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }

        gridToolbarBehavior.setBottomSheetCallback(object : CustomBottomSheetBehavior.BottomSheetCallback() {

            // Last settled state of the sheet; it tells whether the sheet was expanded before the
            // current change.
            private var lastSteadyState: Int = BottomSheetBehavior.STATE_COLLAPSED

            // Dragging and settling are transient and never replace the last steady state.
            fun setLastSteadyState(newState: Int) {
                if (!(newState == BottomSheetBehavior.STATE_DRAGGING || newState == BottomSheetBehavior.STATE_SETTLING)) {
                    lastSteadyState = newState
                }
            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {

                // Hidden means the toolbar view is gone, the selection is cleared and the list
                // padding is removed. Any other state marks the toolbar expanded unless it is
                // collapsed.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    setGridToolbarVisible(false)
                    // Remove the extra padding from the recycler view so the content fills the whole screen.
                    updateRecyclerViewBottomPadding(0)
                } else {
                    gridToolbar.expanded = newState != BottomSheetBehavior.STATE_COLLAPSED
                }

                // Collapsing clears the selection and re-allows FAB gestures. A drag down from
                // expanded is logged; any other collapse removes the bottom padding.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    (binding.mobileCardRecyclerView.adapter as RowCardAdapter).clearSelection()
                    if (wasPreviouslyExpanded() && isResizingCausedByDragging) {
                        MetricsEvents.makeUIAction(Action.EXPANDED_INTO_QAT).report()
                    } else {
                        updateRecyclerViewBottomPadding(0)
                    }
                    ignoreScrollingGestures = false
                }

                // Expanding stops FAB gestures, cancels the toolbar translation, refreshes the
                // options menu, brings back a hidden FAB and logs a pull-up drag. It also pads the
                // list by the toolbar height less a fixed dimension, for example 400 - 40 = 360.
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    ignoreScrollingGestures = true
                    resetGridToolbarTranslation()

                    owner.invalidateOptionsMenu()

                    showFabIfRequired()

                    if (!wasPreviouslyExpanded() && isResizingCausedByDragging) {
                        MetricsEvents.makeUIAction(Action.QAT_INTO_EXPANDED, Label.PULL_UP).report()
                    }
                    setGridToolbarVisible(true)

                    val recyclerViewPadding =
                        owner.resources.getDimensionPixelSize(R.dimen.mobile_view_recyclerview_bottom_padding)
                    updateRecyclerViewBottomPadding(gridToolbar.height - recyclerViewPadding)
                    recyclerViewLayoutNeedsUpdate = true
                }

                // These run after the checks above, so wasPreviouslyExpanded in this call still
                // reflects the prior steady state.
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
                    BottomSheetBehavior.STATE_SETTLING -> {
                        // Still dragging
                    }
                    else -> {
                        isResizingCausedByDragging = false
                    }
                }
            }

            var isResizingCausedByDragging = false
            // Clamps the offset to the range 0 to 1, then crossfades and pads the list in
            // proportion. With an offset of 0.5, a 400 px toolbar and a 40 px dimension, the
            // padding is 160.
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                val position = MathUtil.clamp(slideOffset, 0f, 1f)
                gridToolbar.crossfade = position
                gridToolbar.expanded = position > 0

                // Grow the recycler view bottom padding with the slide offset so the whole content stays visible.
                val recyclerViewPadding = owner.resources.getDimensionPixelSize(R.dimen.mobile_view_recyclerview_bottom_padding)
                updateRecyclerViewBottomPadding((gridToolbar.height * position).toInt() - recyclerViewPadding)
            }
        })
    }

    /**
     * Padding is clipped only when it is zero or negative; with positive padding, cards can draw
     * into the area under the toolbar.
     */
    fun updateRecyclerViewBottomPadding(newBottomPadding: Int) {
        binding.mobileCardRecyclerView.apply{
            setPadding(0, 0, 0, newBottomPadding)
            clipToPadding = newBottomPadding <= 0
        }
    }

    fun onAddCardClick() {
        MetricsEvents.makeUIAction(Action.NEW_MOBILE_CARD).report()

        // A new mobile card always goes to the bottom of the grid, independent of any selected row
        _addCardDialogOpener.openAddCardDialog(AddCardParams(SheetColumnIndex(1), -1,
                ViewModelRowIndex(Int.MAX_VALUE), SheetEditor.RowInsertPolicy.SiblingAbove), R.string.new_entry_title)
    }

    /**
     * Full width in portrait and a fixed maximum width in landscape; a view without layout params
     * is only invalidated.
     */
    fun updateBarWidth(barLayout: View) {
        val isPortrait = ScreenUtil.isPortrait(owner)
        val width = if (isPortrait) {
            ViewGroup.LayoutParams.MATCH_PARENT
        } else {
            owner.getResources().getDimensionPixelSize(R.dimen.grid_toolbar_max_width_landscape)
        }
        val params = barLayout.layoutParams
        params?.width = width
        barLayout.setLayoutParams(params)
        barLayout.invalidate()
    }

    /**
     * With no adapter there is no toolbar to show.
     */
    private fun showCardToolbar(expandedAdapter: ToolbarAdapter?) {
        expandedAdapter ?: return
        binding.expandableToolbar.setToolbarContents(null, expandedAdapter, null,
                R.string.toolbar_root_content_description)

        setGridToolbarExpanded(true)
    }

    /**
     * Sets the toolbar contents and expands it, then fills the entries for this row.
     */
    fun showCardMenuController(rowId: RowId) {
        showCardToolbar(_expandedToolbarAdapter)
        prepareToolbarEntries(rowId)
    }

    /**
     * Requires a SheetViewModel whenever an adapter exists. Items are enabled from row flags and
     * data permissions, and the click listener is replaced with one bound to this row.
     */
    fun prepareToolbarEntries(rowId: RowId) {
        if (_expandedToolbarAdapter == null) {
            return
        }
        val viewModelData = (_gridViewModel as SheetViewModel).currentData!!
        val rowIndex = viewModelData.getRowIndex(rowId)
        val row = viewModelData.getRow(rowIndex) as? GridRow

        prepareMobileToolbar(binding.expandableToolbar, _expandedToolbarAdapter!!,
                viewModelData.getRowFlags(rowIndex), viewModelData.isReadOnly,
                viewModelData.isAttachmentsEnabled, row?.isCommentable ?: false, row?.rowHasProof() ?: false)

        binding.expandableToolbar.onItemClickListener = (object: ExpandableToolbar.ItemClickListener{
            override fun onItemClick(view: View, item: ActionItem) {
                handleToolbarAction(item, rowId)
            }
        })

        binding.expandableToolbar.prepareToolbarAssociatedDataForGrid(rowId.asLong(), _gridViewModel)
    }

    /**
     * Returns whether the toolbar was expanded and so got collapsed; back handling relies on this
     * result.
     */
    fun closeCardToolbar(): Boolean {
        if (isToolbarExpanded()) {
            setGridToolbarExpanded(false)
            return true
        }
        return false
    }

    fun isToolbarExpanded(): Boolean {
        return expandableToolbarBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * The row index is looked up from the id at tap time; an item not listed here throws.
     */
    private fun handleToolbarAction(item: ActionItem, rowId: RowId) {
        val viewModelData = _gridViewModel.currentData
        val rowIndex = viewModelData!!.getRowIndex(rowId)

        when (item) {
            ActionItem.MOBILE_VIEW_TOOLBAR_ATTACHMENT_COUNT -> {
                MetricsEvents.makeUIAction(Action.MOBILE_TOOLBAR_VIEW_ATTACHMENTS_TAPPED).report()

                rowCardListener.showAttachments(rowId)
            }
            ActionItem.MOBILE_VIEW_TOOLBAR_ADD_ATTACHMENT -> {
                showAttachOptions(rowIndex.asInt(), object: GridActivity.BottomSheetDialogListener {
                    // Whether onClosed should expand the toolbar again and reselect the row.
                    var expandToolbarOnBottomDialogDismiss: Boolean = false
                    override fun onOpened() {
                        MetricsEvents.makeUIAction(Action.MOBILE_TOOLBAR_ADD_ATTACHMENTS_TAPPED).report()
                        // Collapse an expanded toolbar while the attachment options are shown and
                        // remember to expand it again once they are dismissed
                        expandToolbarOnBottomDialogDismiss = false
                        if (expandableToolbarBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                            expandableToolbarBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED)
                            expandToolbarOnBottomDialogDismiss = true
                        }
                    }

                    override fun onClosed() {
                        if (expandToolbarOnBottomDialogDismiss) {
                            expandableToolbarBehavior.setState(BottomSheetBehavior.STATE_EXPANDED)
                            (binding.mobileCardRecyclerView.adapter as RowCardAdapter).setSelection(rowId)
                        }
                    }

                    override fun onBackPressed() {
                    }
                })
            }

            ActionItem.MOBILE_VIEW_TOOLBAR_COMMENT_COUNT -> {
                MetricsEvents.makeUIAction(Action.MOBILE_TOOLBAR_VIEW_COMMENTS_TAPPED).report()

                rowCardListener.showConversations(rowId)
            }

            ActionItem.MOBILE_VIEW_TOOLBAR_ADD_COMMENT -> {
                MetricsEvents.makeUIAction(Action.MOBILE_TOOLBAR_ADD_COMMENTS_TAPPED).report()

                rowCardListener.showConversations(rowId)
            }

            ActionItem.MOBILE_VIEW_TOOLBAR_EDIT_ROW -> {
                if (isSelectionEditable(rowId)) {
                    MetricsEvents.makeUIAction(Action.MOBILE_TOOLBAR_EDIT_TAPPED).report()
                } else {
                    MetricsEvents.makeUIAction(Action.MOBILE_TOOLBAR_VIEW_TAPPED).report()
                }
                _hostCallback?.onEditRow(rowId.asLong())
            }

            ActionItem.MOBILE_VIEW_TOOLBAR_UPDATE_REQUEST -> {
                MetricsEvents.makeUIAction(Action.MOBILE_TOOLBAR_REQUEST_UPDATE_TAPPED).report()
                _hostCallback?.onUpdateRequest(rowIndex.asInt())
            }

            ActionItem.MOBILE_VIEW_TOOLBAR_SEND_ROW -> {
                MetricsEvents.makeUIAction(Action.MOBILE_TOOLBAR_SEND_ROW_TAPPED).report()
                _hostCallback?.onSendRow(rowIndex.asInt())
            }

            ActionItem.MOBILE_VIEW_TOOLBAR_SEND_ROW_LINK -> {
                MetricsEvents.makeUIAction(Action.MOBILE_TOOLBAR_SEND_ROW_LINK_TAPPED).report()
                _hostCallback?.onSendRowLink(rowIndex.asInt())
            }

            ActionItem.MOBILE_VIEW_TOOLBAR_INSERT_ABOVE -> {
                // Once the insert reports the new row's id, that row is scrolled to and its
                // toolbar opened.
                rowOperations?.onInsertAbove(rowIndex.asInt(), { rowId ->
                    scrollToItemAndOpenToolbar(rowId)
                })
            }

            ActionItem.MOBILE_VIEW_TOOLBAR_INSERT_BELOW -> {
                rowOperations?.onInsertBelow(rowIndex.asInt(), { rowId ->
                    scrollToItemAndOpenToolbar(rowId)
                })
            }

            ActionItem.MOBILE_VIEW_TOOLBAR_DELETE -> {
                MetricsEvents.makeUIAction(Action.MOBILE_TOOLBAR_DELETE_TAPPED).report()
                // After a delete, the card toolbar closes.
                rowOperations?.onDelete(rowIndex.asInt(), {
                    closeCardToolbar()
                })
            }

            ActionItem.MOBILE_VIEW_TOOLBAR_OPEN_PROOF -> {
                MetricsEvents.makeUIAction(Action.MOBILE_TOOLBAR_OPEN_PROOF_TAPPED).report()
                rowCardListener.openProof(rowId)
            }

            else -> throw IllegalStateException("unexpected mobile view toolbar action $item")
        }
    }

    /**
     * Snapshots the rows before rebuilding so the view model can report which positions changed.
     * With none reported, the whole list redraws; otherwise only those items do.
     */
    fun reloadData(gridEventSheetChanges: GridEventSheetChanges?) {
        updateFilterBarCount()
        val originalRows = baseMobileViewModel.rows
        baseMobileViewModel.rebuildData(gridEventSheetChanges)
        val modifiedRows = baseMobileViewModel.getRowPositionsToNotify(gridEventSheetChanges,
                originalRows)

        if (modifiedRows.isEmpty())
            binding.mobileCardRecyclerView.adapter?.notifyDataSetChanged()
        else
            for (rowPosition in modifiedRows)
                binding.mobileCardRecyclerView.adapter?.notifyItemChanged(rowPosition.toInt())
    }

    // Bit 1 of the row flags marks an editable row
    fun isSelectionEditable(rowId: RowId): Boolean {
        val viewModelData = _gridViewModel.currentData
        val rowIndex = viewModelData!!.getRowIndex(rowId)
        return ((_gridViewModel as SheetViewModel).currentData!!.getRowFlags(rowIndex.asInt()) and
                1) != 0
    }

    /**
     * The link, file and camera entries appear only when the data allows them. Back is passed to
     * the listener and closes the sheet, and showing or dismissing the sheet calls onOpened or
     * onClosed.
     */
    fun showAttachOptions(rowIndex: Int, listener: GridActivity.BottomSheetDialogListener) {
        val bottomSheetDialog = GridBottomSheet(owner)
        bottomSheetDialog.setContentView(R.layout.grid_bottom_sheet)

        val attachLink = bottomSheetDialog.findViewById<View>(R.id.attachLink)!!
        val viewModelData = _gridViewModel.currentData
        if (viewModelData!!.hasAttachmentLinkOptions()) {
            attachLink.setOnClickListener {
                bottomSheetDialog.dismiss()
                onOpenAddLinkForRow(rowIndex)
            }
        } else {
            attachLink.visibility = View.GONE
        }

        val attachCopy = bottomSheetDialog.findViewById<View>(R.id.attachCopy)!!
        val takePicture = bottomSheetDialog.findViewById<View>(R.id.take_picture)!!
        val currentViewModelData = _gridViewModel.currentData
        if (currentViewModelData!!.isLocalUploadEnabled) {
            attachCopy.setOnClickListener {
                bottomSheetDialog.dismiss()
                onOpenAddFileForRow(rowIndex)
            }

            takePicture.setOnClickListener {
                bottomSheetDialog.dismiss()
                onOpenAttachmentsForRow(rowIndex, true)
            }
        } else {
            attachCopy.visibility = View.GONE
            takePicture.visibility = View.GONE
        }

        bottomSheetDialog.setOnKeyListener { _: DialogInterface, keyCode: Int, _: KeyEvent ->
            if (KeyEvent.KEYCODE_BACK == keyCode) {
                listener.onBackPressed()
                bottomSheetDialog.dismiss()
                true
            } else
                false
        }

        bottomSheetDialog.setOnShowListener { listener.onOpened() }

        bottomSheetDialog.setOnDismissListener { listener.onClosed() }

        bottomSheetDialog.show()
    }

    /**
     * Requires a GridRow with a locator at this view model index.
     */
    private fun getRowLocator(rowIndex: Int): Locator<Row> {
        val row = _gridViewModel.currentData!!.getRow(rowIndex) as GridRow
        return row.getLocator(_gridViewModel)!!
    }

    /**
     * Attachment screens start under request code 502, which reloads data on return with result
     * code 2.
     */
    fun onOpenAddLinkForRow(rowIndex: Int) {
        val rowLocator = getRowLocator(rowIndex)
        AttachmentListActivity.startWithAddLink(owner, rowLocator, 502, true)
    }

    fun onOpenAddFileForRow(rowIndex: Int) {
        val rowLocator = getRowLocator(rowIndex)
        AttachmentListActivity.startWithAddFile(owner, rowLocator, 502, true)
    }

    fun onOpenAttachmentsForRow(rowIndex: Int, openCamera: Boolean) {
        val rowLocator = getRowLocator(rowIndex)
        if (openCamera) {
            AttachmentListActivity.startWithCamera(
                owner, rowLocator, 502, true
            )
        } else {
            AttachmentListActivity.startForResult(
                owner, rowLocator, 502
            )
        }
    }

    /**
     * The crossfade changes right away, while the state change is posted to the main handler and
     * runs on a later loop pass. Closing hides the toolbar when skipCollapsed is set and collapses
     * it otherwise.
     */
    fun setGridToolbarExpanded(expanded: Boolean) {
        binding.expandableToolbar.crossfade = if (expanded) 1f else 0f
        if (expanded) {
            handler.post {
                expandableToolbarBehavior.setState(BottomSheetBehavior.STATE_EXPANDED)
            }
        } else {
            if (expandableToolbarBehavior.skipCollapsed) {
                handler.post {
                    expandableToolbarBehavior.setState(BottomSheetBehavior.STATE_HIDDEN)
                }
            } else {
                handler.post {
                    expandableToolbarBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED)
                }
            }
        }
    }

    /* ViewControllerWithPermissions */

    override fun onPermissionsGranted(permission: PermissionDescriptor, requestInfo: Bundle?): Boolean {
        // Returns true only for the camera and contacts permissions, whose results are passed to
        // the state machine.
        return when (permission) {
            Permitter.PERMISSION_REQUEST_CAMERA_WITH_STORAGE,
            Permitter.PERMISSION_REQUEST_CAMERA -> {
                mobileViewStateMachine.cameraPermissionGranted()
                true
            }
            Permitter.PERMISSION_REQUEST_CONTACTS -> {
                mobileViewStateMachine.contactPermissionGranted()
                true
            }
            else -> false
        }
    }

    override fun onPermissionsDenied(permission: PermissionDescriptor, requestInfo: Bundle?) {
        when (permission) {
            Permitter.PERMISSION_REQUEST_CAMERA_WITH_STORAGE,
            Permitter.PERMISSION_REQUEST_CAMERA ->
                mobileViewStateMachine.cameraPermissionDenied()

            Permitter.PERMISSION_REQUEST_CONTACTS ->
                mobileViewStateMachine.contactPermissionDenied()
        }
    }

    /**
     * Only camera requests are reported here, as a denial.
     */
    override fun onPermissionsTooManyRequests(permission: PermissionDescriptor, requestInfo: Bundle?) {
        if (permission === Permitter.PERMISSION_REQUEST_CAMERA_WITH_STORAGE ||
            permission === Permitter.PERMISSION_REQUEST_CAMERA
        ) {
            mobileViewStateMachine.cameraPermissionDenied()
        }
    }

    /**
     * Measures and fills the filter bar and starts listening for grid updates. After the lifecycle
     * start, it opens the initial card if one was given; this happens on every start.
     */
    override fun onStart() {
        computeAppBarHeight()
        refreshFilterBar()
        updateFilterBarCount()
        _gridViewModel.addUpdateStateListener(gridUpdateStateListener)
        super<ViewControllerLifecycleOwner>.onStart()
        _initialSelectedCardId?.let {
            scrollToItemAndOpenToolbar(it)
        }
    }

    /**
     * Invalid ids and rows missing from current data are ignored. The card is selected and the
     * anchor is clamped to the list, so position 12 in a 10-item list gives 9. If the toolbar
     * still has to expand, scrolling is deferred through hasPendingScrolling; otherwise the
     * entries are refreshed and the list scrolls now, flagged as programmatic so the scroll does
     * not collapse the toolbar.
     */
    fun scrollToItemAndOpenToolbar(id: Long, showToolBar: Boolean = true) {
        val rowId = RowId(id)
        if (!rowId.isValid) return
        val gridRow = _gridViewModel.currentData!!.getGridRowById(rowId.asLong()) ?: return
        val recyclerView = binding.mobileCardRecyclerView
        val cardAdapter = recyclerView.adapter as RowCardAdapter
        cardAdapter.setSelection(rowId)
        val rowPosition = baseMobileViewModel.getGridRowPosition(gridRow)
        anchorPosition = min(rowPosition, max(0, recyclerView.adapter!!.itemCount - 1))

        if (showToolBar && expandableToolbarBehavior.state != BottomSheetBehavior.STATE_EXPANDED) {
            hasPendingScrolling = true
            showCardMenuController(rowId)
            return
        }

        if (showToolBar) {
            prepareToolbarEntries(rowId)
        }
        isScrollingProgrammed = true
        val manager = binding.mobileCardRecyclerView.layoutManager as? LinearLayoutManager
        manager?.scrollToPositionWithOffset(anchorPosition, 0)
    }

    /**
     * Unhooks the listeners added in onCreate, onStart and createView and cancels the coroutines.
     * Only a final destroy closes the modal and drops edits; a resumable one keeps them.
     */
    override fun onDestroy(isResumable: Boolean) {
        _bitmapCache.removeLoadCallback(imageLoadCallback)
        controllerScope.cancel()
        _gridViewModel.removeUpdateStateListener(gridUpdateStateListener)
        binding.appBar.removeOnOffsetChangedListener(onOffsetChangedListener)
        if (!isResumable) {
            dismissModal()
            _gridViewModel.abandonEditsAndExitEditMode()
        }
        super.onDestroy(isResumable)
    }

    fun handleTakingPictureFailure() {
        // With a cell editor only the image addition is cancelled; otherwise camera mode is exited.
        if (hasCellEditor()) {
            mobileViewStateMachine.cancelAddingImage()
        } else {
            mobileViewStateMachine.exitCameraMode()
        }
    }

    /**
     * A valid pending change is applied before the view model leaves edit mode; without a cell
     * editor, it just leaves.
     */
    fun exitEditMode() {
        if (hasCellEditor()) {
            stopEditMode()
        }
        _gridViewModel.abandonEditsAndExitEditMode()
    }

    /**
     * Before createView there is no adapter to clear.
     */
    fun clearEditFieldSelection() {
        if (::binding.isInitialized) {
            val cardAdapter = binding.mobileCardRecyclerView.adapter as RowCardAdapter
            cardAdapter.setEditingSelection(null, null)
        }
    }

    /**
     * 501 and 502 reload on result code 2, and 503 completes the camera capture. 504 is the image
     * picker: file URIs need the upload permission and continue here only when obtainPermissions
     * returns true. 505 is the photo editor, whose result URI is in the "file" extra.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            501 -> {
                if (resultCode == 2) {
                    _gridViewModel.reloadData(owner)
                }
            }
            502 -> {
                if (resultCode == 2) {
                    _gridViewModel.reloadData(owner)
                }
            }
            503 -> {
                if (resultCode == AppCompatActivity.RESULT_OK) {
                    cameraImageCapture!!.onCaptureSucceeded(owner, object : CameraImageCapture.CaptureResult {
                        override fun onSucceed(file: ExternalFile, uri: Uri) {
                            editNewImage(uri)
                        }

                        override fun onFail() {
                            handleTakingPictureFailure()
                        }
                    })
                } else {
                    handleTakingPictureFailure()
                }
            }
            504 -> {
                if (resultCode == AppCompatActivity.RESULT_OK) {
                    val uri = data!!.data
                    uri?.let {
                        if ("file".equals(it.scheme, ignoreCase = true)) {
                            val bundle = Bundle()
                            bundle.putParcelable("image_uri", it)
                            if (owner.obtainPermissions(Permitter.PERMISSION_REQUEST_UPLOAD_FILE, bundle)) {
                                editNewImage(it)
                            }
                        } else {
                            editNewImage(it)
                        }
                    }
                }
            }
            505 -> {
                if (resultCode == AppCompatActivity.RESULT_OK) {
                    val imageUri = data!!.getParcelableExtra<Parcelable>("file")!! as Uri
                    mobileViewStateMachine.onImageEditSuccess(imageUri)
                } else {
                    mobileViewStateMachine.onImageEditCancelled()
                }
            }
            else -> {
            }
        }
    }

    /**
     * Loads the bitmap on the global async queue; NewImageCallback receives the result through the
     * pending model call.
     */
    fun handleNewImage(imageFile: ExternalFile) {
        // Load the bitmap on the async queue; the pending model call tracks the current request
        val future = Dispatcher.getGlobal().asyncQueue.submit(Callable<LocalBitmap> {
            LocalBitmap(imageFile, owner.contentResolver)
        })
        imageRequestPendingModelCall.setCurrent(future, NewImageCallback(future, this, owner))
    }

    fun editNewImage(imageUri: Uri) {
        mobileViewStateMachine.imageSelected(imageUri)
    }

    /* ViewControllerWithMenu */

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_refresh -> {
                recordRefreshMetrics()
                triggeredByUser = true
                mobileViewStateMachine.refresh()
                return true
            }
            R.id.menu_filter -> {
                showFilterDialog()
                return true
            }
            R.id.menu_search -> closeCardToolbar()
        }
        return false
    }

    private fun recordRefreshMetrics() {
        if (_gridViewModel.currentData!!.isFilteringEnabled) {
            MetricsEvents.makeUIAction(Action.REFRESH_FILTER_APPLIED).report()
        }
    }

    /**
     * Keeps the menu for state transitions. Only during the initial load does it disable items
     * while the grid updates or refreshes. Returns false.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        this.menu = menu
        if (isShowingProgressBar) {
            menu.setMenuItemsEnableState(
                !(currentState == GridViewModel.GridUpdateState.UPDATING ||
                    currentState == GridViewModel.GridUpdateState.REFRESHING)
            )
        }
        return false
    }

    /**
     * Items missing from this menu are skipped.
     */
    fun Menu.setMenuItemsEnableState(isEnabled: Boolean) {
        intArrayOf(
            R.id.menu_refresh,
            R.id.menu_share,
            R.id.menu_filter,
            R.id.menu_search,
            R.id.menu_view_mode,
            R.id.menu_overflow,
            R.id.menu_conversation
        ).forEach { findItem(it)?.isEnabled = isEnabled }
    }

    /**
     * Leaves the old value if the theme has no actionBarSize.
     */
    fun computeAppBarHeight() {
        val typedValue = TypedValue()
        if (owner.theme.resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            appbarHeight = typedValue.getDimension(owner.resources.displayMetrics).roundToInt()
        }
    }

    /**
     * Filters exist only for sheet view models; choosing one activates it and reports a metric.
     */
    fun showFilterDialog() {
        val sheetViewModel = _gridViewModel as? SheetViewModel ?: return
        commonUiController.showFilterDialog(sheetViewModel) {
            sheetViewModel.setActiveFilter(owner, it)
            MetricsEvents.makeUIAction(Action.SHEET_FILTER_CHANGED)
                    .report()
        }

    }

    /**
     * A filter change updates the bar and runs a local refresh through the machine.
     */
    override fun onFilteringChanged() {
        refreshFilterBar()
        updateFilterBarCount()
        mobileViewStateMachine.refreshLocally()
    }

    private fun refreshViewModel() {
        refreshViewModel(true)
    }

    /**
     * Hands the user-triggered flag to the view model, marking reports separately, then resets it
     * so only one refresh counts as user-triggered.
     */
    fun refreshViewModel(forceReload: Boolean) {
        _gridViewModel.setTriggeredByUser(triggeredByUser, _gridViewModel is ReportViewModel)
        this.triggeredByUser = false
        _gridViewModel.refreshGrid(owner, null, forceReload, null, refreshGridListener)
    }

    fun reloadViewModel() {
        _gridViewModel.reloadData(owner)
    }

    /**
     * Requires current data to be non-null SheetData.
     */
    fun updateFilterBarCount() {
        val filterBarViewModel = _gridViewModel.currentData as SheetViewModel.SheetData
        binding.filterbar.visibleRows = filterBarViewModel.filteredGridRowCount
        binding.filterbar.totalRows = filterBarViewModel.gridRowCount
    }

    /**
     * The bar is shown only for sheets with filtering and is named after the active filter. It is
     * expanded only in portrait without a forced collapse.
     */
    fun refreshFilterBar() {
        val filterBarViewModel = _gridViewModel.currentData as SheetViewModel.SheetData?
        if (filterBarViewModel != null && filterBarViewModel.isFilteringEnabled) {
            binding.filterbar.visibility = View.VISIBLE
            binding.filterbar.filterName =
                    filterBarViewModel.availableFilters[filterBarViewModel.activeFilterId].name
            binding.filterbar.collapsed =
                    !(ScreenUtil.isPortrait(binding.filterbar.context) && !forceFilterbarCollapsed)
            binding.filterbar.expandedRowStringPlurals = R.plurals.filterbar_rowcount_expanded_rows
        } else {
            binding.filterbar.visibility = View.GONE
        }
    }

    override fun reloadData() {
        reloadData(null)
    }

    override fun getPersistenceId(): String {
        return SHEET_VIEW_PERSISTENCE_ID
    }

    /**
     * Image URIs, camera capture state and the machine's state survive recreation under the keys
     * in the companion.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable(EDITING_IMAGE_URI_ORIGINAL, originalEditingImageUri)
        outState.putParcelable(EDITING_IMAGE_URI_TEMPORARY, temporaryEditingImageUri)
        outState.putParcelable(EDITING_IMAGE_INDICES, cameraImageCapture)
        outState.putParcelable(STATE_MACHINE, mobileViewStateMachine.save())
    }

    /**
     * A missing capture entry yields a fresh CameraImageCapture, and the machine is restored only
     * when its bundle exists.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        originalEditingImageUri = savedInstanceState.getParcelable(EDITING_IMAGE_URI_ORIGINAL)
        temporaryEditingImageUri = savedInstanceState.getParcelable(EDITING_IMAGE_URI_TEMPORARY)
        cameraImageCapture = savedInstanceState.getParcelable(EDITING_IMAGE_INDICES)
                ?: CameraImageCapture()
        savedInstanceState.getBundle(STATE_MACHINE)?.also {
            mobileViewStateMachine.restore(it)
        }
    }

    override fun getToolbar(): MaterialToolbar {
        return binding.toolbar
    }

    override fun getToolbarTitle(): TextView {
        return binding.toolbarTitleText
    }

    /**
     * Chooses the modal by cell type; contact lists use the edit context's current cell column and
     * its cell editor. Types without a modal return without touching editingModal.
     */
    fun openModal(cellType: ColumnType.CellType?) {
        val newModal: MobileViewModal = when (cellType) {
            ColumnType.CellType.FREE_LIST -> FreeListEditingModal(_gridViewModel, modalOwner, owner)
            ColumnType.CellType.CONTACT_LIST -> {
                val columnModel = columnViewModelFor(editContext().editCellIndex!!)
                val contactListParameters = ContactListParameters(
                        columnModel.allowsMultipleValues(),
                        columnModel.isValidated,
                        columnModel.contactListOptions)
                ContactsEditingModal(owner,
                        owner.session,
                        userSettingsProvider,
                        contactsRepository,
                        contactsSearchRepository,
                        modalOwner,
                        contactListParameters,
                        _gridViewModel.editContext!!.cellEditor!!,
                        columnModel.title)
            }
            ColumnType.CellType.TEXT_NUMBER, ColumnType.CellType.PROJECT_DURATION, ColumnType.CellType.PROJECT_PREDECESSORS -> TextNumberEditModal(
                    _gridViewModel, _bitmapCache, modalOwner, this, owner)
            ColumnType.CellType.BOOLEAN -> BooleanEditingModal(_gridViewModel, modalOwner, owner)
            ColumnType.CellType.SYMBOL -> SymbolEditingModal(_gridViewModel, modalOwner, owner)
            ColumnType.CellType.DATE, ColumnType.CellType.DATE_TIME, ColumnType.CellType.PROJECT_DATE -> DateEditingModal(
                    _gridViewModel, modalOwner, object : DateEditingModal.DialogCallback {
                override fun requestShowDialog(dialog: Dialog) {
                    owner.showDialog(dialog)
                }

                override fun requestDismissDialog(dialog: Dialog) {
                    owner.dismissDialog(dialog)
                }
            }, owner)
            null -> null
            else -> null
        } ?: return
        editingModal = newModal
        newModal.show()
    }

    /**
     * Requires the column to have a cell type.
     */
    fun openModal(columnViewModel: ColumnViewModel) {
        openModal(columnViewModel.cellType!!)
    }

    /**
     * In portrait the FAB dodges bottom inset edges; in landscape it does not.
     */
    fun updateFabAnchor() {
        val params = binding.floatingFabContainer.layoutParams as CoordinatorLayout.LayoutParams?
        if (params != null) {
            params.dodgeInsetEdges = if (ScreenUtil.isPortrait(owner)) {
                Gravity.BOTTOM
            } else {
                Gravity.NO_GRAVITY
            }
        }
    }

    /**
     * The scanned code is parsed as input and marked as changed only when it is not empty. The
     * text modal reopens whether a code arrived or the scan was cancelled.
     */
    override fun launchBarcode() {
        MetricsEvents.makeUIAction(Action.MOBILE_TEXT_COLUMN_EDIT_BUTTONS, "Barcode").report()
        dismissModal()
        commonUiController.startBarcodeScanner(object : ControllerResultReceiver {
            override fun receive(barcode: Barcode) {
                val code = barcode.getStringValue()
                cellEditor().parseInput(code, code.isNotEmpty())
                openModal(ColumnType.CellType.TEXT_NUMBER)
            }

            override fun cancel() {
                openModal(ColumnType.CellType.TEXT_NUMBER)
            }
        })
    }

    fun dismissModal() {
        editingModal?.dismissSilently()
        editingModal = null
    }

    /**
     * Acts only when the parse is valid: it applies the change, drops a hyperlink if needed, then
     * stops the edit context and the editor.
     */
    fun stopEditMode() {
        val cellEditor = cellEditor()
        if (cellEditor.isParserResultValid) {
            cellEditor.applyChangeToSheet()
            editContext().removeHyperlinkIfNeeded()
            editContext().stopEdit()
            cellEditor.stop()
        }
    }

    override fun launchLocation() {
        MetricsEvents.makeUIAction(Action.MOBILE_TEXT_COLUMN_EDIT_BUTTONS, "Location").report()
        mobileViewStateMachine.pickLocation()
    }

    override fun launchCamera() {
        MetricsEvents.makeUIAction(Action.MOBILE_TEXT_COLUMN_EDIT_BUTTONS, "Camera").report()
        mobileViewStateMachine.takePictureFromCamera()
    }

    override fun launchImagePicker() {
        MetricsEvents.makeUIAction(Action.MOBILE_TEXT_COLUMN_EDIT_BUTTONS, "Image").report()
        val selectAttachment = createPickFileIntent(true, "image/*")
        owner.startActivityForResult(selectAttachment, SELECT_ATTACHMENT_REQUEST_CODE)
    }

    /**
     * Requires an edit context with a cell editor; hasCellEditor checks for this without failing.
     */
    fun cellEditor(): CellEditor {
        return _gridViewModel.editContext!!.cellEditor!!
    }

    fun editContext(): EditContext {
        return _gridViewModel.editContext!!
    }

    /**
     * Reports a missing edit context or cell editor to metrics and returns false.
     */
    fun hasCellEditor(): Boolean {
        if (_gridViewModel.editContext == null) {
            MetricsReporter.getInstance()
                    .reportException(
                            Exception("there is no editContext"), "EditContext is null")
            return false
        } else if (_gridViewModel.editContext!!.cellEditor == null) {
            MetricsReporter.getInstance()
                    .reportException(
                            Exception("there is no cellEditor"), "CellEditor is null")
            return false
        }
        return true
    }

    /**
     * Needs the fields live data to hold a value. The sheet is 40 percent of the window height, so
     * a 2000 px window gives 800 px.
     */
    fun showFieldsToDisplay() {
        MetricsEvents.makeUIAction(Action.MOBILE_FIELDS_TO_DISPLAY)
                .report()
        val fields = baseMobileViewModel.fieldsLiveData.value?.first!!
        val contactBottomSheetAdapterViewModel =
                buildFieldsToDisplayViewModel(fields, baseMobileViewModel.fieldsToDisplay)

        ChoiceBottomSheetDialogFragment.newInstance(contactBottomSheetAdapterViewModel,
                (ScreenUtil.getCurrentWindowHeight(owner) * 0.4).toInt()) { selection ->
            showFieldsToDisplayResult(selection)
        }.show(owner.activity.supportFragmentManager, "bottom_sheet")
    }

    /**
     * Recreates the card adapter, keeping its collapse state and the current scroll position.
     */
    fun resetRowCardAdapter() {
        // we need to save position of the item that is on the top before recreating adapter
        (binding.mobileCardRecyclerView.adapter as? RowCardAdapter)?.let { oldAdapter ->
            val scrolledInfo = (binding.mobileCardRecyclerView.layoutManager as LinearLayoutManager)
                    .let {
                        // Saves the first visible item and its top offset, or 0 if its view is
                        // gone, so the new adapter opens at the same spot.
                        val firstItemPosition = it.findFirstVisibleItemPosition()
                        val top = it.findViewByPosition(firstItemPosition)?.top ?: 0
                        Pair(firstItemPosition, top)
                    }
            // Keeps the old adapter's default collapse state and per-row map, and reads the menu
            // flag fresh.
            binding.mobileCardRecyclerView.adapter = createRowCardAdapter(
                    oldAdapter.isCollapsedByDefault,
                    isMenuDisplayed(),
                    oldAdapter.isRowCollapsed)
            // Marks the restoring scroll as programmatic so it cannot collapse the toolbar.
            isScrollingProgrammed = true
            (binding.mobileCardRecyclerView.layoutManager as LinearLayoutManager)
                    .scrollToPositionWithOffset(scrolledInfo.first, scrolledInfo.second)
        }
    }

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

    /**
     * Subclass layout choice, passed to each card adapter.
     */
    abstract val narrowVerticalMode: Boolean

    /**
     * Decides editability for a grid cell; the state machine asks through its grid provider.
     */
    abstract fun isCellEditable(cell: MainGridCell): Boolean

    override fun onActionBarUpdate() : ActionBarState? = null

    /**
     * A refresh request remembers any added row, so refreshGridListener selects it after the
     * refresh. A reload just reloads, and otherwise an added row is scrolled to directly.
     */
    override fun closedWithStatus(gridStatus: RowEditorController.GridStatus.Value, addedRowId: Long?) {
        if (gridStatus == RowEditorController.GridStatus.Value.RefreshNeeded) {
            if (addedRowId != null) this.addedRowId = addedRowId
            mobileViewStateMachine.refresh()
        } else if (gridStatus == RowEditorController.GridStatus.Value.ReloadNeeded) {
            reloadViewModel()
        } else if (addedRowId != null) {
            scrollToItemAndOpenToolbar(addedRowId)
        }
    }

    fun storeConstraintsSettingsBar() {
        settingsBarContainerConstraintSet.clone(binding.mobileviewSettingsContainer)
    }

    /**
     * Restores the constraints saved by storeConstraintsSettingsBar and lays the container out
     * again.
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

    /**
     * Delegates to the subclass's single-flag setTooltipContent.
     */
    fun setFirstTimeUseTooltipVisibility(visible: Boolean) {
        setTooltipContent(visible)
    }

    abstract val showCreateRowFab: Boolean

    /**
     * Must be non-null for sheet view models; createView asserts this.
     */
    abstract val rowOperationCallbackImpl: RowOperationCallbackImpl?

    abstract val firstTimeToolTipFlag: PersistentFlagBase

    abstract fun updateTooltipDimensions()

    /**
     * setTooltipContent is implemented in the subclasses.
     */
    abstract fun setTooltipContent(visible: Boolean)

    abstract fun areCellsClickable(): Boolean

    /**
     * The ActionState and ActionFailureState hooks do nothing unless a subclass overrides them.
     */
    open fun ActionState.doAction() { /*  No-op  */ }

    open fun ActionFailureState.doEnterActionErrorState() { /*  No-op  */ }

    open fun performAction(rowId: Long, actionId: String,  position: Int) {
    /* No-op */
    }

    /**
     * closedWithLavAction does nothing here.
     */
    override fun closedWithLavAction(actionId: String, rowId: Long?) { /* No-op */
    }

    abstract fun isMenuDisplayed(): Boolean

    abstract fun onCardClick(rowId: Long)

    /**
     * Maps commit results to the machine. Success shows "saved", and both success and failure
     * leave edit mode and redraw the cards. The two error handlers store the message for the error
     * sheet before notifying the machine, and a missing row shows the message prepared in
     * doSaving.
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
            gridViewModel.abandonEditsAndExitEditMode()
            recyclerViewAdapter.notifyDataSetChanged()
            mobileViewStateMachine.onSaveSuccess(needsRefresh)
        }

        override fun onFailure(ex: Throwable?) {
            gridViewModel.abandonEditsAndExitEditMode()
            recyclerViewAdapter.notifyDataSetChanged()
            mobileViewStateMachine.onSaveFailed()
        }

        override fun onHandleError(e: Throwable) {
            saveErrorMessage = GridErrorUtil.getGridEditErrorMessage(binding.mobileCardRecyclerView.context, e)
            mobileViewStateMachine.onSaveFailedUnexpectedError()
        }

        override fun onHandleParsingError(parsingException: Throwable) {
            saveErrorMessage = GridErrorUtil.getGridEditErrorMessage(binding.mobileCardRecyclerView.context, parsingException)
            mobileViewStateMachine.onSaveParsingFailedError()
        }

        override fun onRowNotFound() {
            floatingMessage.showActiveMessageWithTimeout(error, 0)
            recyclerViewAdapter.notifyDataSetChanged()
            mobileViewStateMachine.onSaveFailedRowNotFound()
        }

        // Returns false so default error handling is not applied to this commit.
        override fun shouldUseDefaultErrorHandling(): Boolean = false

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

    /**
     * Bundle keys for instance state, the persistence id and the image picker request code.
     */
    companion object {
        private const val SHEET_VIEW_PERSISTENCE_ID = "MobileViewController"
        private const val EDITING_IMAGE_URI_ORIGINAL = "mobileViewEditingImageUriOriginal"
        private const val EDITING_IMAGE_URI_TEMPORARY = "mobileViewEditingImageUriTemporary"
        private const val EDITING_IMAGE_INDICES = "mobileViewEditingImageIndices"
        private const val STATE_MACHINE = "mobileViewStateMachine"
        // Request code for the image picker, matched in onActivityResult.
        private const val SELECT_ATTACHMENT_REQUEST_CODE = 504

        @JvmStatic
        fun expandToolbarOrErrorBar(controller: BaseMobileViewController) {
            if (controller.showErrorBar) {
                controller.binding.errorBar.expand(controller.getErrorBarHeight())
                controller.showErrorBar = false
            } else {
                // expand the AppBar
                controller.binding.appBar.setExpanded(true)
                controller.binding.mobileviewToolbar.expand(
                    controller.getMobileViewHeight()
                ) {
                    controller.resetConstraintsSettingsBar()
                }
                val adapter = controller.binding.mobileCardRecyclerView.adapter as? RowCardAdapter
                adapter?.clearSelection()
                controller.getAppBarBehavior().shouldScroll = true
                controller.ignoreScrollingGestures = false
            }
        }

        @JvmStatic
        fun handleMobileViewState(controller: BaseMobileViewController, state: State) {
            if (state is ViewState) {
                controller.doView(state)
            } else if (state is EditState) {
                controller.doEditing(state)
            } else if (state is SavingState) {
                controller.doSaving(state)
            } else if (state is ActionState) {
                with(controller) { state.doAction() }
            } else if (state is ActionFailureState) {
                with(controller) { state.doEnterActionErrorState() }
            } else if (state is UnexpectedErrorState) {
                with(controller) { state.doEnterErrorState() }
            } else if (state is EnteringEditModeState) {
                controller.doEnterEditMode(state)
            } else if (state is RefreshingState) {
                controller.doRefreshing(state)
            } else if (state is RefreshingLocallyState) {
                controller.doRefreshLocally(state)
            } else if (state is TakingImageFromCameraState) {
                with(controller) { state.doTakePicture() }
            } else if (state is CopyImageLocallyState) {
                with(controller) { state.doLoadImageForEdit() }
            } else if (state is ImageEditingState) {
                controller.doImageEdit(state)
            } else if (state is ImageSavingState) {
                controller.doSaveImage(state)
            } else if (state is RequestCameraPermissionsState) {
                controller.doRequestPermissions(state)
            } else if (state is PickLocationState) {
                controller.doPickLocation(state)
            } else if (state is ClearFieldState) {
                controller.doClearField(state)
            } else if (state is RequestContactPermissionsState) {
                controller.doRequestContactsPermissions(state)
            } else if (state is DiscardedErrorState) {
                controller.doDiscardError(state)
            } else if (state is ParsingSaveErrorState) {
                controller.doShowError(state)
            } else {
                Logger.d("no initState implementation for ${state.javaClass.simpleName}")
            }
        }

        protected fun onDismissTooltipClick(controller: BaseMobileViewController, view: View) {
            controller.dismissFirstTimeUseTooltip(true)
        }

        protected fun gridUpdateStateListener(
            controller: BaseMobileViewController,
            currentState: GridUpdateState,
            gridMessage: GridMessage?
        ) {
            controller.syncGridUpdateState(currentState, gridMessage)
        }

        protected fun onFilterClick(controller: BaseMobileViewController, view: View) {
            controller.showFilterDialog()
        }

        protected fun onSaveErrorClick(controller: BaseMobileViewController, view: ViewGroup, _view: View) {
            MetricsEvents.makeUIAction(Action.SAVE_ERROR_MESSAGE_TAPPED).report()
            controller.showErrorBottomSheet(view.context)
        }

        // Enables each item from the allowed actions; adding an attachment needs comment rights
        // and attachments enabled. Selection is never locked. Without proofs, the proof item and
        // its separator are removed from the adapter.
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
            toolbar.setSelectionLocked {
                false
            }

            toolbar.enableToolbarItem(ActionItem.MOBILE_VIEW_TOOLBAR_ADD_COMMENT, allowedActions.canComment)
            toolbar.enableToolbarItem(ActionItem.MOBILE_VIEW_TOOLBAR_ADD_ATTACHMENT, allowedActions.canComment && allowedActions.dataIsAttachmentsEnabled)
            toolbar.enableToolbarItem(ActionItem.MOBILE_VIEW_TOOLBAR_UPDATE_REQUEST, allowedActions.canRequestUpdate)
            toolbar.enableToolbarItem(ActionItem.MOBILE_VIEW_TOOLBAR_INSERT_ABOVE, allowedActions.canInsertItem)
            toolbar.enableToolbarItem(ActionItem.MOBILE_VIEW_TOOLBAR_INSERT_BELOW, allowedActions.canInsertItem)
            toolbar.enableToolbarItem(ActionItem.MOBILE_VIEW_TOOLBAR_SEND_ROW, allowedActions.canSendItem)
            toolbar.enableToolbarItem(ActionItem.MOBILE_VIEW_TOOLBAR_SEND_ROW_LINK, allowedActions.canSendItem)
            toolbar.enableToolbarItem(ActionItem.MOBILE_VIEW_TOOLBAR_DELETE, allowedActions.canDeleteItem)

            if (!selectedRowHasProofs) {
                toolbarAdapter.removeItem(ActionItem.MOBILE_VIEW_TOOLBAR_OPEN_PROOF)
                toolbarAdapter.removeProofSeparator()
            }
        }

        // An empty sheet always gets a default message chosen by permission. A non-empty editable
        // sheet clears it, while a read-only one keeps comment-only or view-only.
        protected fun updateFloatingMessage(
            floatingMessage: FloatingMessage,
            numItems: Int,
            isEditable: Boolean,
            isCommentable: Boolean
        ) {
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
