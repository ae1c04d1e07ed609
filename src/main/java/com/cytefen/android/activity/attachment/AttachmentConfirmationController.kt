/*
 * Runs an attachment confirmation screen. It binds the view model's LiveData to the view, and it
 * turns menu taps and bottom-sheet choices into activity launches: file picker, camera, link
 * chooser and image editor. Their results come back through onActivityResult and are handed to the
 * view model. onCreate must run before createView and onStart, because both use the lateinit
 * owner, activity and host. onStart loads the view model and builds the attachment editor. The URI
 * of the entry being edited is held across the editor round trip and kept in instance state.
 * Closing and uploading go to the host callback, behind a confirmation dialog when selections
 * would be lost or errors exist.
 */
package com.cytefen.android.activity.attachment

import android.app.Activity
import android.app.AlertDialog
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import com.cytefen.android.R
import com.cytefen.android.activity.base.ViewControllerLifecycleOwner
import com.cytefen.android.attachment.AttachmentEditor
import com.cytefen.android.attachment.FileRenameDialog
import com.cytefen.android.framework.activity.CytefenActivity
import com.cytefen.android.framework.activity.CytefenActivityBase
import com.cytefen.android.framework.legacymvc.ActionBarState
import com.cytefen.android.framework.legacymvc.PersistentViewController
import com.cytefen.android.framework.legacymvc.ViewControllerHost
import com.cytefen.android.framework.legacymvc.ViewControllerWithMenu
import com.cytefen.android.framework.providers.SessionIntentProvider
import com.cytefen.android.model.ExternalFile
import com.cytefen.android.util.CameraImageCapture
import com.cytefen.android.util.items
import com.cytefen.android.ux.ChoiceBottomSheetDialogFragment
import com.cytefen.android.ux.ChoiceBottomSheetItem
import com.cytefen.android.ux.ChoiceBottomSheetItems
import com.cytefen.android.ux.ChoiceBottomSheetViewModel
import com.cytefen.android.ux.SimpleChoiceBottomSheetItem

/**
 * Dialog construction is injected as factories. The rename factory may stay null and is passed
 * unchanged to AttachmentEditor; the cloud dialog factory defaults to a plain PickCloudAppDialog.
 * _bundle is the state handed to the view model's load on every start.
 */
