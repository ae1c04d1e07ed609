package com.cytefen.android.activity.sheet.view.mobile

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.cytefen.android.R
import com.cytefen.android.activity.base.SessionActivity
import com.cytefen.android.activity.base.ViewControllerLifecycleOwner
import com.cytefen.android.activity.row.RowEditorController
import com.cytefen.android.activity.sheet.GridActivity
import com.cytefen.android.activity.sheet.OnMessageChangeListener.GridMessage
import com.cytefen.android.activity.sheet.view.mobile.bottomsheet.HyperlinkMenuListener
import com.cytefen.android.activity.sheet.view.mobile.bottomsheet.text.TextNumberEditModal
import com.cytefen.android.activity.sheet.viewmodel.GridRow
import com.cytefen.android.activity.sheet.viewmodel.GridViewModel
import com.cytefen.android.activity.sheet.viewmodel.GridViewModel.GridUpdateState
import com.cytefen.android.cellview.DisplayData
import com.cytefen.android.databinding.GridErrorBottomSheetBinding
import com.cytefen.android.databinding.MobileViewControllerLayoutBinding
import com.cytefen.android.framework.activity.CytefenActivity
import com.cytefen.android.framework.activity.CytefenActivityBase
import com.cytefen.android.framework.legacymvc.ActionBarTitle
import com.cytefen.android.framework.legacymvc.PersistentViewController
import com.cytefen.android.framework.legacymvc.ViewController
import com.cytefen.android.framework.legacymvc.ViewControllerHost
import com.cytefen.android.framework.legacymvc.ViewControllerSwitcherBase
import com.cytefen.android.framework.legacymvc.ViewControllerWithExtras
import com.cytefen.android.framework.legacymvc.ViewControllerWithMenu
import com.cytefen.android.framework.legacymvc.ViewControllerWithPermissions
import com.cytefen.android.framework.legacymvc.WithActionBarController
import com.cytefen.android.framework.util.BitmapCache
import com.cytefen.android.framework.util.ScaleType
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.model.ExternalFile
import com.cytefen.android.model.LocalCopyPolicy
import com.cytefen.android.model.RowId
import com.cytefen.android.model.ViewModelRowIndex
import com.cytefen.android.util.CameraImageCapture
import com.cytefen.android.util.FontUtil
import com.cytefen.android.util.LocalBitmap
import com.cytefen.android.util.PendingModelCall
import com.cytefen.android.util.PersistentFlag
import com.cytefen.android.ux.celldraw.CellStyleManager
import com.cytefen.android.widgets.AppBarScrollBehavior
import com.cytefen.android.widgets.celldisplay.HyperlinkActivityLauncher
import com.cytefen.smsheet.HorizontalAlign
import com.cytefen.smsheet.VerticalAlign
import com.cytefen.smsheet.async.Dispatcher
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

