/*
 * Shows the attachments of one attachment holder as a sortable list and drives the ways of adding
 * new ones: camera, file picker and link chooser. Each add path ends on a confirmation controller
 * pushed onto the view controller switcher. onCreate reads the requested init state from the
 * intent or restores it from saved state. onStart then reloads the list under the sheet engine
 * read lock and launches the add flow that init state asks for, once. Upload and delete futures
 * are held by pendingAsyncCall, with their messages in pendingCallInfo; if the activity is
 * destroyed mid-operation they are parked with the background processor under backgroundKey and
 * reclaimed by movePendingRequestsToForeground on the next create.
 */
package com.cytefen.android.activity.attachment

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.content.res.Configuration
import android.graphics.RectF
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBar
import androidx.appcompat.view.ActionMode
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.cytefen.android.AppController
import com.cytefen.android.BackgroundOperation
import com.cytefen.android.R
import com.cytefen.android.Cytefen
import com.cytefen.android.activity.base.DefaultCallback
import com.cytefen.android.activity.base.DefaultViewControllerHost
import com.cytefen.android.activity.base.ObjectInfoActivity
import com.cytefen.android.activity.sheet.GridChildObjectInfoActivity
import com.cytefen.android.framework.activity.PermissionDescriptor
import com.cytefen.android.framework.activity.Permitter
import com.cytefen.android.framework.legacymvc.ActionBarState
import com.cytefen.android.framework.legacymvc.ViewControllerHost
import com.cytefen.android.framework.legacymvc.ViewControllerSwitcherBase
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.framework.providers.SessionIntentProvider
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.ApptentiveEngagement
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.metrics.MetricsScreen
import com.cytefen.android.metrics.firebase.AccessPoint
import com.cytefen.android.metrics.firebase.FirebaseReporter
import com.cytefen.android.metrics.firebase.UILabel
import com.cytefen.android.model.Attachment
import com.cytefen.android.model.AttachmentComparator
import com.cytefen.android.model.AttachmentHolder
import com.cytefen.android.model.Comment
import com.cytefen.android.model.CommentThread
import com.cytefen.android.model.ExternalFile
import com.cytefen.android.model.Grid
import com.cytefen.android.model.Locator
import com.cytefen.android.model.Row
import com.cytefen.android.model.SheetGrid
import com.cytefen.android.repositories.conversations.AsyncCommentAttachmentRepository
import com.cytefen.android.util.CameraImageCapture
import com.cytefen.android.util.items
import com.cytefen.android.util.PendingModelCall
import com.cytefen.android.widgets.MultiLineActionBarTitle
import com.cytefen.smsheet.RowInfo
import com.cytefen.smsheet.async.CallbackFactory
import com.cytefen.smsheet.async.CallbackFuture

import java.util.ArrayList
import java.util.Collections
import java.util.EnumSet
import java.util.HashMap

import kotlinx.coroutines.launch

/**
 * The holder comes from getObject(), and its grid backs every permission check, sort lookup and
 * add option used here.
 */
class AttachmentListActivity : GridChildObjectInfoActivity<AttachmentHolder>() {

    /**
     * These three views are assigned in onCreate after the base-class initialization check passes.
     * If that check fails they stay unset, so any later callback that touches them assumes
     * onCreate ran to the end.
     */
    lateinit var attachmentRecyclerView: AttachmentRecyclerView
    lateinit var attachmentEmptyView: ViewGroup
    lateinit var speedDial: AttachmentsSpeedDial

    /**
     * Built on first use by showAddLink and reused for later link picks; only its cancel listener
     * is reattached each time.
     */
    private var pickCloudAppDialog: PickCloudAppDialog? = null
    /**
     * Built once on first use. Its checked row is fixed at index 0 when the dialog is created, not
     * at the current sort.
     */
    private var sortByDialog: Dialog? = null

    /**
     * Recomputed by updateData from the holder visitor. It gates both the speed dial and the
     * empty-state wording.
     */
    private var canAddAttachment: Boolean = false
    /**
     * Copied from the grid in onCreate, then passed to the cloud app dialog and the confirmation
     * controller.
     */
    private var attachmentOptions: ArrayList<String>? = null
    /**
     * Created fresh on a new start and restored from the saved Bundle otherwise, so a camera
     * result that arrives after recreation can still be resolved.
     */
    private var cameraImageCapture: CameraImageCapture? = null
    /**
     * Index into attachments used once download permission is granted. A fresh start with no extra
     * yields -1, which onDownloadPermissionGranted treats as nothing to download.
     */
    internal var downloadItemPosition = 0
    /**
     * Holds 0 or one of the INIT_STATE_* constants; startInitStateUI resets it to 0 after acting
     * on it, so the add flow starts only once per request.
     */
    private var initState = 0 // 0 means no pre-upload state
    /**
     * URIs picked for upload while storage permission is requested, kept so
     * onUploadFilePermissionGranted can resume with them.
     */
    private var fileUris: List<Uri>? = null
    /**
     * When true, a cancelled add flow or a finished upload also closes this screen, returning the
     * caller straight back.
     */
    internal var finishAfterCapture: Boolean = false

    lateinit var sessionIntentProvider: SessionIntentProvider

    lateinit var asyncCommentAttachmentRepository: AsyncCommentAttachmentRepository

    /**
     * Sorted working copy of the holder's attachments. The recycler view and downloadItemPosition
     * both index into this list.
     */
    val attachments: MutableList<Attachment> = ArrayList()
    /**
     * Handles upload errors the view model reports but does not handle itself; see
     * openConfirmationScreen.
     */
    internal val defaultUploadCallErrorHandler = DefaultUploadCallErrorHandler(this)

    /**
     * Accessed behind isInitialized checks on paths that can run when onCreate returned early.
     */
    internal lateinit var viewControllerSwitcher: ViewControllerSwitcherBase
    /**
     * Shared by the confirmation and upload controllers. onDestroy either parks its running job in
     * the background or destroys it.
     */
    internal var attachmentViewModel: AttachmentConfirmationViewModel? = null

    /**
     * Saved state kept until startInitStateUI can reopen the confirmation screen from it; cleared
     * once used.
     */
    private var startBundle: Bundle? = null
    /**
     * Set at the end of onCreate and cleared in onDestroy, so isInitialized reports false for an
     * early-returned or destroyed instance.
     */
    private var initialized: Boolean = false
    /**
     * The context action mode for a long-pressed attachment. A new one starts only while this is
     * null.
     */
    var actionMode: ActionMode? = null

