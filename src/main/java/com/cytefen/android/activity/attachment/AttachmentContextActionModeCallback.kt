/*
 * Drives the contextual action bar for one selected attachment: it builds the menu, highlights
 * that row while the mode is open, and sends delete and save taps back to the activity. Each
 * handled action finishes the mode before calling the activity, so the highlight is cleared first.
 */
package com.cytefen.android.activity.attachment

import android.os.Build
import android.view.Menu
import android.view.MenuItem

import androidx.appcompat.view.ActionMode

import com.cytefen.android.R
import com.cytefen.android.framework.activity.Permitter
import com.cytefen.android.model.Attachment

class AttachmentContextActionModeCallback(
    private val attachment: Attachment,
    private val canDelete: Boolean,
    val activity: AttachmentListActivity,
    private val position: Int
) : ActionMode.Callback {

    override fun onCreateActionMode(actionMode: ActionMode, menu: Menu): Boolean {
        actionMode.menuInflater.inflate(R.menu.activity_attachment_context, menu)

        // attachments that contain URL should be no download option
        if (attachment.info.url != null) {
            menu.removeItem(R.id.menu_save)
        }
        if (!canDelete) {
            menu.removeItem(R.id.menu_delete)
        }
        return true
    }

    override fun onPrepareActionMode(actionMode: ActionMode, menu: Menu): Boolean {
        actionMode.title = attachment.info.name
        val attachmentRecyclerView = activity.attachmentRecyclerView
        attachmentRecyclerView.highlightedItemPosition = position
        return true
    }

    /**
     * This runs however the mode ends, including the finish() calls below, so the list highlight
     * and the activity's mode reference are both cleared.
     */
    override fun onDestroyActionMode(actionMode: ActionMode) {
        val attachmentRecyclerView = activity.attachmentRecyclerView
        attachmentRecyclerView.highlightedItemPosition = null
        activity.actionMode = null
    }

    override fun onActionItemClicked(actionMode: ActionMode, menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.menu_delete -> {
                actionMode.finish()
                activity.showConfirmDeleteDialog(attachment)
                return true
            }
            R.id.menu_save -> {
                actionMode.finish()
                // The row is recorded before any permission check, so the activity still knows it
                // when obtainPermissions returns false and no download starts here.
                activity.downloadItemPosition = position
                // Below Android 11 the permission is checked first, and the download starts now
                // only if obtainPermissions returns true.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    if (activity.obtainPermissions(Permitter.PERMISSION_REQUEST_DOWNLOAD, null)) {
                        activity.downloadAndOpenAttachment(attachment, true)
                    }
                } else {
                    activity.downloadAndOpenAttachment(attachment, true)
                }
                return true
            }
        }
        // Unknown item ids are also reported as handled.
        return true
    }
}
