/*
 * Drives the attachment upload screen. It builds the view through a factory, observes the view
 * model's upload items and completion flag, starts uploading every item on each start, and closes
 * the screen through HostCallback. Users can cancel one entry from the view, or all uploads from
 * the menu or the back button, each after a confirmation dialog shown through the host. onCreate
 * must run before onStart, because the observers and dialogs use the activity and host it stores.
 * When uploads finish with errors, a dialog offers a retry that restarts every upload.
 */
package com.cytefen.android.activity.attachment

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.cytefen.android.R
import com.cytefen.android.activity.base.ViewControllerLifecycleOwner
import com.cytefen.android.framework.activity.CytefenActivity
import com.cytefen.android.framework.legacymvc.ActionBarState
import com.cytefen.android.framework.legacymvc.ViewControllerHost
import com.cytefen.android.framework.legacymvc.ViewControllerWithMenu
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.Label
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.metrics.MetricsReporter

class AttachmentUploadController(
    private val _viewModel : AttachmentConfirmationViewModel,
    private val _viewFactory : AttachmentUploadViewFactory = AttachmentUploadViewFactory(),
    private val _hostCallback : HostCallback)
    : ViewControllerLifecycleOwner(), AttachmentUploadView.Callback, ViewControllerWithMenu {

    private lateinit var view : AttachmentUploadView
    private lateinit var host : ViewControllerHost
    private lateinit var owner: CytefenActivity
    /**
     * Set once any dialog has been shown and never cleared, so from then on onDestroy asks the
     * host to dismiss its active dialog.
     */
    private var dialogLaunched : Boolean = false
    private lateinit var activity: Activity

    override fun onCreate(owner: CytefenActivity, host: ViewControllerHost) {
        super.onCreate(owner, host)
        this.owner = owner
        this.activity = owner.activity
        this.host = host
    }

    override fun createView(parent: ViewGroup): View {
        view = _viewFactory.create(parent, this)
        return view.rootView
    }

    override fun onStart() {
        super.onStart()
        // Removing the earlier observers first keeps repeated onStart calls from registering the
        // same handlers twice.
        _viewModel.uploadFinished.removeObservers(this)
        _viewModel.uploadItems.removeObservers(this)
        _viewModel.uploadFinished.observe(this) {
            // Completion can arrive after the activity is gone; in that case it is reported as an
            // exception, and no dialog or dismissal is attempted.
            if (activity.isDestroyed) {
                MetricsReporter
                        .getInstance()
                        .reportException(IllegalStateException("Activity already destroyed"), "An attempt to change UI of already destroyed activity")
                return@observe
            }
            // Only a true value acts here, and a null value throws on !!.
            if (it!!) {
                if (_viewModel.hasUploadErrors()) {
                    showRetryDialog()
                }
                else {
                    // Without errors the screen closes, passing hasFinishedUploads as the success
                    // flag.
                    _hostCallback.dismiss(_viewModel.hasFinishedUploads())
                }
            }
        }

        _viewModel.uploadItems.observe(this) { view.setData(it) }
        // Uploads start again on every onStart, after both observers are in place.
        _viewModel.uploadAll()

        // The count is read right after uploadAll: 1 item reports the single label, 2 or more
        // report the multiple label, and 0 or a null value reports nothing.
        val size =_viewModel.uploadItems.value?.items?.size ?: 0
        if (size == 1) {
                MetricsEvents
                            .makeUIAction(Action.ATTACHMENT_UPLOAD_TAPPED, Label.ATTACHMENTS_SINGLE)
                            .report()
        }
        else if (size > 1) {
                MetricsEvents
                            .makeUIAction(Action.ATTACHMENT_UPLOAD_TAPPED, Label.ATTACHMENTS_MULTIPLE)
                            .report()
        }
    }

    override fun onDestroy(isResumable: Boolean) {
        super.onDestroy(isResumable)
        // Only a dialog shown by this controller leads to the host's active dialog being dismissed
        // on destroy.
        if (dialogLaunched) {
            host.dismissActiveDialog()
        }
    }

    override fun onBackPressed(): Boolean {
        // Back always opens the cancel-all confirmation, and returning true stops the default back
        // handling.
        showCancelAllDialog()
        return true
    }

    override fun onActionBarUpdate() : ActionBarState {
        return ActionBarState.Builder()
                .showUpEnabled(false)
                .create()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    // implements AttachmentUploadView.Callback
    override fun removeItem(entry: UploadingFileEntry) {
        // Removal from the view is only a request; the entry is deleted in removeItemConfirmed
        // once the user confirms.
        showCancelOneDialog(entry)
    }

    private fun removeItemConfirmed(entry: UploadingFileEntry) {
        _viewModel.deleteEntry(entry)
    }

    // implements ViewControllerWithMenu
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Cancel-all is always shown as an action button rather than in the overflow menu.
        menu.add(Menu.NONE, R.id.menu_attachment_cancel_all, Menu.NONE, R.string.attachments_cancel_all_button)?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean  {
        if (item.itemId == R.id.menu_attachment_cancel_all) {
            showCancelAllDialog()
            return true
        }
        return false
    }

    private fun cancelAllConfirmed() {
        // The host is dismissed before cancelAll runs, so the success flag reflects the uploads
        // finished at the moment of cancelling.
        _hostCallback.dismiss(_viewModel.hasFinishedUploads())
        _viewModel.cancelAll()
    }

    //The retry dialog offers two options: decline, which dismisses the host, or retry, which uploads everything again.
    private fun showRetryDialog() {
        val dialog = AlertDialog.Builder(activity)
                .setTitle(R.string.attachments_retry_upload_title)
                .setMessage(R.string.attachments_retry_upload_body)
                .setNegativeButton(R.string.attachments_retry_upload_no) { _, _ -> _hostCallback.dismiss(_viewModel.hasFinishedUploads()) }
                .setPositiveButton(R.string.attachments_retry_upload_retry) { _, _ -> _viewModel.uploadAll() }
                .create()
        host.showDialog(dialog)
        dialogLaunched  = true
    }

    //The Confirm Cancel All dialog has two options: dismiss or cancel upload
    //The dismiss option just closes the current dialog and returns to the uploading screen.
    //The cancel upload option dismisses the host and cancels all uploads.
    private fun showCancelAllDialog() {
        val dialog = AlertDialog.Builder(activity)
                .setTitle(R.string.attachments_upload_cancel_all_dialog_title)
                .setMessage(R.string.attachments_upload_cancel_all_dialog_body)
                .setNegativeButton(R.string.attachments_cancel_dialog_dismiss_button) { _, _ -> }
                .setPositiveButton(R.string.attachments_cancel_dialog_cancel_upload_button) { _, _ -> cancelAllConfirmed() }
                .create()
        host.showDialog(dialog)
        dialogLaunched  = true
    }

    //The Confirm Cancel One dialog has two options: dismiss or cancel upload
    //The dismiss option just closes the current dialog and returns to the uploading screen.
    //The cancel upload option removes that entry from the uploads.
    private fun showCancelOneDialog(entry: UploadingFileEntry) {
        val dialog = AlertDialog.Builder(activity)
                .setTitle(R.string.attachments_upload_cancel_one_dialog_title)
                .setMessage(R.string.attachments_upload_cancel_one_dialog_body)
                .setNegativeButton(R.string.attachments_cancel_dialog_dismiss_button) { _, _ -> }
                .setPositiveButton(R.string.attachments_cancel_dialog_cancel_upload_button) { _, _ -> removeItemConfirmed(entry) }
                .create()
        host.showDialog(dialog)
        dialogLaunched  = true
    }

    class AttachmentUploadViewFactory {
        /**
         * The view is built through this factory, and a different factory can be passed to the
         * controller's constructor.
         */
        fun create(parent : ViewGroup, callback : AttachmentUploadView.Callback) : AttachmentUploadView {
            return AttachmentUploadView(parent, callback)
        }
    }

    interface HostCallback {
        /**
         * Receives hasFinishedUploads as read at the moment of dismissal.
         */
        fun dismiss(success: Boolean)
    }
}