    lateinit var metricsProvider: MetricsProvider

    /**
     * Injection runs before super.onCreate so session dependencies such as sessionIntentProvider
     * are present for base-class setup and everything below.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        (applicationContext as Cytefen).sessionComponent?.inject(this)
        super.onCreate(savedInstanceState)

        // When the base class could not set up (for example, no holder), stop here. All lateinit
        // views stay unassigned and initialized stays false.
        if (!super.isInitialized()) {
            return
        }

        val grid = getObject().grid
        // The work-app theme must be set before setContentView to affect the inflated layout.
        if (grid.isWorkApp) {
            setTheme(R.style.Theme_Cytefen_NoActionBar_WorkApps)
        }

        setContentView(R.layout.activity_attachments_list)
        viewControllerSwitcher = ViewControllerSwitcherBase(this, ViewHostImpl(DefaultViewControllerHost(this)))

        val intent = intent
        // On recreation, every pending value comes from the Bundle written by onSaveInstanceState;
        // the intent extras are read only on a fresh start.
        if (savedInstanceState != null) {
            initState = savedInstanceState.getInt(INIT_STATE_KEY)
            cameraImageCapture = savedInstanceState.getParcelable(CAMERA_IMAGE_CAPTURE_KEY)
            downloadItemPosition = savedInstanceState.getInt(DOWNLOAD_ITEM_POSITION_KEY)
            val parcelables = savedInstanceState.getParcelableArray(ADD_FILE_URI_KEY)
            // The array is stored as Parcelable[], so non-Uri entries are dropped rather than
            // cast.
            fileUris = parcelables?.filterIsInstance<Uri>()?.toList()

            finishAfterCapture = savedInstanceState.getBoolean(FINISH_AFTER_CAPTURE_KEY)
        } else {
            initState = intent.getIntExtra(INIT_STATE_KEY, 0)
            cameraImageCapture = CameraImageCapture()
            downloadItemPosition = intent.getIntExtra(DOWNLOAD_ITEM_POSITION_KEY, -1)
            fileUris = null

            finishAfterCapture = intent.getBooleanExtra(FINISH_AFTER_CAPTURE_KEY, false)
            // The load trace starts only for a plain open with no add flow requested; onStart
            // stops it after the first data load.
            if (initState == 0) {
                val attribute = UILabel.ATTACHMENT_LIST_LOAD_UI_AVAILABLE
                FirebaseReporter.startTrace(attribute)
                FirebaseReporter.addAttribute(
                    attribute,
                    if (getObject() is Row) AccessPoint.ROW else AccessPoint.ALL
                )
            }
        }

        // Kept so startInitStateUI, which runs later in onStart, can restore an open confirmation
        // screen.
        startBundle = savedInstanceState
        attachmentOptions = grid.attachmentOptions

        speedDial = findViewById<AttachmentsSpeedDial>(R.id.speed_dial).apply {
            setListener(attachmentsSpeedDialClickListener)
        }
        initAttachmentListView()
        attachmentEmptyView = findViewById<ViewGroup>(R.id.empty_attachments_state)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        initActionBar(supportActionBar)
        // Marked initialized before reclaiming background work, because that step may show
        // progress dialogs and attach callbacks that need a live activity.
        initialized = true
        movePendingRequestsToForeground()
    }

    override fun onStop() {
        super.onStop()
        // Collapses the speed dial so it is not left expanded when the screen returns.
        speedDial.close()
    }

    /**
     * Tears down in an order that lets in-flight work outlive this instance: view controllers are
     * cleared first, then the view model job and any pending future are handed to the background
     * processor under backgroundKey.
     */
    override fun onDestroy() {
        initialized = false

        canAddAttachment = false
        attachmentOptions = null
        initState = 0
        cameraImageCapture = null
        if (::viewControllerSwitcher.isInitialized) {
            viewControllerSwitcher.clearAll()
        }
        // A running coroutine job is kept in the background for the next instance to reclaim. The
        // view model is destroyed only when there is no such job.
        attachmentViewModel?.currentJob()?.let { job ->
            AppController.getInstance().backgroundProcessor.keepInBackground(
                this,
                backgroundKey,
                BackgroundOperation.CoroutineJob(job = job)
            )
        } ?: attachmentViewModel?.destroy()
        attachmentViewModel = null

        // The pending future is detached so this instance's callback no longer receives it. It is
        // parked only when the activity is not finishing, because only a recreated instance would
        // reclaim it.
        pendingAsyncCall.detach()?.let { pendingCall: CallbackFuture<*> ->
            if (!isFinishing) {
                AppController.getInstance().backgroundProcessor.keepInBackground(
                    this,
                    backgroundKey,
                    BackgroundOperation.Future(pendingCallInfo, pendingCall)
                )
            }
        }

        super.onDestroy()
    }

    override fun isInitialized(): Boolean {
        // True only when the base class set up and this onCreate also reached its end.
        return super.isInitialized() && initialized
    }

    override fun onStart() {
        super.onStart()
        // The data reload must come first: an add flow started next may finish this screen or open
        // the confirmation controller over the list.
        updateData()
        startInitStateUI()

        FirebaseReporter.stopTrace(UILabel.ATTACHMENT_LIST_LOAD_UI_AVAILABLE)
    }

    /**
     * Back is offered, in order, to the active controller, then pops the top controller, then
     * closes the speed dial, and only then leaves the screen.
     */
    override fun onBackPressed() {
        if (viewControllerSwitcher.onBackPressed()) {
            return
        } else if (viewControllerSwitcher.activeController != null) {
            viewControllerSwitcher.removeTop()
        } else if (speedDial.isOpen) {
            speedDial.close()
        } else {
            super.onBackPressed()
        }
    }

    override fun getGrid(): Grid = getObject().grid

