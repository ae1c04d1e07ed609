package com.cytefen.android.activity.sheet.view.mobile

import android.net.Uri
import android.os.Handler
import android.view.Menu
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.cytefen.android.activity.base.SessionActivity
import com.cytefen.android.activity.base.ViewControllerLifecycleOwner
import com.cytefen.android.activity.row.RowEditorController
import com.cytefen.android.activity.sheet.CommonUiController
import com.cytefen.android.activity.sheet.GridActivity
import com.cytefen.android.activity.sheet.GridToolbarBehavior
import com.cytefen.android.activity.sheet.ResizeOnScrollViewBehavior
import com.cytefen.android.activity.sheet.ToolbarAdapter
import com.cytefen.android.activity.sheet.view.mobile.bottomsheet.MobileViewModal
import com.cytefen.android.activity.sheet.view.mobile.bottomsheet.text.TextNumberEditModal
import com.cytefen.android.activity.sheet.viewmodel.GridViewModel
import com.cytefen.android.cellview.DisplayData
import com.cytefen.android.databinding.GridErrorBottomSheetBinding
import com.cytefen.android.databinding.MobileViewControllerLayoutBinding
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
import com.cytefen.android.model.AddCardParams
import com.cytefen.android.model.Grid
import com.cytefen.android.model.Session
import com.cytefen.android.repositories.contacts.ContactsRepository
import com.cytefen.android.repositories.contactsearch.ContactsSearchRepository
import com.cytefen.android.util.CameraImageCapture
import com.cytefen.android.util.PendingModelCall
import com.cytefen.android.util.PersistentFlag
import com.cytefen.android.ux.celldraw.CellStyleManager
import com.cytefen.android.widgets.celldisplay.HyperlinkActivityLauncher
import kotlinx.coroutines.CoroutineScope

/**
 * Base controller for the mobile sheet view.
 */
