/*
 * Drives a screen for changing or removing one share's access level. The view model is built when
 * the controller is constructed. `onCreate` then stores the host and owner and copies the
 * session's commenter-permission flag into the model, so it should run before `createView`, whose
 * view setup reads that flag. The view reports radio selections back through a callback that keeps
 * only a pending level that differs from the current one. Menu actions and back presses never
 * change the share directly: they either call the listener's update or delete, or dismiss.
 */
package com.cytefen.android.activity.sharing

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import com.cytefen.android.R
import com.cytefen.android.activity.base.SessionActivity
import com.cytefen.android.framework.activity.CytefenActivity
import com.cytefen.android.framework.legacymvc.ActionBarState
import com.cytefen.android.framework.legacymvc.ViewController
import com.cytefen.android.framework.legacymvc.ViewControllerHost
import com.cytefen.android.framework.legacymvc.ViewControllerWithMenu
import com.cytefen.android.framework.util.BitmapCache
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.smsheet.AccessLevel

/**
 * Holds the share being edited plus the display and permission inputs that the view model and the
 * removal prompt need.
 */
class EditShareController(
    val _share: SharePresentation,
    _shareModel: SharingViewModel,
    userAccessLevel: AccessLevel,
    val _type: DisplaySharesActivity.ShareType,
    val _isShareOfUser: Boolean,
    val _bitmapCache: BitmapCache,
    val _listener: Listener
) : ViewController, ViewControllerWithMenu {

    /**
     * Receives the outcome of the screen, because the controller itself never applies an update or
     * deletion.
     */
    interface Listener {
        fun onUpdateShare(share: SharePresentation, newAccessLevel: AccessLevel)
        fun onDeleteShare(share: SharePresentation)
        fun onDismiss()
    }

    lateinit var host: ViewControllerHost
    lateinit var owner: CytefenActivity
    lateinit var view: EditShareView
    lateinit var editModel: EditShareViewModel
    /**
     * A pending level that differs from the share's current level, or null when there is nothing
     * to commit.
     */
    var newAccessLevel: AccessLevel? = null
    /**
     * Picks a removal message by item type; it is used only when the share belongs to the current
     * user.
     */
    val removeSharePrompt: Int by lazy { when(_type) {
        DisplaySharesActivity.ShareType.Workspace -> R.string.remove_user_workspace_share_dialog_message
        DisplaySharesActivity.ShareType.Sheet -> R.string.remove_user_sheet_share_dialog_message
        DisplaySharesActivity.ShareType.Report -> R.string.remove_user_report_share_dialog_message
        DisplaySharesActivity.ShareType.Dashboard -> R.string.remove_user_dashboard_share_dialog_message
    }
    }

    init {
        editModel = EditShareViewModel(userAccessLevel, _share, _shareModel, _type, _isShareOfUser)
    }

    override fun onCreate(owner: CytefenActivity, host: ViewControllerHost) {
        this.owner = owner

        this.host = host
        // Requires the hosting activity to be a `SessionActivity`; the model flag set here later
        // decides whether the commenter option is offered.
        editModel.isCommenterPermissionEnabled =
            (owner.activity as SessionActivity).session.isCommenterPermissionEnabled
    }

    override fun createView(parent: ViewGroup): View {
        view = EditShareView(parent.context)
        // Example: for a share at Editor, picking Viewer stores Viewer; picking Editor again
        // resets the value to null, so commit then just dismisses.
        view.setup(editModel, _bitmapCache){ newLevel ->
            newAccessLevel = if(newLevel == _share.access.accessLevel) {
                null
            } else {
                newLevel
            }
        }
        return view
    }

    override fun onDestroy(isResumable: Boolean) {

    }

    /**
     * Consumes the back press and discards any pending level.
     */
    override fun onBackPressed(): Boolean {
        _listener.onDismiss()
        return true
    }

    /**
     * Shows no title but an up arrow, which arrives as `android.R.id.home` in
     * `onOptionsItemSelected`.
     */
    override fun onActionBarUpdate(): ActionBarState? =
        ActionBarState.Builder().setTitle("").showUpEnabled(true).create()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        owner.activity.menuInflater.inflate(R.menu.activity_share_update, menu)
        // Hides commit and remove when the model's permission flags deny them.
        if (!editModel.userCanUpdate) {
            menu.removeItem(R.id.menu_commit)
        }

        if (!editModel.userCanRemove) {
            menu.removeItem(R.id.menu_remove_share)
        }

        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                _listener.onDismiss()
                return true
            }

            R.id.menu_commit -> {
                // Copies the mutable property into a local so the null check holds for the call
                // below.
                val newLevel = newAccessLevel

                if (newLevel != null) {
                    MetricsEvents.makeUIAction(Action.SHARE_EDIT).report()
                    _listener.onUpdateShare(_share, newLevel)
                } else {
                    _listener.onDismiss()
                }
                return true
            }

            R.id.menu_remove_share -> {
                val res = owner.activity.resources

                // The user's own share gets a type-specific message, while someone else's share
                // gets a message naming that person.
                val msg = if(_isShareOfUser) {
                    res.getString(removeSharePrompt)
                } else {
                    res.getString(R.string.remove_share_dialog_message, _share.person.displayName)
                }

                // Confirming removal calls the listener's delete. Cancelling only reports a metric
                // and closes the dialog, so the screen stays open.
                host.showDialog(AlertDialog.Builder(owner.activity)
                    .setMessage(msg)
                    .setPositiveButton(R.string.remove_share) { _, _ ->
                        _listener.onDeleteShare(_share)
                    }
                    .setNegativeButton(R.string.new_home_filter_dialog_cancel)
                        { dialog: DialogInterface, _: Int ->
                            MetricsEvents.makeUIAction(Action.CANCEL_REMOVE_SHARE_DIALOG).report()
                            dialog.cancel()
                        }
                    .create())

                return true
            }
            else -> return false
        }
    }
}