    private fun initAttachmentListView() {
        attachmentRecyclerView = findViewById<AttachmentRecyclerView>(R.id.attachment_recycler_view)
        registerForContextMenu(attachmentRecyclerView)

        // A tap closes the speed dial and opens the attachment in view mode, not download-only.
        attachmentRecyclerView.clickListener = { attachment, _ ->
            speedDial.close()
            downloadAndOpenAttachment(attachment, false)
        }

        // A long press starts the context action mode only when none is active. It also needs the
        // attachment to have no URL or to be deletable by this user; otherwise nothing happens.
        attachmentRecyclerView.longClickListener = { attachment, itemPosition ->
            val canDeleteAttachment = canDeleteAttachment(attachment)

            if (actionMode == null) {
                if (attachment.info.url == null || canDeleteAttachment) {
                    actionMode = startSupportActionMode(
                        AttachmentContextActionModeCallback(
                            attachment,
                            canDeleteAttachment,
                            this,
                            itemPosition
                        )
                    )
                }
            }
        }

        attachmentRecyclerView.provider = (object : AttachmentRecyclerView.Provider {
            // Maps a row id to its displayed row number by locating the row in the sheet engine
            // and reading its RowInfo.
            override fun lookupRowNumber(rowId: Long): Int {
                val rowInfo = RowInfo()
                grid.sheetEngineWrapper.getRow(grid.sheetEngineWrapper.findRowById(rowId), rowInfo)
                return rowInfo.displayedRowNumber
            }
        })
    }