abstract class BaseMobileViewController(
    private val _grid: Grid,
    private val _gridViewModel: GridViewModel,
    private val _hostCallback: HostCallback,
    private val _session: Session,
    protected val _bitmapCache: BitmapCache,
    protected val commonUiController: CommonUiController,
    protected val _addCardDialogOpener: AddCardDialogOpener,
    protected val _initialSelectedCardId: Long?,
    private val _expandedToolbarAdapter: ToolbarAdapter,
    protected val _configuration: MobileViewConfiguration,
    private val userSettingsProvider: UserSettingsProvider,
    private val contactsRepository: ContactsRepository,
    private val contactsSearchRepository: ContactsSearchRepository,
) : ViewControllerLifecycleOwner(), ViewControllerWithPermissions, ViewController, ViewControllerWithMenu,
    ViewControllerWithExtras, ViewControllerSwitcherBase.Reloadable, PersistentViewController, WithActionBarController,
    GridActivity.GridViewModelController, TextNumberEditModal.ExternalDataProvider,
    RowEditorController.LavButtonActionListener, RowEditorController.RowEditorStateListener, ActionBarTitle {

    /**
     * Callbacks to the hosting controller
     */
    interface HostCallback {
        /**
         * Row actions here take a row index, while onEditRow and showDetailView take a row id, so
         * callers must pass the matching kind of value.
         */
        fun onSendRowLink(rowIndex: Int)
        fun onSendRow(rowIndex: Int)
        fun onUpdateRequest(rowIndex: Int)
        fun onEditRow(rowId: Long)
        fun showDetailView(rowId: Long)

    }

    interface AddCardDialogOpener {
        fun openAddCardDialog(addCardParams: AddCardParams, titleId: Int)
    }

    private val refreshGridListener = object {
    }

    /**
     * Listen to updates from hyperlink menu
     */
    private val hyperlinkMenuListener = object {
    }

    /**
     * Listen to updates from card
     */
    private lateinit var rowCardListener: RowCardAdapter.Listener

    /**
     * Listens to grid update state changes
     */
    private lateinit var gridUpdateStateListener: GridViewModel.GridUpdateStateListener

    private val modalOpener = object {
    }

    /**
     * Handles offset changes of the collapsing app bar layout.
     */
    private lateinit var onOffsetChangedListener: AppBarLayout.OnOffsetChangedListener

    internal lateinit var scrollViewBehavior: ResizeOnScrollViewBehavior
    internal lateinit var expandableToolbarBehavior: GridToolbarBehavior

    /**
     * A single ConstraintSet is created with the controller and reused for its whole lifetime
     * rather than rebuilt on each use.
     */
    internal val settingsBarContainerConstraintSet = ConstraintSet()

    internal lateinit var handler: Handler

    /**
     * Nothing in this class assigns owner. Any read before it is set throws
     * UninitializedPropertyAccessException, including reads from subclasses.
     */
    protected lateinit var owner: SessionActivity

    /**
     * This starts as false. It is protected so that subclasses can switch scroll gesture handling
     * on and off.
     */
    protected var ignoreScrollingGestures = false

    internal lateinit var cellStyle: CellStyleManager.Style

    internal lateinit var mobileViewStateMachine: MobileViewStateMachine

    internal lateinit var displayData: DisplayData

    /**
     * Vertical margins of the cards
     */
    @get:JvmName("getMobileViewCardVerticalMargins")
    internal val mobileViewCardVerticalMargins =
        owner.resources.getDimensionPixelSize(com.cytefen.android.res.R.dimen.mobile_view_card_vertical_margins)

    /**
     * Extra info kept with the pending image request
     */
    protected val imageRequestPendingModelCallInfo = mutableMapOf<String, Any>()
    /** Anchor position to restore */
    internal var anchorPosition = RecyclerView.NO_POSITION

    /**
     * Both image URIs stay unset until an edit assigns them. Reading either one before that throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var originalEditingImageUri: Uri
    internal lateinit var temporaryEditingImageUri: Uri

    protected lateinit var rowOperations: RowOperationCallbackImpl

    /** last added row id */
    var addedRowId: Long = 0

    /**
     * Current grid update state
     */
    protected lateinit var currentState: GridViewModel.GridUpdateState

    /**
     * Grid update originating from this controller
     */
    var triggeredByUser = false

    /**
     * Subclasses may read binding only after it has been assigned. An earlier read throws.
     */
    protected lateinit var binding: MobileViewControllerLayoutBinding

    internal lateinit var errorBottomSheetBinding: GridErrorBottomSheetBinding

    private lateinit var baseMobileViewModel: BaseMobileViewModel

    /**
     * Starts at 0 and keeps that value until it is assigned.
     */
    internal var appbarHeight: Int = 0
    /**
     * Both scrolling flags start as false, so no scroll is pending or programmed until one is set.
     */
    internal var hasPendingScrolling = false
    internal var isScrollingProgrammed = false
    private var isShowingProgressBar = false
    private var showErrorBar = false

    private lateinit var firstTimeUseTooltipEnabledFlag: PersistentFlag

    private val modalOwner = object {
    }
    /**
     * A lateinit property cannot be reset to unset, so once assigned this keeps the last modal
     * until something replaces it.
     */
    internal lateinit var editingModal: MobileViewModal

    /**
     * Reading menu before it is assigned throws UninitializedPropertyAccessException.
     */
    internal lateinit var menu: Menu

    internal lateinit var saveErrorMessage: String

    internal var fabHiddenWithScroll = false

    /**
     * Starts at 0 and keeps that value until it is assigned.
     */
    internal var hidingThreshold = 0

    internal var isAddCardFabHidden = false

    /**
     * These scroll and animation values all start at zero and keep those values until they are
     * assigned.
     */
    internal var scrolledDistance = 0
    internal var shortAnimationDuration = 0L
    internal var fabTranslationVarY: Float = 0f
    internal var expandableToolbarHidingThreshold = 0

    internal lateinit var hyperlinkLauncher: HyperlinkActivityLauncher
    internal lateinit var imageLoadCallback: BitmapCache.LoadCallback
    /** Whether the recycler view layout needs an update */
    protected var recyclerViewLayoutNeedsUpdate = false
    /**
     * Starts as false, so the first orientation check has no earlier portrait state to compare
     * against.
     */
    private var wasInPortraitMode = false

    internal var forceFilterbarCollapsed = false

    /**
     * Camera capture, the two pending calls and the coroutine scope are all lateinit. Each must be
     * assigned before its first use.
     */
    internal lateinit var cameraImageCapture: CameraImageCapture

    /* Keeps track of ImageRequest */
    internal lateinit var imageRequestPendingModelCall: PendingModelCall

    /* Keeps track of ImageEdit */
    internal lateinit var imageEditRequestPendingModelCall: PendingModelCall

    /* Coroutine scope for the controller */
    internal lateinit var controllerScope: CoroutineScope

}
