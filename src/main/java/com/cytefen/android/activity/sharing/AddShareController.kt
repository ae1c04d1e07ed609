/*
 * Runs the screen for sharing an item with new collaborators. onCreate chooses the offered roles
 * and the preselected role from the item type and the caller's access level, createView builds an
 * AddShareView from that model, and the commit menu item is enabled only while the view reports
 * valid input. Group checks raised by the view go to the Listener's startGroupLookup. A confirmed
 * commit reports a metric, shows progress and hands the share request to onAddShares, while Up and
 * Back both go to onDismiss. onCreate must run before createView, and createView must run before
 * onCreateOptionsMenu, because each reads lateinit fields set by the one before.
 */
package com.cytefen.android.activity.sharing

import android.content.Intent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import com.cytefen.android.R
import com.cytefen.android.activity.base.SessionActivity
import com.cytefen.android.activity.sharing.DisplaySharesActivity.ShareType
import com.cytefen.android.framework.activity.Permitter
import com.cytefen.android.framework.activity.CytefenActivity
import com.cytefen.android.framework.legacymvc.ActionBarState
import com.cytefen.android.framework.legacymvc.ViewController
import com.cytefen.android.framework.legacymvc.ViewControllerHost
import com.cytefen.android.framework.legacymvc.ViewControllerWithMenu
import com.cytefen.android.framework.providers.UserSettingsProvider
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.Label
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.model.GroupLookup
import com.cytefen.android.repositories.contacts.ContactsRepository
import com.cytefen.android.repositories.contactsearch.ContactsSearchRepository
import com.cytefen.android.util.StringUtil
import com.cytefen.android.widgets.email.CollaboratorSelectionView
import com.cytefen.smsheet.AccessLevel