    /**
     * Runs the delete-permission visitor while holding the sheet engine read lock and always
     * releases the lock, even if the visitor throws.
     */
    private fun canDeleteAttachment(attachment: Attachment): Boolean {
        val object_ = getObject()
        val grid = object_.grid
        grid.sheetEngineWrapper.lockForRead()
        try {
            return object_.accept(CanDeleteAttachmentVisitor(attachment, this, grid)).result
        } finally {
            grid.sheetEngineWrapper.unlockForRead()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // While a controller is shown it owns the menu; otherwise the list's own menu with the
        // sort action is inflated.
        if (viewControllerSwitcher.activeController != null) {
            return viewControllerSwitcher.onCreateOptionsMenu(menu)
        } else {
            menuInflater.inflate(R.menu.activity_attachments_list, menu)
            return true
        }
    }

    override fun reportMetricsScreen() {
        MetricsScreen.ATTACHMENT_LIST.report()
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        if (viewControllerSwitcher.activeController != null) {
            return viewControllerSwitcher.onPrepareOptionsMenu(menu)
        } else {
            return super.onPrepareOptionsMenu(menu)
        }
    }

    /**
     * Menu items go to the active controller first. Otherwise sort_by opens the sort dialog and
     * anything else falls to the base class.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (viewControllerSwitcher.activeController != null) {
            return viewControllerSwitcher.onOptionsItemSelected(item)
        } else {
            speedDial.close()

            val menuId = item.itemId
            if (menuId == R.id.sort_by) {
                showSortByDialog()
                return true
            } else {
                return super.onOptionsItemSelected(item)
            }
        }
    }

    /**
     * Built once, in the order the sort dialog lists them: date descending, date ascending, name
     * ascending, name descending, type ascending, type descending, then both row-number options.
     * Row-number options are added only when the holder is not a Row. Example: index 1 is date
     * ascending, and a Row holder gets 6 options instead of 8.
     */
    private val sortOptions: List<SortOption> by lazy {
        val sortOptions = ArrayList<SortOption>()
        addSortOptions(
            sortOptions,
            AttachmentComparator.SortField.CreationDate,
            R.string.sort_by_date_ascending,
            R.string.sort_by_date_descending,
            true
        )
        addSortOptions(
            sortOptions,
            AttachmentComparator.SortField.Name,
            R.string.sort_by_name_ascending,
            R.string.sort_by_name_descending
        )
        addSortOptions(
            sortOptions,
            AttachmentComparator.SortField.Type,
            R.string.sort_by_type_ascending,
            R.string.sort_by_type_descending
        )
        if (getObject() !is Row) {
            addSortOptions(
                sortOptions,
                AttachmentComparator.SortField.RowNumber,
                R.string.sort_by_row_number_ascending,
                R.string.sort_by_row_number_descending
            )
        }
        sortOptions
    }

    /**
     * Starts at the default comparator and is replaced by reSort. updateData reuses it, so the
     * chosen order survives reloads.
     */
    protected var comparator = AttachmentComparator.getDefaultInstance()

    fun showSortByDialog() {
        if (sortByDialog == null) {
            val dialog = MaterialAlertDialogBuilder(this)
                .setTitle(R.string.sort_by)
                .setSingleChoiceItems(sortOptions.map { it.text }.toTypedArray(), 0) { _, fieldIndex ->
                    speedDial.close()
                    reSort(fieldIndex)
                    dismissActiveDialog()
                }.create()
            sortByDialog = dialog
            dialog.setCanceledOnTouchOutside(true)
        }

        showDialog(sortByDialog!!)
    }

    /**
     * fieldIndex is the dialog position and must be within sortOptions. The comparator is stored,
     * the current list is re-sorted in place, and the view is refreshed.
     */
    private fun reSort(fieldIndex: Int) {
        comparator = sortOptions[fieldIndex].comparator
        Collections.sort(attachments, comparator)
        refreshAttachmentList()
    }

    /**
     * Results are routed to the active view controller when one is shown; otherwise the request
     * code selects which add, open or upload flow completes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Check whether there is an active ViewController that can handle the ActivityResult.
        if (::viewControllerSwitcher.isInitialized && viewControllerSwitcher.activeController != null) {
            // The result stops here, so the cases below never see it.
            viewControllerSwitcher.onActivityResult(requestCode, resultCode, data)
            return
        }
        when (requestCode) {
            SHOW_CAMERA_ACTIVITY_RESULT_TAG -> {
                // On success, the init state is cleared and the captured image is resolved into a
                // URI that opens the confirmation screen. A failed resolution is ignored.
                if (resultCode == RESULT_OK) {
                    initState = 0
                    cameraImageCapture!!.onCaptureSucceeded(this, object : CameraImageCapture.CaptureResult {
                        override fun onSucceed(file: ExternalFile, uri: Uri) {
                            openConfirmationScreen(fileUris = listOf(uri))
                        }

                        override fun onFail() {}
                    })
                } else {
                    // A cancelled camera started as the initial flow returns
                    // RESULT_CAMERA_CANCELLED to the caller. With finishAfterCapture set, the
                    // screen also closes without that code.
                    if (initState == INIT_STATE_CAMERA) {
                        setResult(RESULT_CAMERA_CANCELLED)
                        finish()
                    }
                    if (finishAfterCapture) {
                        finish()
                    }
                }
            }

            SHOW_ADD_FILE_ACTIVITY_RESULT_TAG -> {
                if (resultCode == RESULT_OK) {
                    // A picker may return one URI in data, several in clipData, or both. They are
                    // merged without duplicating the main URI.
                    val mainUri = data?.data
                    // Create the list of files to add:
                    val listOfUris = mutableListOf<Uri>()
                    data?.clipData?.let { clipData ->
                        listOfUris.addAll(clipData.items().map { item -> item.uri })
                    }
                    // Make sure the main is in the list
                    if (mainUri != null && !listOfUris.contains(mainUri)) {
                        listOfUris.add(mainUri)
                    }
                    if (listOfUris.isNotEmpty()) {
                        // verify file permissions for local files
                        if (listOfUris.any { it.scheme.equals("file", true) }) {
                            fileUris = listOfUris
                            val permission = Permitter.PERMISSION_REQUEST_UPLOAD_FILE
                            // When permission is already held, the confirmation screen opens now;
                            // otherwise onPermissionsGranted resumes later.
                            if (obtainPermissions(permission, null)) {
                                openConfirmationScreen(listOfUris)
                            }
                        } else {
                            openConfirmationScreen(listOfUris)
                        }
                    }
                } else {
                    if (finishAfterCapture) {
                        finish()
                    }
                }
            }

            SHOW_ADD_LINK_ACTIVITY_RESULT_TAG -> {
                if (resultCode == RESULT_OK) {
                    val data = data!!
                    // The link chooser returns its selection under the "linkData" extra, which
                    // becomes a single link on the confirmation screen.
                    data.getParcelableExtra<LinkData>("linkData")?.let { linkData ->
                        openConfirmationScreen(links = listOf(linkData))
                    }
                } else {
                    if (finishAfterCapture) {
                        finish()
                    }
                }
            }

            OPEN_ATTACHMENT_ACTIVITY_RESULT_TAG -> {
                // A result code of 2 from the open-attachment screen marks the holder for refresh
                // and closes this list.
                if (resultCode == 2) {
                    setObjectStatus(ObjectInfoActivity.ObjectStatus.RefreshNeeded)
                    finish()
                }
            }

            // A file returned under "fileData" is uploaded directly, skipping the confirmation
            // screen.
            RESULT_ADD_FILE_TO_GRID -> {
                if (resultCode == RESULT_OK) {
                    val data = data!!
                    data.getParcelableExtra<ExternalFile>("fileData")?.let { fileData ->
                        uploadFile(fileData)
                    }
                }
            }
            RESULT_ADD_EXISTING_FILE_TO_GRID -> {
                if (resultCode == RESULT_OK) {
                    // The same direct upload, with the file under the "file" extra.
                    data!!.getParcelableExtra<ExternalFile>("file")?.let { fileData ->
                        uploadFile(fileData)
                    }
                }
            }
        }
    }

    /**
     * Builds a fresh confirmation view model and controller for the given files or links and
     * pushes the controller onto the switcher. When savedState is given, the view model and
     * controller states are restored from it.
     */
    fun openConfirmationScreen(
        fileUris: List<Uri> = emptyList(),
        links: List<LinkData> = emptyList(),
        savedState: Bundle? = null
    ) {
        // The view model state is nested under its own key, separate from the controller's state,
        // which is keyed by the controller's persistence id.
        val viewModelState = savedState?.getBundle(ATTACHMENT_CONFIRMATION_VIEW_MODEL_STATE_KEY)
        val holder = getObject()
        val contentResolver = contentResolver
        val previewImageDimension = resources.getDimensionPixelSize(R.dimen.preview_image_width)
        val boundedImageSize = resources.getDimensionPixelSize(R.dimen.preview_image_height)
        // The thumbnail provider's overlay text size and bounds come from dimension resources, so
        // previews match the layout.
        val provider = ThumbnailProvider(
            this,
            resources.getDimensionPixelSize(R.dimen.preview_video_text_size).toFloat(),
            RectF(
                0f,
                0f,
                resources.getDimensionPixelSize(R.dimen.preview_video_text_right).toFloat(),
                resources.getDimensionPixelSize(R.dimen.preview_video_text_bottom).toFloat()
            )
        )
        // The session's size limit is passed to the view model so it can check each file against
        // it.
        val maxUploadSize = session.maxUploadSizeInBytes
        val viewModel = AttachmentConfirmationViewModel(
            _files = fileUris,
            _thumbnailProvider = provider,
            _contentResolver = contentResolver,
            _attachmentHolder = holder,
            _previewImageHeight = boundedImageSize,
            _previewImageWidth = previewImageDimension,
            _links = links,
            _resources = resources,
            _maxUploadSizeInBytes = maxUploadSize
        )

        attachmentViewModel = viewModel
        // Upload errors the view model does not handle go to the default handler. Its completion
        // action clears all controllers, returning to the list.
        viewModel.uploadCallUnhandledException()?.observe(this) { throwable ->
            defaultUploadCallErrorHandler.onError(
                throwable
            ) {
                if (::viewControllerSwitcher.isInitialized) viewControllerSwitcher.clearAll() else metricsProvider.reportNonFatal(IllegalStateException(), "viewControllerSwitcher not initialized")
            }
        }
        val hostCallback = AttachmentConfirmationCallback()
        // A copy is passed so the controller does not hold this activity's list.
        val attachmentOptions = attachmentOptions?.let { list -> list.toList() }
        val localFileUploadEnabled = grid.isLocalFileUploadEnabled
        val confirmationController = AttachmentConfirmationController(
            _viewModel = viewModel,
            _hostCallback = hostCallback,
            _attachmentOptions = attachmentOptions,
            _localFileUploadEnabled = localFileUploadEnabled,
            _cameraImageCapture = cameraImageCapture!!,
            _sessionIntentProvider = sessionIntentProvider,
            _bundle = viewModelState
        )
        val savedControllerState = savedState?.getBundle(confirmationController.getPersistenceId())
        // Without an initialized switcher the confirmation cannot be shown, so the user gets a
        // short toast and a non-fatal report is sent.
        if (::viewControllerSwitcher.isInitialized) {
            viewControllerSwitcher.addOnTop(
                confirmationController,
                object : ViewControllerSwitcherBase.RegenerativeSlidingViewPresenter(
                    findViewById(R.id.controller_container),
                    null
                ) {
                    // Any open context action mode is ended whenever the controller's accessory
                    // views are invalidated.
                    override fun invalidateAccessoryViews() {
                        actionMode?.finish()
                    }
                },
                savedControllerState
            )
        } else {
            Toast.makeText(
                this,
                R.string.cannot_resolve_email_click_link,
                Toast.LENGTH_SHORT
            ).show()
            metricsProvider.reportNonFatal(IllegalStateException(), "viewControllerSwitcher not initialized")
        }
    }

    /**
     * Wraps the pick-file intent in a system chooser with a localized title.
     */
    private fun createChooser(): Intent {
        val intent: Intent = Intent.createChooser(
            createPickFileIntent(true),
            getString(R.string.select_file_chooser)
        )
        return intent
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Collapses the speed dial on rotation or other configuration changes.
        speedDial.close()
    }

    /**
     * Resumes whichever flow was waiting on a permission; both camera permission variants lead to
     * showCamera.
     */
    override fun onPermissionsGranted(permission: PermissionDescriptor, requestInfo: Bundle?) {
        if (permission == Permitter.PERMISSION_REQUEST_CAMERA_WITH_STORAGE || permission == Permitter.PERMISSION_REQUEST_CAMERA) {
            onCameraPermissionsGranted()
        } else if (permission == Permitter.PERMISSION_REQUEST_DOWNLOAD) {
            onDownloadPermissionGranted()
        } else if (permission == Permitter.PERMISSION_REQUEST_UPLOAD_FILE) {
            onUploadFilePermissionGranted()
        }
    }

    /**
     * Reloads attachments and the add-permission state from the holder under the sheet engine read
     * lock. The view refresh and menu invalidation run after the lock is released.
     */
    fun updateData() {
        attachments.clear()
        val holder = getObject()
        val grid = holder.grid
        grid.sheetEngineWrapper.lockForRead()
        try {
            val isFileUploadEnabled = grid.isLocalFileUploadEnabled
            // Adding is possible when local file upload or at least one link type is enabled; the
            // speed dial also needs canAddAttachment to show.
            val isAnyAttachmentTypeEnabled = isFileUploadEnabled || isLinkAttachmentsEnabled()
            holder.accept(object : AttachmentHolder.Visitor {
                // Each holder kind answers canAddAttachment with its own commentable or editable
                // check on the grid.
                override fun visit(grid: SheetGrid) {
                    canAddAttachment = grid.isCommentable
                }

                override fun visit(row: Row) {
                    canAddAttachment = grid.isRowCommentable(row.id)
                }

                override fun visit(comment: Comment) {
                    canAddAttachment = grid.isCommentEditable(comment.id)
                }

                override fun visit(commentThread: CommentThread) {
                    canAddAttachment = grid.isCommentThreadEditable(commentThread.id)
                }
            })
            speedDial.setAddFileEnabled(grid.isLocalFileUploadEnabled)
            speedDial.setAddLinkEnabled(isLinkAttachmentsEnabled())
            setSpeedDialVisibility(canAddAttachment && isAnyAttachmentTypeEnabled)

            //make a copy of attachments so that we can sort the list safely.
            for (attachment in holder.allAttachments) {
                attachments.add(attachment)
            }
            // Sorts with the current comparator so a reload keeps the user's chosen order.
            Collections.sort(attachments, comparator)
        } finally {
            grid.sheetEngineWrapper.unlockForRead()
        }
        refreshAttachmentList()
        invalidateOptionsMenu()
    }

    /**
     * Shows either the empty state or the recycler with the current list. The empty-state wording
     * invites adding only when canAddAttachment is true.
     */
    fun refreshAttachmentList() {
        val listEmpty = attachments.isEmpty()
        if (listEmpty) {
            attachmentEmptyView.visibility = View.VISIBLE
            attachmentRecyclerView.visibility = View.GONE
            val primaryText =
                attachmentEmptyView.findViewById<TextView>(R.id.primary_text)
            val secondaryText =
                attachmentEmptyView.findViewById<TextView>(R.id.secondary_text)
            val emptyIcon =
                attachmentEmptyView.findViewById<ImageView>(R.id.icon)
            primaryText.setText(if (canAddAttachment) R.string.empty_state_attachments_title else R.string.no_attachments)
            secondaryText.visibility = if (canAddAttachment) View.VISIBLE else View.GONE
            secondaryText.setText(R.string.empty_state_attachments_body)
            emptyIcon.setBackgroundResource(R.drawable.ic_empty_state_attachments)
        } else {
            attachmentEmptyView.visibility = View.GONE
            attachmentRecyclerView.visibility = View.VISIBLE
            attachmentRecyclerView.setItems(attachments)
        }
    }

    fun setSpeedDialVisibility(isVisible: Boolean) {
        speedDial.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    fun startInitStateUI() {
        // Launches the add flow the init state requests. With no request, a confirmation screen
        // saved before recreation is reopened once and startBundle is dropped.
        when (initState) {
            INIT_STATE_CAMERA -> showCamera()
            INIT_STATE_ADD_FILE -> showAddFile()
            INIT_STATE_ADD_LINK -> showAddLink()
            else -> {
                // show the confirmation screen
                startBundle?.let {
                    if (it.containsKey(ATTACHMENT_CONFIRMATION_VIEW_MODEL_STATE_KEY)) {
                        openConfirmationScreen(savedState = startBundle).also {
                            startBundle = null
                        }
                    }
                }
            }
        }
        // Reset in every branch so a later onStart does not relaunch the same flow.
        initState = 0
    }

    /**
     * Saves every pending value that onCreate restores. View model state is saved only while the
     * confirmation controller is on top, which is when startInitStateUI would reopen it.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(CAMERA_IMAGE_CAPTURE_KEY, cameraImageCapture)
        outState.putInt(INIT_STATE_KEY, initState)
        outState.putInt(DOWNLOAD_ITEM_POSITION_KEY, downloadItemPosition)
        outState.putParcelableArray(ADD_FILE_URI_KEY, fileUris?.toTypedArray())

        outState.putBoolean(FINISH_AFTER_CAPTURE_KEY, finishAfterCapture)

        if (viewControllerSwitcher.activeController is AttachmentConfirmationController &&
            attachmentViewModel != null
        ) {
            outState.putBundle(
                ATTACHMENT_CONFIRMATION_VIEW_MODEL_STATE_KEY,
                Bundle().also { attachmentViewModel?.save(it) }
            )
        }
        viewControllerSwitcher.onSaveInstanceState(outState)
    }

    private fun onUploadFilePermissionGranted() {
        // No-op when no URIs were saved before the permission request.
        fileUris?.let { uris ->
            openConfirmationScreen(uris)
        }
    }

    private fun onCameraPermissionsGranted() {
        showCamera()
    }

    fun onDownloadPermissionGranted() {
        // A negative position means no download was pending. Otherwise the position must still be
        // a valid index into attachments.
        if (downloadItemPosition >= 0) {
            downloadAndOpenAttachment(attachments[downloadItemPosition], true)
        }
    }

    private fun showCamera() {
        // The camera result returns through onActivityResult under
        // SHOW_CAMERA_ACTIVITY_RESULT_TAG.
        cameraImageCapture!!.startCamera(this, SHOW_CAMERA_ACTIVITY_RESULT_TAG)
    }

    private fun showAddFile() {
        startActivityForResult(createChooser(), SHOW_ADD_FILE_ACTIVITY_RESULT_TAG)
    }

    private fun showAddLink() {
        // The dialog and its selection listener are created once. Choosing an app opens the link
        // chooser, whose result arrives under SHOW_ADD_LINK_ACTIVITY_RESULT_TAG.
        if (pickCloudAppDialog == null) {
            pickCloudAppDialog = PickCloudAppDialog(this, attachmentOptions)
            pickCloudAppDialog!!.setAppSelectedListener { type ->
                BaseLinkChooserActivity.startForResult(
                    this,
                    type,
                    SHOW_ADD_LINK_ACTIVITY_RESULT_TAG
                )
            }
        }
        // Reattached on every show so a cancel while finishAfterCapture is set closes the screen.
        pickCloudAppDialog!!.setOnCancelListener {
            if (finishAfterCapture) {
                finish()
            }
        }
        showDialog(pickCloudAppDialog!!)
    }

    /**
     * Asks for confirmation naming the attachment; only the positive button starts
     * deleteAttachment, and both buttons dismiss the dialog first.
     */
    fun showConfirmDeleteDialog(attachment: Attachment) {
        val dialog = AlertDialog.Builder(this)
            .setMessage(getString(R.string.delete_attachment_confirmation, attachment.info.name))
            .setNegativeButton(getString(android.R.string.cancel)) { _, _ ->
                dismissActiveDialog()
            }
            .setPositiveButton(
                getString(R.string.delete)
            ) { _, _ ->
                dismissActiveDialog()
                deleteAttachment(attachment)
            }.create()
        showDialog(dialog)
    }

    fun downloadAndOpenAttachment(attachment: Attachment, downloadOnly: Boolean) {
        // The opened screen's result comes back under OPEN_ATTACHMENT_ACTIVITY_RESULT_TAG, where a
        // result code of 2 triggers refresh and finish.
        OpenAttachmentActivity.startForResult(
            this,
            attachment.locator,
            attachment.info,
            downloadOnly,
            OPEN_ATTACHMENT_ACTIVITY_RESULT_TAG,
            ApptentiveEngagement.ATTACHMENT_VIEWED
        )
    }

    /**
     * Each speed dial button reports its UI action metric before starting the matching add flow.
     */
    private val attachmentsSpeedDialClickListener =
        object : AttachmentsSpeedDial.AttachmentsSpeedDialClickListener {
            override fun onTakePictureButtonClicked() {
                MetricsEvents.makeUIAction(Action.ADD_FROM_CAMERA).report()
                showCamera()
            }

            override fun onAddFileButtonClicked() {
                MetricsEvents.makeUIAction(Action.ADD_FROM_FILE).report()
                showAddFile()
            }

            override fun onAddLinkButtonClicked() {
                MetricsEvents.makeUIAction(Action.ADD_FILE_LINKS).report()
                showAddLink()
            }
        }

    val backgroundKey: String
        get() = "${AttachmentListActivity::class.java.getName()}:${getObject().getLocator()}"

    /**
     * Delivers future callbacks on the main looper. onDestroy detaches it to park an in-flight
     * upload or delete.
     */
    val pendingAsyncCall = PendingModelCall(
        CallbackFactory.FromHandler(
            Handler(Looper.getMainLooper())
        ),
        EnumSet.noneOf(PendingModelCall.Option::class.java)
    )

    /**
     * Describes the current pending call: "operation" is "upload" or "delete", plus success and
     * failure messages. It is parked with the future and read back by
     * movePendingRequestsToForeground.
     */
    val pendingCallInfo: MutableMap<String, Any> = HashMap()

    /**
     * Reclaims work parked by an earlier instance of this screen for the same holder. A parked
     * future is reattached through handleUploading or handleDeletion according to its "operation"
     * entry. A parked coroutine job is shown as uploading while a helper resumes it. Futures with
     * no info or an unknown operation are dropped.
     */
    fun movePendingRequestsToForeground() {
        val background = AppController.getInstance().backgroundProcessor.removeFromBackground(
            backgroundKey
        )
        when (background) {
            is BackgroundOperation.Future -> {
                background.future?.let { pendingCall ->
                    background.info?.let { info ->
                        (info["operation"] as? String)?.let { operation ->
                            when (operation) {
                                "upload" -> {
                                    // Clearing the init state keeps onStart from starting a new
                                    // add flow while the reclaimed upload is running.
                                    initState = 0
                                    handleUploading(pendingCall)
                                }

                                "delete" -> {
                                    initState = 0
                                    handleDeletion(pendingCall)
                                }
                            }
                        }
                    }
                }
            }
            is BackgroundOperation.CoroutineJob -> {
                val progressMessage = getString(R.string.uploading)
                // The progress dialog offers no cancel for a reclaimed job.
                showDelayedProgress(progressMessage) { /* No cancellation */ }
                launch { movePendingRequestsToForeground(this@AttachmentListActivity, background) }
            }
            null -> Unit
        }
    }

    /**
     * Shows cancellable progress and attaches a callback to the upload future. On success it
     * refreshes the list and, with finishAfterCapture set, closes the screen. The messages are
     * recorded so the upload can be parked and reported if this instance is destroyed.
     */
    fun handleUploading(futureUpload: CallbackFuture<*>) {
        val progressMessage = getString(R.string.uploading)

        // Cancelling the progress dialog cancels the upload future, interrupting it if running.
        showDelayedProgress(progressMessage) { futureUpload.cancel(true) }

        pendingAsyncCall.setCurrent(
            futureUpload,
            object : DefaultCallback<Any?>(this, futureUpload) {
                override fun onSuccess(value: Any?) {
                    onCompletedUpload()
                    if (finishAfterCapture) {
                        finish()
                    }
                }

                override fun clearProgress() {
                    dismissActiveDialog()
                }

                // If the holder no longer exists, an error alert is shown and its dismissal marks
                // the holder for refresh and closes the screen. Returning true marks the case as
                // handled.
                override fun onObjectNotFound(): Boolean {
                    errorAlert(getString(R.string.error_1006)) {
                        setObjectStatus(ObjectInfoActivity.ObjectStatus.RefreshNeeded)
                        finish()
                    }
                    return true
                }
            }
        )

        // Cleared first so info from a previous call cannot leak into this one.
        pendingCallInfo.run {
            clear()
            put("operation", "upload")
            put(BackgroundOperation.SUCCESS_MESSAGE_KEY, getString(R.string.file_uploaded_successfully))
            put(BackgroundOperation.FAILURE_MESSAGE_KEY, getString(R.string.error_uploading_attachment))
        }
    }

    /**
     * Reloads data and marks the holder Updated so the caller knows to refresh.
     */
    fun onCompletedUpload() {
        ApptentiveEngagement.NEW_ATTACHMENT_SAVED.report()
        Toast.makeText(activity, R.string.file_uploaded_successfully, Toast.LENGTH_LONG).show()
        updateData()
        setObjectStatus(ObjectInfoActivity.ObjectStatus.Updated)
    }

    /**
     * Handles an attachment deletion's [callbackFuture], shows progress, and invokes the
     * optional [onDeletionSuccessful] on deletion success.
     */
    fun handleDeletion(callbackFuture: CallbackFuture<*>, onDeletionSuccessful: () -> Unit = {}) {
        val progressMessage = getString(R.string.deleting_attachment)
        // Deletion progress has no cancel action.
        showDelayedProgress(progressMessage, null)
        pendingAsyncCall.setCurrent(
            callbackFuture,
            object : DefaultCallback<Any?>(this, callbackFuture) {
                override fun onSuccess(result: Any?) {
                    onCompleteDeletion()
                    // Invoke [onDeletionSuccessful] callback.
                    onDeletionSuccessful()
                }

                override fun clearProgress() {
                    dismissActiveDialog()
                }
            }
        )
        // Recorded so a deletion in flight during onDestroy can be parked and reported with the
        // right messages.
        pendingCallInfo.run {
            clear()
            put("operation", "delete")
            put(BackgroundOperation.SUCCESS_MESSAGE_KEY, getString(R.string.deleted_attachment))
            put(BackgroundOperation.FAILURE_MESSAGE_KEY, getString(R.string.error_deleting_attachment))
        }
    }

    /**
     * Marks the holder Updated, confirms with a toast, and reloads the list.
     */
    fun onCompleteDeletion() {
        setObjectStatus(ObjectInfoActivity.ObjectStatus.Updated)
        Toast.makeText(this, getString(R.string.deleted_attachment), Toast.LENGTH_LONG).show()
        updateData()
    }

    fun uploadFile(file: ExternalFile) {
        // The file needs the content resolver before the holder reads its content for the upload.
        file.setContentResolver(contentResolver)
        // The returned future is asserted non-null before being handed to handleUploading.
        val future = getObject().addAttachment(file.fileName, file)
        handleUploading(future!!)
    }

    fun deleteAttachment(attachment: Attachment) {
        // The server deletion future drives the progress dialog. Only after it succeeds does the
        // top-level deleteAttachment function in this package run in the lifecycle scope, with
        // this activity and the attachment.
        val future = getObject().deleteAttachment(attachment)
        handleDeletion(future!!) {
            lifecycleScope.launch {
                com.cytefen.android.activity.attachment.deleteAttachment(this@AttachmentListActivity, attachment)
            }
        }
    }

    /**
     * Default list-screen action bar: up navigation and the attachments title. Also used when no
     * controller is active.
     */
    fun initActionBar(actionBar: ActionBar?) {
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowTitleEnabled(true)
            actionBar.setTitle(getString(R.string.title_activity_attachments))
        }
    }

    /**
     * Appends the ascending and descending options for one field, in that order unless
     * descendingFirst is set. Only the date field passes true, which is why the newest-first date
     * option is at index 0.
     */
    internal fun addSortOptions(
        options: MutableList<SortOption>,
        sortField: AttachmentComparator.SortField,
        ascendingOptionName: Int,
        descendingOptionName: Int,
        descendingFirst: Boolean = false
    ) {
        if (descendingFirst) {
            options.add(
                SortOption(
                    getString(descendingOptionName),
                    AttachmentComparator.getInstance(sortField, AttachmentComparator.Criterion.DESCENDING)
                )
            )
            options.add(
                SortOption(
                    getString(ascendingOptionName),
                    AttachmentComparator.getInstance(sortField, AttachmentComparator.Criterion.ASCENDING)
                )
            )
        } else {
            options.add(
                SortOption(
                    getString(ascendingOptionName),
                    AttachmentComparator.getInstance(sortField, AttachmentComparator.Criterion.ASCENDING)
                )
            )
            options.add(
                SortOption(
                    getString(descendingOptionName),
                    AttachmentComparator.getInstance(sortField, AttachmentComparator.Criterion.DESCENDING)
                )
            )
        }
    }

    /**
     * One sort dialog entry: its label and the comparator that reSort applies.
     */
    class SortOption(val text: String, val comparator: AttachmentComparator)

    /**
     * Bridges the confirmation controller back to this activity: dismiss pops it, and upload
     * replaces it with the upload controller.
     */
    inner class AttachmentConfirmationCallback : AttachmentConfirmationController.HostCallback {
        override fun dismiss() {
            viewControllerSwitcher.removeTop()
        }

        /**
         * The upload controller reuses the confirmation view model, so the view model must still
         * be set. The swap is animated from the controller container.
         */
        override fun upload() {
            val viewModel = attachmentViewModel ?: throw IllegalStateException("uploading view model is null")
            val callback = AttachmentUploadHostCallback(this@AttachmentListActivity)
            val anchorView = findViewById<ViewGroup>(R.id.controller_container)
            val transitionHandler = AttachmentUploadTransitionHandler(this@AttachmentListActivity, anchorView)
            viewControllerSwitcher.switchTo(
                AttachmentUploadController(viewModel, _hostCallback = callback),
                transitionHandler
            )
        }
    }

    /**
     * Delegates the host to the default implementation but routes action modes through the support
     * action bar and rebuilds the action bar from the active controller.
     */
    inner class ViewHostImpl(context: ViewControllerHost) : ViewControllerHost by context {
        var actionMode: ActionMode? = null

        override fun startActionMode(callback: ActionMode.Callback): ActionMode? {
            actionMode = startSupportActionMode(callback)
            return actionMode
        }

        /**
         * With a controller active, the bar is built from that controller's state; otherwise the
         * plain list title is restored.
         */
        override fun invalidateActionBar() {
            if (viewControllerSwitcher.activeController != null) {
                updateActionBar(viewControllerSwitcher.onActionBarUpdate())
            } else {
                initActionBar(supportActionBar)
            }
        }

        /**
         * A null state means an up-only bar with no title or logo. Otherwise each display flag is
         * copied from the state.
         */
        fun updateActionBar(actionBarState: ActionBarState?) {
            val actionBar = supportActionBar!!
            if (actionBarState == null) {
                actionBar.setDisplayHomeAsUpEnabled(true)
                actionBar.setDisplayShowTitleEnabled(false)
                actionBar.setDisplayUseLogoEnabled(false)
                return
            }
            // The custom view is replaced only when it differs, avoiding a re-add of the same
            // view; layout params are used only when both view and params are present.
            if (actionBarState.customView != actionBar.customView) {
                if (actionBarState.customView != null && actionBarState.customViewLayoutParams != null) {
                    actionBar.setCustomView(actionBarState.customView, actionBarState.customViewLayoutParams)
                } else {
                    actionBar.setCustomView(actionBarState.customView)
                }
            }
            actionBar.setDisplayShowCustomEnabled(actionBarState.isShowCustomViewEnabled)

            if (actionBarState.isShowHomeEnabled) {
                actionBar.setDisplayShowHomeEnabled(true)
                actionBar.setIcon(actionBarState.icon)
            } else {
                actionBar.setDisplayShowHomeEnabled(false)
            }
            actionBar.setDisplayUseLogoEnabled(actionBarState.isShowLogoEnabled)
            actionBar.setDisplayShowTitleEnabled(actionBarState.isShowTitleEnabled)
            actionBar.setDisplayHomeAsUpEnabled(actionBarState.isShowUpEnabled)

            // Multi-line titles go through a custom title view instead of the bar's plain title.
            if (actionBarState.isMultilineTitle) {
                MultiLineActionBarTitle.createActionBarTitleView(activity, actionBar, null).setTitle(actionBarState.title)
            } else {
                actionBar.setTitle(actionBarState.title)
            }
        }
    }

    /**
     * True only when the device supports at least one link type among the grid's attachment
     * options; a null result counts as none.
     */
    private fun isLinkAttachmentsEnabled(): Boolean {
        val linkTypes = RemoteLinkType.getSupportedLinkTypesForDevice(grid.attachmentOptions)
        return linkTypes?.isNotEmpty() == true
    }

    companion object {
        /**
         * Each public starter sets the init state the screen acts on in onStart. The finish flag
         * becomes finishAfterCapture.
         */
        @JvmStatic
        fun startWithCamera(
            context: Activity,
            holder: Locator<out AttachmentHolder>,
            requestCode: Int,
            finish: Boolean
        ) {
            startForResult(context, holder, requestCode, INIT_STATE_CAMERA, finish)
        }

        @JvmStatic
        fun startWithAddFile(
            context: Activity,
            holder: Locator<out AttachmentHolder>,
            requestCode: Int,
            finish: Boolean
        ) {
            startForResult(context, holder, requestCode, INIT_STATE_ADD_FILE, finish)
        }

        @JvmStatic
        fun startWithAddLink(
            context: Activity,
            holder: Locator<out AttachmentHolder>,
            requestCode: Int,
            finish: Boolean
        ) {
            startForResult(context, holder, requestCode, INIT_STATE_ADD_LINK, finish)
        }

        @JvmStatic
        fun startForResult(
            context: Activity,
            holder: Locator<out AttachmentHolder>,
            requestCode: Int
        ) {
            startForResult(context, holder, requestCode, 0, false)
        }

        /**
         * Adds the holder locator through fillIntent, then the init state and finish flag that
         * onCreate reads on a fresh start.
         */
        private fun startForResult(
            context: Activity,
            holder: Locator<out AttachmentHolder>,
            requestCode: Int,
            initState: Int,
            finish: Boolean
        ) {
            val intent = Intent(context, AttachmentListActivity::class.java).apply {
                fillIntent(this, holder)
                putExtra(INIT_STATE_KEY, initState)
                putExtra(FINISH_AFTER_CAPTURE_KEY, finish)
            }
            context.startActivityForResult(intent, requestCode)
        }

        /**
         * Keys shared by the intent extras and the saved-instance Bundle.
         */
        private const val ADD_FILE_URI_KEY = "attach_file_uri"
        private const val INIT_STATE_KEY = "init_state"
        private const val FINISH_AFTER_CAPTURE_KEY = "finish_after_capture"
        private const val DOWNLOAD_ITEM_POSITION_KEY = "download_item_position"
        private const val CAMERA_IMAGE_CAPTURE_KEY = "camera_image_capture"
        private const val ATTACHMENT_CONFIRMATION_VIEW_MODEL_STATE_KEY = "confirmation_view_model_state"

        /**
         * Init states; 0, not listed here, means open the list with no add flow.
         */
        private const val INIT_STATE_CAMERA = 1
        private const val INIT_STATE_ADD_FILE = 2
        private const val INIT_STATE_ADD_LINK = 3

        /**
         * Request codes that onActivityResult matches against.
         */
        private const val SHOW_ADD_FILE_ACTIVITY_RESULT_TAG = 12
        private const val SHOW_CAMERA_ACTIVITY_RESULT_TAG = 13
        private const val RESULT_ADD_FILE_TO_GRID = 14
        private const val OPEN_ATTACHMENT_ACTIVITY_RESULT_TAG = 15
        private const val SHOW_ADD_LINK_ACTIVITY_RESULT_TAG = 16
        private const val RESULT_ADD_EXISTING_FILE_TO_GRID = 17

        /**
         * Result code sent to the caller when the initial camera flow is cancelled.
         */
        private const val RESULT_CAMERA_CANCELLED = 4
    }
}