class AttachmentConfirmationController(

    val _viewModel: AttachmentConfirmationViewModel,

    val _hostCallback: HostCallback,

    val _viewFactory: AttachmentConfirmationViewFactory = AttachmentConfirmationViewFactory(),

    val _renameDialogFactory: ((currentTitle: String, listener: FileRenameDialog.Listener) -> FileRenameDialog)? = null,

    val _attachmentOptions: List<String>?,

    val _localFileUploadEnabled: Boolean,

    val _cameraImageCapture: CameraImageCapture,

    val _sessionIntentProvider: SessionIntentProvider,

    val _pickCloudDialogFactory: (Context, List<String>?) -> PickCloudAppDialog = { mainContext, attachmentOptions ->
        PickCloudAppDialog(mainContext, attachmentOptions)
    },

    val _bundle: Bundle? = null
) : ViewControllerLifecycleOwner(),

        AttachmentConfirmationView.Callback,

        ViewControllerWithMenu,

        PersistentViewController {

    lateinit var owner: CytefenActivity

    lateinit var activity: Activity

    lateinit var host: ViewControllerHost

    lateinit var view: AttachmentConfirmationView

    lateinit var attachmentEditor: AttachmentEditor

    // Computed once in init from _attachmentOptions. A null or empty list hides the attach-link
    // choice in the bottom sheet.
    val supportedLinkTypes: List<RemoteLinkType>?

    var editingEntry: Uri? = null // original editingUri

    // These lateinit fields are read by nearly every other method, so a callback arriving before
    // onCreate would throw UninitializedPropertyAccessException.
    override fun onCreate(owner: CytefenActivity, host: ViewControllerHost) {
        super.onCreate(owner, host)
        this.owner = owner
        this.activity = owner.activity
        this.host = host
    }

    override fun createView(parent: ViewGroup): View? {
        view = _viewFactory.create(parent, this)
        return view.rootView
    }

    override fun onStart() {
        super.onStart()

        with(_viewModel) {

            // Runs on every onStart with the same constructor bundle, not only the first time.
            load(_bundle)

            confirmationItems.observe(this@AttachmentConfirmationController, { items ->
                view.setData(items)
            })

            // The title value itself is not used here. Invalidating makes the host call
            // onActionBarUpdate, which reads title.value again.
            title.observe(this@AttachmentConfirmationController, {
                host.invalidateActionBar()
            })

            emptyState.observe(this@AttachmentConfirmationController, { emptyState ->
                if (emptyState) {
                    view.showEmptyScreen()
                } else {
                    view.hideEmptyScreen()
                }
                // The options menu depends on isLoading, so it is rebuilt whenever the empty or
                // loading state flips.
                host.invalidateOptionsMenu()
            })

            isLoading.observe(this@AttachmentConfirmationController, { loading ->
                if (loading) {
                    view.showProgress()
                } else {
                    view.hideProgress()
                }
                host.invalidateOptionsMenu()
            })

            canUpload().observe(this@AttachmentConfirmationController, { canUpload ->
                if (canUpload) {
                    view.enableUpload()
                } else {
                    view.disableUpload()
                }
            })
        }

        // Built in onStart rather than onCreate, so edit and rename must not be called before the
        // first start.
        attachmentEditor = AttachmentEditor(activity, host, _sessionIntentProvider, _renameDialogFactory)
    }

    // Returns true, consuming the back press, when requestClose showed a dialog. When the list is
    // empty it returns false and the host handles back itself.
    override fun onBackPressed(): Boolean {
        return !requestClose()
    }

    override fun onActionBarUpdate(): ActionBarState {
        return ActionBarState.Builder()
                .showUpEnabled(true)
                .showTitleEnabled(true)
                .setTitle(_viewModel.title.value)
                .create()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Converts the clip items of a multi-select result into their URIs.
        fun uriFromClipData(clipData: ClipData): Sequence<Uri> {
            return clipData.items().map { it.uri }
        }

        when (requestCode) {
            REQUEST_CODE_ADD_FILE -> {
                // The result code is not checked here. A cancelled pick with no data gives an
                // empty list to addFiles.
                val uri: Uri? = if (data != null) data.data else null
                val clipData: ClipData? = data?.clipData
                val fileList = ArrayList<Uri>()
                // Clip data first, then the single data URI if it is not already present. Example:
                // clip [a, b] plus data a gives [a, b]; data c alone gives [c].
                if (clipData != null) {
                    fileList.addAll(uriFromClipData(clipData))
                }
                if (uri != null && !fileList.contains(uri)) {
                    fileList.add(uri)
                }
                _viewModel.addFiles(fileList)
            }
            REQUEST_CODE_PICK_CAMERA_IMAGE -> {
                if (resultCode == Activity.RESULT_OK) {
                    // Requires the hosting activity to be a CytefenActivityBase, otherwise the
                    // cast throws ClassCastException.
                    _cameraImageCapture.onCaptureSucceeded(activity as CytefenActivityBase, object : CameraImageCapture.CaptureResult {
                        override fun onSucceed(file: ExternalFile, uri: Uri) {
                            _viewModel.addFile(uri)
                        }

                        override fun onFail() {

                        }
                    })
                }
            }
            REQUEST_CODE_PICK_LINK -> {
                if (resultCode == Activity.RESULT_OK) {
                    // An OK result is assumed to carry an intent. If the linkData extra is
                    // missing, nothing is added.
                    val linkData: LinkData? = data!!.getParcelableExtra("linkData")
                    linkData?.let { _viewModel.addLink(it) }
                }
            }
            REQUEST_CODE_PICK_EDITED_IMAGE -> {
                if (resultCode == Activity.RESULT_OK) {
                    val fileUri = data?.getParcelableExtra<Uri>("file")
                    // Apply the edited image only once loading has finished
                    val updateImageObserver = object : Observer<Boolean> {
                        override fun onChanged(isLoading: Boolean) {
                            if (!isLoading) {
                                _viewModel.isLoading.removeObserver(this)
                                // Depends on editingEntry having been set by edit or restored from
                                // saved state. The edited item is found by its original URI, not
                                // by its position.
                                val item = _viewModel.getItemForOriginalUri(editingEntry!!)
                                _viewModel.updateImage(item!!, fileUri!!)
                                editingEntry = null
                            }
                        }
                    }
                    _viewModel.isLoading.observe(this, updateImageObserver)
                }
            }
        }
    }

    override fun onUploadTap() {
        upload()
    }

    // The camera result comes back as REQUEST_CODE_PICK_CAMERA_IMAGE and is finished through
    // onCaptureSucceeded.
    fun attachImageFromCamera() {
        _cameraImageCapture.startCamera(activity as CytefenActivityBase, REQUEST_CODE_PICK_CAMERA_IMAGE)
    }

    fun attachFile() {
        // The true argument goes to createPickFileIntent; the result handling above accepts both
        // clip data and a single URI.
        val intent = createPickFileIntent(true)
        activity.startActivityForResult(
            intent,
            REQUEST_CODE_ADD_FILE
        )
    }

    fun attachLink() {
        // Picking an app in the dialog starts the link chooser, whose LinkData result arrives
        // under REQUEST_CODE_PICK_LINK.
        val fileSelectDialog = _pickCloudDialogFactory(activity, _attachmentOptions)
        fileSelectDialog.setAppSelectedListener { appToLaunch: RemoteLinkType ->
            BaseLinkChooserActivity.startForResult(activity, appToLaunch, REQUEST_CODE_PICK_LINK)
        }

        host.showDialog(fileSelectDialog)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Compared with false so that a null value, before any load, also hides the add item.
        if (_viewModel.isLoading.value == false) {
            menu.add(0, R.id.menu_attachment_add_more, 0, R.string.add_attachment)?.let { menuItem ->
                menuItem.setIcon(R.drawable.ic_fab_add)?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            }
        }
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Dismisses directly only when nothing is selected. Otherwise the confirmation
                // dialog's positive button dismisses. The item still falls through to return
                // false.
                if (requestClose()) _hostCallback.dismiss()
            }
            R.id.menu_attachment_add_more -> {
                showAddAttachmentDialog()
                return true
            }
        }
        return false
    }

    override fun deleteEntry(entry: UploadingFileEntry) {
        _viewModel.deleteEntry(entry)
    }

    // Returns true when the screen can close at once (empty list). Otherwise it shows a discard
    // confirmation and returns false; cancel does nothing.
    private fun requestClose(): Boolean {
        if (_viewModel.emptyState.value == true) {
            return true
        }
        val dialog = AlertDialog.Builder(activity)
            .setTitle(R.string.attachments_remove_selection_dialog)
            .setMessage(R.string.attachments_remove_selection_dialog_body)
            .setNegativeButton(R.string.attachments_remove_selection_dialog_cancel) { _, _ -> }
            .setPositiveButton(R.string.attachments_remove_selection_dialog_confirm) { _, _ -> _hostCallback.dismiss() }
            .create()
        host.showDialog(dialog)

        return false
    }

    fun upload() {
        // Entries with errors need an explicit confirmation before uploading. Without errors the
        // upload goes straight to the host.
        if (_viewModel.hasErrors()) {
            val dialog = AlertDialog.Builder(activity)
                .setTitle(R.string.attachments_upload_with_error_dialog_title)
                .setMessage(R.string.attachments_upload_with_error_dialog_body)
                .setNegativeButton(R.string.attachments_upload_with_error_dialog_cancel) { _, _ -> }
                .setPositiveButton(R.string.attachments_upload_with_error_dialog_upload) { _, _ -> handleUpload() }
                .create()
            host.showDialog(dialog)
        } else {
            handleUpload()
        }
    }

    fun handleUpload() {
        _hostCallback.upload()
    }

    override fun edit(entry: UploadingFileEntry) {
        // Only editable file entries open the editor; any other entry is ignored silently.
        if (entry.editable && entry is FileEntry) {
            editingEntry = entry.originalUri
            attachmentEditor.edit(entry.file.filePath, REQUEST_CODE_PICK_EDITED_IMAGE)
        }
    }

    override fun rename(entry: UploadingFileEntry) {
        attachmentEditor.rename(entry.title, object : FileRenameDialog.Listener {
            override fun onInputConfirmed(newTitle: String) {
                _viewModel.renameEntry(entry, newTitle)
            }
        })
    }

    // The camera and file choices both follow _localFileUploadEnabled; the link choice follows
    // supportedLinkTypes. If both are off, the sheet opens with no items.
    fun showAddAttachmentDialog() {

        val showImageDialog: Boolean = _localFileUploadEnabled

        val showLinkDialog: Boolean = !supportedLinkTypes.isNullOrEmpty()

        val takePictureItem = SimpleChoiceBottomSheetItem(R.string.take_picture)
        val attachLinkItem = SimpleChoiceBottomSheetItem(R.string.row_action_attach_link)
        val attachFileItem = SimpleChoiceBottomSheetItem(R.string.row_action_attach_copy)

        // Items are added in the order take picture, attach link, attach file.
        val items = ChoiceBottomSheetItems().apply {
            if (showImageDialog) add(takePictureItem)
            if (showLinkDialog) add(attachLinkItem)
            if (showImageDialog) add(attachFileItem)
        }

        val dialogViewModel = ChoiceBottomSheetViewModel(null, ChoiceBottomSheetDialogFragment.Mode.LIST, items)

        val dialog = ChoiceBottomSheetDialogFragment.newInstance(dialogViewModel) { selection ->
            when (val item: ChoiceBottomSheetItem = selection.single()) {
                takePictureItem -> attachImageFromCamera()
                attachLinkItem -> attachLink()
                attachFileItem -> attachFile()
                else -> error("unexpected selection $selection")
            }
            // Returning true tells the sheet the selection was handled.
            true
        }
        dialog.show(owner.activity.supportFragmentManager, "bottom_sheet")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Keeps the edited entry's URI, so an editor result that arrives after recreation can
        // still find its item.
        outState.putParcelable(KEY_EDITING_ENTRY, editingEntry)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        editingEntry = savedInstanceState.getParcelable(KEY_EDITING_ENTRY)
    }

    // The key under which the host stores this controller's saved state.
    override fun getPersistenceId(): String {
        return BUNDLE_KEY
    }

    class AttachmentConfirmationViewFactory {

        /**
         * Creates the view with this controller as its callback for upload, delete, edit and
         * rename.
         */
        fun create(parent: ViewGroup, callback: AttachmentConfirmationView.Callback): AttachmentConfirmationView {
            return AttachmentConfirmationView(parent, callback)
        }
    }

    // Implemented by the host screen, which owns the actual upload and the closing of this screen.
    interface HostCallback {

        fun upload()

        fun dismiss()
    }

    init {
        // Runs at construction, before onCreate, so the link choice is fixed for the controller's
        // lifetime.
        supportedLinkTypes = RemoteLinkType.getSupportedLinkTypesForDevice(_attachmentOptions)
    }

    companion object {

        private const val BUNDLE_KEY = "attachment_controller"

        /**
         * Each request code picks its branch in onActivityResult, so the four values must stay
         * distinct.
         */
        private const val REQUEST_CODE_ADD_FILE = 1

        private const val REQUEST_CODE_PICK_CAMERA_IMAGE = 2

        private const val REQUEST_CODE_PICK_LINK = 3

        private const val REQUEST_CODE_PICK_EDITED_IMAGE = 4

        /**
         * Bundle key for editingEntry in onSaveInstanceState and onRestoreInstanceState.
         */
        private const val KEY_EDITING_ENTRY = "editing_entry"
    }
}
