/*
 * Moves the sharing screen between a share list, an edit panel and an add panel, all shown through
 * one view-controller host. The list is the base view and is kept on the activity so it can be
 * reused; edit and add panels are stacked on top of it and popped again when dismissed. Adding can
 * first raise a workspace dialog whose callback carries the choice onward. Listener objects send
 * user actions back to activity methods such as updateShare, deleteShare and submitAddRequest.
 */
package com.cytefen.android.activity.sharing

import com.cytefen.android.AppController
import com.cytefen.android.R
import com.cytefen.android.framework.activity.CytefenActivity
import com.cytefen.android.activity.sharing.DisplaySharesActivity.ShareType
import com.cytefen.android.framework.legacymvc.ViewControllerSwitcherBase
import com.cytefen.android.model.GroupLookup
import com.cytefen.android.repositories.home.HomeRepository
import com.cytefen.android.model.Sharing
import com.cytefen.android.framework.legacymvc.ViewControllerHost
import com.cytefen.android.util.ErrorUtil
import com.cytefen.android.util.await
import com.cytefen.android.util.getAsyncResult
import com.cytefen.smsheet.AccessLevel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DisplaySharesSwitcher(
        private val activity: DisplaySharesActivity,
        cytefenActivity: CytefenActivity,
        host: ViewControllerHost
) : ViewControllerSwitcherBase(cytefenActivity, host) {

    /**
     * Built on first use; the list, edit and add panels all go through this one presenter.
     */
    private val _presenter: ViewControllerSwitcherBase.RegenerativeViewPresenter by lazy {
        RegenerativePresenterProvider(activity).invoke()
    }

    fun switchToList() {
        // Reuses the controller cached on the activity, so only the first call builds one.
        // Building one requires _imageCache to be set, otherwise the !! throws.
        val controller = activity._shareController ?: ShareController(activity._model, activity._imageCache!!, activity.resources, activity.theme, object : ShareController.Listener {
            override fun onShareClicked(share: SharePresentation) {
                switchToEdit(share)
            }

            override fun onNewShare() {
                switchToAdd()
            }

            override fun onSendLink() {
                activity.sendLink()
            }
        })
        // Stored so that later calls find the same list controller instead of building a new one.
        activity._shareController = controller
        switchTo(controller, _presenter)
    }

    fun switchToEdit(share: SharePresentation) {
        val model = activity._model
        val accessLevel = activity.itemContent.permissionsWrapper.toAccessLevel()
        val shareType = activity.shareType
        // Compares the session's email with the share id, so a share id is expected to be an email
        // for this check to match.
        val isCurrentUser = activity.getSession().getUserEmail() == share.id
        val imageCache = activity._imageCache!!
        val listener = object : EditShareController.Listener {
            override fun onUpdateShare(share: SharePresentation, level: AccessLevel) {
                activity.updateShare(share, level)
            }

            override fun onDeleteShare(share: SharePresentation) {
                activity.deleteShare(share)
            }

            override fun onDismiss() {
                removeTop()
            }
        }
        // Stacked over the list; onDismiss calls removeTop, which pops it and shows the list
        // again.
        addOnTop(EditShareController(share, model, accessLevel, shareType, isCurrentUser, imageCache, listener), _presenter)
    }

    fun switchToAdd() {
        val workspace = activity._workspace
        // The item sits in a shareable workspace: ask whether to share the workspace or only the item
        if (activity.shareType != ShareType.Workspace && workspace != null && workspace.canShare) {
            // Each when branch assigns both values, so they are definite before use; the pair of
            // strings is chosen by share type.
            val titleForWorkspaceShare: Int
            val messageForWorkspaceShare: Int
            when (activity.shareType) {
                ShareType.Sheet -> {
                    titleForWorkspaceShare = R.string.sheetAddShareToWorkspaceTitle
                    messageForWorkspaceShare = R.string.sheetAddShareToWorkspaceMessage
                }
                ShareType.Report -> {
                    titleForWorkspaceShare = R.string.report_add_share_to_workspace_dialog_title
                    messageForWorkspaceShare = R.string.report_add_share_to_workspace_dialog_message
                }
                ShareType.Dashboard -> {
                    titleForWorkspaceShare = R.string.dashboard_share_to_workspace_dialog_title
                    messageForWorkspaceShare = R.string.dashboard_share_to_workspace_dialog_message
                }
                else -> {
                    titleForWorkspaceShare = 0
                    messageForWorkspaceShare = 0
                }
            }
            // The workspace name fills the title's format argument; the message string takes no
            // arguments.
            val title = activity.getString(titleForWorkspaceShare, *arrayOf<Any>(workspace.name))
            val message = activity.getString(messageForWorkspaceShare)
            // Shows the dialog and hands the workspace to SwitchToAddCallback, which receives the
            // user's choice.
            activity.displayWorkspaceDialog(title, message, SwitchToAddCallback(activity, this, workspace))
        } else {
            val objectToShare = activity.itemContent
            // The item is not in a shareable workspace, or the screen already shares a workspace,
            // so the add panel opens straight away for the current item.
            switchToAddHelper(objectToShare)
        }
    }

    /**
     * Takes the content to share as a parameter rather than reading itemContent, so the caller
     * decides whether the item or something else is shared.
     */
    internal fun switchToAddHelper(objectToShare: HomeRepository.HomeItem.Content) {
        val objectName = objectToShare.name
        val accessLevel = objectToShare.permissionsWrapper.toAccessLevel()
        val type = activity.shareType
        val listener = object : AddShareController.Listener {
            override fun onAddShares(emails: List<String>, groupIds: LongArray, accessLevel: AccessLevel, ccMe: Boolean, subject: String, text: String) {
                // The email list is turned into an array to fit the request's constructor.
                val request = Sharing.AddRequest(emails.toTypedArray(), groupIds, accessLevel, ccMe, subject, text)
                // Runs in the activity's coroutine scope because submitAddRequest suspends.
                activity.launch { activity.submitAddRequest(request, objectToShare) }
            }

            override fun startGroupLookup(request: GroupLookup.Request, callback: (GroupLookup.Result) -> Unit) {
                activity.launch {
                    val lookupResult = getAsyncResult {
                        // The network lookup runs on the IO dispatcher, and any failure is
                        // captured in the returned AsyncResult.
                        withContext(Dispatchers.IO) { GroupLookup(activity.session).lookup(request) }
                    }
                    // On failure the error is reported and shown to the user, and the callback is
                    // not called, so the add panel receives no result.
                    if (lookupResult.hasError) {
                        AppController.getInstance().getMetricsReporter().reportException(lookupResult.exception, false, "Share group look up failed")
                        activity.notificationAlert(ErrorUtil.getErrorMessage(activity, lookupResult.exception))
                    } else {
                        // The value is untyped in AsyncResult, so it is cast back to the lookup
                        // result type.
                        callback(lookupResult.value as GroupLookup.Result)
                    }
                }
            }

            override fun onDismiss() {
                removeTop()
            }
        }
        addOnTop(activity.addShareControllerFactory.create(objectName, accessLevel, type, listener), _presenter)
    }
}