class AddShareController(
    private val _objectName: String,
    private val _accessLevel: AccessLevel,
    private val _type: ShareType,
    private val _listener: Listener,
    private val _userSettingsProvider: UserSettingsProvider,
    private val _contactsRepository: ContactsRepository,
    private val _contactsSearchRepository: ContactsSearchRepository) : ViewController, ViewControllerWithMenu {

    /**
     * Callbacks through which the controller hands group lookups, the final share request and
     * dismissal to its host.
     */
    interface Listener {
        fun startGroupLookup(request: GroupLookup.Request, callback: (GroupLookup.Result) -> Unit)
        fun onAddShares(emails: List<String>, groupIds: LongArray, accessLevel: AccessLevel, ccMe: Boolean, subject: String, text: String)
        fun onDismiss()
    }

    private lateinit var owner: CytefenActivity
    private lateinit var view: AddShareView
    private lateinit var host: ViewControllerHost
    private lateinit var model: AddShareViewModel
    private lateinit var shareMenuItem: MenuItem

    override fun onCreate(owner: CytefenActivity, host: ViewControllerHost) {
        this.owner = owner
        this.host = host

        // Default message body shown in the form, chosen by share type.
        @StringRes val defaultTextRes = when (_type) {
            ShareType.Workspace -> R.string.default_share_workspace_text
            ShareType.Sheet -> R.string.default_share_sheet_text
            ShareType.Report -> R.string.default_share_report_text
            ShareType.Dashboard -> R.string.default_share_dashboard_text
        }

        // Commenter is offered only when the session enables it and the item is neither a report
        // nor a dashboard. The cast throws if the owner's activity is not a SessionActivity.
        val allowCommenterPermission = (owner.activity as SessionActivity).let { activity ->
            activity.session.isCommenterPermissionEnabled && _type != ShareType.Report && _type != ShareType.Dashboard
        }

        // A null here is dropped by listOfNotNull below, which removes Commenter from the offered
        // roles.
        val commenterPermissionOrNull = if(allowCommenterPermission) AccessLevel.Commenter else null
        // first is the ordered list of roles shown in the picker, and second is the role
        // preselected.
        val accessLevel: Pair<List<AccessLevel>, AccessLevel>

        // For example, an Editor sharing a sheet with commenting enabled is offered
        // EditorCanShare, Editor, Commenter and Viewer, with Editor preselected. An Owner or Admin
        // also gets Admin, with EditorCanShare preselected. A dashboard offers only Admin and
        // Viewer, with Viewer preselected, whatever the caller's level.
        if (_type == ShareType.Dashboard) {
            accessLevel = listOf(AccessLevel.Admin, AccessLevel.Viewer) to AccessLevel.Viewer
        } else if (_accessLevel == AccessLevel.Owner || _accessLevel == AccessLevel.Admin) {
            accessLevel = listOfNotNull(AccessLevel.Admin, AccessLevel.EditorCanShare, AccessLevel.Editor, commenterPermissionOrNull, AccessLevel.Viewer) to AccessLevel.EditorCanShare
        } else {
            accessLevel = listOfNotNull(AccessLevel.EditorCanShare, AccessLevel.Editor, commenterPermissionOrNull, AccessLevel.Viewer) to AccessLevel.Editor
        }
        model = AddShareViewModel(_type, _objectName, owner.activity.resources.getString(defaultTextRes), accessLevel.first.map { AccessLevelPresentation(it) }, accessLevel.second)
    }

    override fun createView(parent: ViewGroup): View {
        val context = parent.context
        val view = AddShareView(context)
        view.setData(model, _userSettingsProvider, _contactsRepository, _contactsSearchRepository)
        // Re-evaluates the share button on every edit. It reads the view field assigned at the end
        // of this method and writes shareMenuItem, so both must already be set when it fires.
        view.onChanged = {
            shareMenuItem.isEnabled = this.view.isValid
        }
        // The view registers a result listener through setResultListener, and start then forwards
        // each request to the Listener. When the host answers, the full result goes to that
        // listener and only its validity goes to the optional callback. The !! throws if no result
        // listener has been set by then.
        view.setGroupValidationListener(object : CollaboratorSelectionView.GroupValidator {
            var groupValidatedListener: CollaboratorSelectionView.GroupValidatedListener? = null

            override fun start(request: GroupLookup.Request, callback: CollaboratorSelectionView.GroupValidationCallback?) {
                _listener.startGroupLookup(request) {
                    groupValidatedListener!!.validated(it)
                    callback?.completed(it.isValid)
                }
            }

            override fun setResultListener(listener: CollaboratorSelectionView.GroupValidatedListener?) {
                groupValidatedListener = listener
            }
        })

        this.view = view
        return view
    }

    override fun onStart() {
        super.onStart()
        // Asks the host for contacts permission each time the controller starts, without a
        // completion callback.
        host.obtainPermissions(Permitter.PERMISSION_REQUEST_CONTACTS, null)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

    }

    /**
     * Returning true marks the back press as handled after dismissal is requested.
     */
    override fun onBackPressed(): Boolean {
        _listener.onDismiss()
        return true
    }

    override fun onActionBarUpdate(): ActionBarState {

        @StringRes val subtitle: Int = when (_type) {
            ShareType.Workspace -> R.string.share_workspace
            ShareType.Sheet -> R.string.share_sheet
            ShareType.Report -> R.string.share_report
            ShareType.Dashboard -> R.string.share_dashboard
        }

        // The share-type string becomes the action bar title, with the Up arrow enabled.
        return ActionBarState.Builder()
            .showUpEnabled(true)
            .setTitle(owner.activity.resources.getString(subtitle)).create()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        owner.activity.menuInflater.inflate(R.menu.activity_share, menu)
        // Sets the enabled state to match current validity, so the button reflects existing input
        // when the menu is first built.
        shareMenuItem = menu.findItem(R.id.menu_commit)
        shareMenuItem.isEnabled = view.isValid
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> _listener.onDismiss()

            // Address validation reports through a callback. Shares are sent only when it passes;
            // otherwise an alert about mixed contact content is shown and nothing is sent.
            R.id.menu_commit -> {
                view.clearEditState()
                view.validateAddress {
                    if (it) {
                        addShares()
                    } else {
                        host.notificationAlert(owner.activity.getString(R.string.error_mixed_content_contacts))
                    }
                }
            }

            else -> {
                // Items not handled here return false so that other handlers may take them.
                return false
            }
        }

        return true
    }

    private fun addShares() {
        // COUNT covers individual emails only; group ids are not counted.
        val analyticsProperties = mutableMapOf<Label, Any>(
            Label.ASSET to model.type.toCytefenItemType(),
            Label.ROLE to view.accessLevel,
            Label.COUNT to view.emails.size
        )

        MetricsEvents.makeUIAction(Action.SHARE_SENT, analyticsProperties).report()

        // The progress indicator is never hidden by this controller; dismissing it is left to
        // whoever handles onAddShares.
        host.showDelayedProgress(owner.activity.getString(R.string.saving_your_data), null)
        // Copies each selected contact's address string into a plain list for the listener.
        val emails: ArrayList<String> = ArrayList(view.emails.size)

        for (email in view.emails) {
            emails.add(email.address)
        }

        // HTML tags are stripped from the subject and body before they are handed over.
        _listener.onAddShares(emails, view.groupIds, view.accessLevel, view.isCCMe, StringUtil.removeHtmlTags(view.subjectText), StringUtil.removeHtmlTags(view.text))
    }

    override fun onDestroy(isResumable: Boolean) {

    }
}
