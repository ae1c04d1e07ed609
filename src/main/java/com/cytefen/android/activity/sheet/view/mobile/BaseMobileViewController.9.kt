package com.cytefen.android.activity.sheet.view.mobile

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.cytefen.android.R
import com.cytefen.android.activity.attachment.AttachmentListActivity
import com.cytefen.android.activity.base.SessionActivity
import com.cytefen.android.activity.base.ViewControllerLifecycleOwner
import com.cytefen.android.activity.row.RowEditorController
import com.cytefen.android.activity.sheet.GridActivity
import com.cytefen.android.activity.sheet.GridToolbarBehavior
import com.cytefen.android.activity.sheet.view.mobile.bottomsheet.text.TextNumberEditModal
import com.cytefen.android.activity.sheet.viewmodel.GridRow
import com.cytefen.android.activity.sheet.viewmodel.GridViewModel
import com.cytefen.android.databinding.MobileViewControllerLayoutBinding
import com.cytefen.android.framework.activity.PermissionDescriptor
import com.cytefen.android.framework.activity.Permitter
import com.cytefen.android.framework.legacymvc.ActionBarTitle
import com.cytefen.android.framework.legacymvc.PersistentViewController
import com.cytefen.android.framework.legacymvc.ViewController
import com.cytefen.android.framework.legacymvc.ViewControllerSwitcherBase
import com.cytefen.android.framework.legacymvc.ViewControllerWithExtras
import com.cytefen.android.framework.legacymvc.ViewControllerWithMenu
import com.cytefen.android.framework.legacymvc.ViewControllerWithPermissions
import com.cytefen.android.framework.legacymvc.WithActionBarController
import com.cytefen.android.framework.util.BitmapCache
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.model.ExternalFile
import com.cytefen.android.model.Locator
import com.cytefen.android.model.Row
import com.cytefen.android.model.RowId
import com.cytefen.android.util.CameraImageCapture
import com.cytefen.android.util.LocalBitmap
import com.cytefen.android.util.PendingModelCall
import com.cytefen.smsheet.async.Dispatcher
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