abstract class BaseMobileViewController :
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

    lateinit var owner: SessionActivity

    protected lateinit var _gridViewModel: GridViewModel
    private lateinit var _bitmapCache: BitmapCache
    lateinit var binding: MobileViewControllerLayoutBinding
    private lateinit var errorBottomSheetBinding: GridErrorBottomSheetBinding
    lateinit var controllerScope: CoroutineScope
    private var showErrorBar = false
    private var ignoreScrollingGestures = false
    private var isShowingProgressBar = false
    private var saveErrorMessage: String? = null
    private lateinit var mobileViewStateMachine: MobileViewStateMachine
    private var cameraImageCapture: CameraImageCapture? = null
    private lateinit var currentState: GridUpdateState
    private lateinit var firstTimeUseTooltipEnabledFlag: PersistentFlag

    lateinit var imageLoadCallback: BitmapCache.LoadCallback

    lateinit var displayData: DisplayData
    lateinit var cellStyle: CellStyleManager.Style
    lateinit var hyperlinkLauncher: HyperlinkActivityLauncher
    protected abstract val imageEditRequestPendingModelCall: PendingModelCall
    abstract val rowCardListener: RowCardAdapter.Listener
    internal abstract val hyperlinkMenuListener: HyperlinkMenuListener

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
                    // A child whose adapter position has no bound holder gives null and is
                    // skipped.
                    val holder: RowCardAdapter.RowCardViewHolder? =
                        binding.mobileCardRecyclerView.findViewHolderForAdapterPosition(i) as RowCardAdapter.RowCardViewHolder?
                    if (holder != null) {
                        var rowCardView = holder.containerBinding.rowCardView
                        rowCardView.onLoaded(imageId, width, height, scaleType)
                    }
                }
            }

        hyperlinkLauncher = HyperlinkActivityLauncher(this.owner, this.owner.getExternalUriLauncher())

        // The callback is registered only after it has been assigned, because the lateinit would
        // otherwise throw.
        _bitmapCache.addLoadCallback(imageLoadCallback)
        val themedContext = this.owner
        val localFontSizePx = themedContext.resources.getDimensionPixelSize(R.dimen.mobile_view_field_font_size)
        // The local pixel size is converted to server font units, the unit that setFontSize takes.
        val inPxFontSize =
            FontUtil.pixelToServerFontSize(themedContext.getTheme(), themedContext.resources, localFontSizePx)

        cellStyle = CellStyleManager.Style.Builder()
            .setTextAlignment(HorizontalAlign.UNSPECIFIED, VerticalAlign.MIDDLE)
            .setTextStyle(false, false, false, false, true)
            .setBackgroundColor(Color.TRANSPARENT)
            .setMaxLines(2)
            .setFontSize(inPxFontSize)
            .build()
        firstTimeUseTooltipEnabledFlag = getFirstTimeToolTipFlag()
        // The action bar is invalidated last so that the menu sees the state set up above.
        host.invalidateActionBar()
    }

    protected abstract fun createMobileViewModel(): BaseMobileViewModel

    lateinit var baseMobileViewModel: BaseMobileViewModel

    fun getAppBarBehavior(): AppBarScrollBehavior {
        return (binding.appBar.layoutParams as CoordinatorLayout.LayoutParams).behavior as AppBarScrollBehavior
    }

    fun setAppbarIgnoreExpandableToolbarScroll() {
        getAppBarBehavior().setIgnoreScrollViewId(R.id.expandable_toolbar)
    }

    fun syncGridUpdateState(currentState: GridUpdateState, gridMessage: GridMessage?) {
        this.currentState = currentState

        when (currentState) {
            GridUpdateState.UP_TO_DATE -> {
                binding.loadingProgress.visibility = View.GONE
                isShowingProgressBar = false
                // SORTED shows a timed message and null clears the message. Any other message
                // leaves the current one showing.
                if (gridMessage == GridMessage.SORTED) {
                    binding.floatingMessage.showActiveMessageWithTimeout(R.string.sheet_sorted, 0)
                } else if (gridMessage == null) {
                    binding.floatingMessage.dismissActiveMessage()
                }
            }

            GridUpdateState.UPDATING -> {
                // Only SORTING shows the persistent two-step message. Other updates leave the
                // floating message unchanged.
                if (GridMessage.SORTING == gridMessage) {
                    binding.floatingMessage.showTwoStepMessagePersistent(
                        R.string.sorting,
                        R.string.taking_longer_than_expected, 0, true
                    )
                }
            }

            // Neither state changes the progress bar or the message.
            GridUpdateState.REFRESHING -> {}
            GridUpdateState.NOT_INITIALIZED -> {}
        }
    }

    /**
     * These helpers take the controller explicitly and hold no state of their own.
     */
    companion object {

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
    }

    fun UnexpectedErrorState.doEnterErrorState() {
        // The height depends on errorBarText.lineCount, so it reflects the text as last laid out.
        val targetHeight = getErrorBarHeight()
        // The bar is expanded only when hidden. When it is already showing, only the flag is set,
        // so it does not animate again.
        if (binding.errorBar.visibility != View.VISIBLE) {
            binding.errorBar.expand(targetHeight)
        } else {
            // the error bar is already showing
            showErrorBar = true
        }

        // The app bar and toolbar are collapsed and scrolling is turned off so that scroll
        // gestures cannot hide the error bar.
        binding.appBar.setExpanded(false)

        // storeConstraintsSettingsBar runs as the collapse callback.
        binding.mobileviewToolbar.collapse({ storeConstraintsSettingsBar() })
        getAppBarBehavior().setShouldScroll(false)
        ignoreScrollingGestures = true

        binding.floatingMessage.dismissActiveMessage()

        closeCardToolbar()

        val adapter = binding.mobileCardRecyclerView.adapter
        if (adapter is RowCardAdapter) {
            // The failing row is marked by its id, and only when the adapter is a RowCardAdapter.
            adapter.setErrorSelection(rowViewModelIndex.asRowId())
        }
    }

    fun ViewModelRowIndex.asRowId(): RowId {
        // The index is read against the current data. A row that is not a GridRow makes the cast
        // throw.
        val row = _gridViewModel.getCurrentData().getRow(asInt()) as GridRow
        return RowId(row.id)
    }

    fun getErrorBarHeight(): Int {
        // A lineCount of 0 or 1 uses the single-line height. Two or more lines use the two-line
        // height.
        return binding.errorBarText.context.resources.getDimensionPixelSize(
            if (binding.errorBarText.lineCount <= 1) (R.dimen.grid_error_bar_height) else (R.dimen.grid_error_two_line_height)
        )
    }

    fun setAppbarScrollable() {
        getAppBarBehavior().setShouldScroll(true)
    }

    fun showErrorBottomSheet(context: Context) {
        // A new binding and dialog are made on each call, replacing the previous binding.
        errorBottomSheetBinding = GridErrorBottomSheetBinding.inflate(LayoutInflater.from(context))
        val errorView = errorBottomSheetBinding.root
        val errorSheetDialog = BottomSheetDialog(context)
        errorSheetDialog.setContentView(errorView)
        // Cancelling by back or an outside tap only reports a metric. It neither retries nor
        // discards the save error.
        errorSheetDialog.setOnCancelListener {
            MetricsEvents.makeUIAction(
                Action.SAVE_ERROR_DIALOG_CANCELED
            ).report()
        }

        errorBottomSheetBinding.errorMessage.text = saveErrorMessage

        // The dialog wraps the content view in its own bottom-sheet container, so the behavior can
        // only be fetched from the parent after setContentView.
        val bottomSheetBehavior = BottomSheetBehavior.from((errorView.parent) as View)
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED)
        // With a peek height of 0 the sheet has no partly visible collapsed state: it is either
        // expanded or out of view.
        bottomSheetBehavior.setPeekHeight(0)

        errorBottomSheetBinding.retrySaving.setOnClickListener {
            MetricsEvents.makeUIAction(
                Action.SAVE_ERROR_DIALOG_RETRY_TAPPED
            ).report()
            mobileViewStateMachine.retrySaveError()
            errorSheetDialog.dismiss()
        }
        // A tap anywhere on the sheet except the retry button discards the failed save. The
        // button's own listener takes its taps.
        errorView.setOnClickListener {
            MetricsEvents.makeUIAction(
                Action.SAVE_ERROR_DIALOG_DISCARD_TAPPED
            ).report()
            mobileViewStateMachine.cancelSaveError()
            errorSheetDialog.dismiss()
        }
        errorSheetDialog.show()
    }

    fun TakingImageFromCameraState.doTakePicture() {
        dismissModal()
        // The camera is started only when the state is not being restored, so a restore does not
        // launch it again. cameraImageCapture must be set by now or the !! throws.
        if (!isRestoring) {
            cameraImageCapture!!.startCamera(owner as CytefenActivityBase, 503)
        }
    }

    fun CopyImageLocallyState.doLoadImageForEdit() {
        dismissModal()

        // The bitmap is built on the global async queue so that reading the URI stays off the main
        // thread.
        val loadBitmap = Dispatcher.getGlobal().getAsyncQueue().submit({
            // Each copy goes to a new temp file in the default temp directory, named "upload",
            // then random digits, then "tmp", for example upload123tmp, with no dot before the
            // suffix.
            val policy = LocalCopyPolicy {
                File.createTempFile("upload", "tmp")
            }

            LocalBitmap(ExternalFile(imageUri), owner.contentResolver, policy)
        })

        // Cancelling the progress dialog detaches and cancels the pending image load.
        owner.showDelayedProgress(owner.getString(R.string.loading_image)
        ) { imageEditRequestPendingModelCall.detachAndCancel() }
        imageEditRequestPendingModelCall.setCurrent(
            loadBitmap,
            ImageEditLoadCallback(loadBitmap, this@BaseMobileViewController, owner)
        )
    }

}