abstract class BaseMobileViewController(
    protected val _gridViewModel: GridViewModel,
    private val _initialSelectedCardId: Long?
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
    lateinit var owner: SessionActivity

    lateinit var binding: MobileViewControllerLayoutBinding
    private val _bitmapCache: BitmapCache

    protected lateinit var expandableToolbarBehavior: GridToolbarBehavior
    private var menu: Menu? = null
    private var triggeredByUser: Boolean = false
    var hasPendingScrolling = false
    protected var currentState: GridViewModel.GridUpdateState? = null
    protected val mobileViewStateMachine: MobileViewStateMachine
    protected var isShowingProgressBar = false

    protected var cameraImageCapture: CameraImageCapture? = null
    private var appbarHeight: Int = 0


    protected var anchorPosition = RecyclerView.NO_POSITION
    private var isScrollingProgrammed = false

    private val handler = Handler()

    private val imageRequestPendingModelCall: PendingModelCall
    private val gridUpdateStateListener: GridViewModel.GridUpdateStateListener
    private val onOffsetChangedListener: AppBarLayout.OnOffsetChangedListener
    protected lateinit var controllerScope: CoroutineScope
    protected lateinit var imageLoadCallback: BitmapCache.LoadCallback

    /**
     * Assumes every row at this index in the current data is a GridRow.
     */
    private fun getRowLocator(rowIndex: Int): Locator<Row> {
        val row = _gridViewModel.currentData.getRow(rowIndex) as GridRow
        return row.getLocator(_gridViewModel)
    }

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

    fun setGridToolbarExpanded(expanded: Boolean) {
        binding.expandableToolbar.setCrossfade(if (expanded) 1f else 0f)
        if (expanded) {
            // The crossfade changes at once, but the sheet state change is posted to run on a
            // later pass of the handler's message loop.
            handler.post {
                expandableToolbarBehavior.setState(BottomSheetBehavior.STATE_EXPANDED)
            }
        } else {
            // A toolbar that skips its collapsed state is hidden instead of collapsed.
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
        // Returns true only for the camera and contacts permissions that the state machine
        // handles.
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
     * Only camera requests count as a denial here. Other permissions that hit too many requests
     * are ignored.
     */
    override fun onPermissionsTooManyRequests(permission: PermissionDescriptor, requestInfo: Bundle?) {
        if (permission === Permitter.PERMISSION_REQUEST_CAMERA_WITH_STORAGE ||
            permission === Permitter.PERMISSION_REQUEST_CAMERA
        ) {
            mobileViewStateMachine.cameraPermissionDenied()
        }
    }

    /**
     * The app bar height and filter bar are set up and the state listener is registered before
     * super.onStart(). The initial card selection runs only after it.
     */
    override fun onStart() {
        computeAppBarHeight()
        refreshFilterBar()
        updateFilterBarCount()
        _gridViewModel.addUpdateStateListener(gridUpdateStateListener)
        super.onStart()
        _initialSelectedCardId?.let {
            scrollToItemAndOpenToolbar(it)
        }
    }

    /**
     * Returns without selecting anything when the id is not a valid RowId or has no row in the
     * current data.
     */
    fun scrollToItemAndOpenToolbar(id: Long, showToolBar: Boolean = true) {
        val rowId = RowId(id)
        if (!rowId.isValid()) return
        val gridRow = _gridViewModel.currentData.getGridRowById(rowId.asLong()) ?: return
        val recyclerView = binding.mobileCardRecyclerView
        val cardAdapter = recyclerView.adapter as RowCardAdapter
        cardAdapter.setSelection(rowId)
        val rowPosition = baseMobileViewModel.getGridRowPosition(gridRow)
        // Clamps the target to the last adapter item so a row position past the end still scrolls
        // to a real card. With 10 items and rowPosition 12 the anchor is 9. With an empty adapter
        // it is 0.
        anchorPosition = min(rowPosition, max(0, recyclerView.adapter!!.itemCount - 1))

        // While the card toolbar is not expanded, the scroll is only recorded in
        // hasPendingScrolling and anchorPosition, and the toolbar is opened for this row. The
        // scroll itself does not happen here.
        if (showToolBar && expandableToolbarBehavior.state != BottomSheetBehavior.STATE_EXPANDED) {
            hasPendingScrolling = true
            showCardMenuController(rowId)
            return
        }

        if (showToolBar) {
            prepareToolbarEntries(rowId)
        }
        // Marks the coming scroll as issued by code rather than by the user.
        isScrollingProgrammed = true
        val manager = binding.mobileCardRecyclerView.layoutManager as? LinearLayoutManager
        manager?.scrollToPositionWithOffset(anchorPosition, 0)
    }

    /**
     * Callbacks, the coroutine scope, the state listener and the offset listener are released on
     * every destroy. The modal is dismissed and unsaved edits are dropped only when the controller
     * will not be resumed.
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
     * Any open cell editor is stopped before the view model drops its edits.
     */
    fun exitEditMode() {
        if (hasCellEditor()) {
            stopEditMode()
        }
        _gridViewModel.abandonEditsAndExitEditMode()
    }

    /**
     * This can run before the binding is created, so it does nothing in that case.
     */
    fun clearEditFieldSelection() {
        if (::binding.isInitialized) {
            val cardAdapter = binding.mobileCardRecyclerView.adapter as RowCardAdapter
            cardAdapter.setEditingSelection(null, null)
        }
    }

    /**
     * 502 is the request code passed by the attachment launches above. For 501 and 502 the data is
     * reloaded only when the result code is 2.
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
                    // Relies on cameraImageCapture having been set before the capture request was
                    // launched.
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
                        // A file-scheme uri needs the upload permission. The uri is stored under
                        // "image_uri" in the request bundle, and editing starts here only when
                        // obtainPermissions returns true.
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
                    // A successful edit result must carry a Uri under the "file" extra.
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

    fun handleNewImage(imageFile: ExternalFile) {
        // Load the bitmap on the async queue; the pending model call tracks the current request
        val future = Dispatcher.getGlobal().asyncQueue.submit {
            LocalBitmap(imageFile, owner.contentResolver)
        }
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
                // Set before the refresh starts so the refresh is known to come from the user.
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
        // The refresh metric is reported only while filtering is on.
        if (_gridViewModel.currentData.isFilteringEnabled) {
            MetricsEvents.makeUIAction(Action.REFRESH_FILTER_APPLIED).report()
        }
    }

    /**
     * Keeps the menu for later use. Items are toggled only while the progress bar is showing, and
     * are disabled during an update or a refresh.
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
     * Ids with no item in this menu are skipped.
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
     * If the theme does not resolve actionBarSize, appbarHeight keeps its previous value. For
     * example, 56dp at density 2.625 rounds to 147 px.
     */
    fun computeAppBarHeight() {
        val typedValue = TypedValue()
        if (owner.theme.resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            appbarHeight = typedValue.getDimension(owner.resources.displayMetrics).roundToInt()
        }
    }
}
