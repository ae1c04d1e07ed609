/*
 * Derives, from the current user's access level and one share, what the sharing edit screen may do
 * and which icon and texts it shows. The permission flags are computed once at construction from
 * three inputs: the share's presented level, whether it is the owner share, and whether it belongs
 * to the user. Later changes to the share do not alter them. The init block then picks one
 * resource set by share type, using the workspace set for any share that is not item-scoped.
 */
package com.cytefen.android.activity.sharing

import com.cytefen.android.R
import com.cytefen.smsheet.AccessLevel

data class EditShareViewModel(
    private val userAccessLevel: AccessLevel,
    val share: SharePresentation,
    private val shareModel: SharingViewModel,
    private val type: DisplaySharesActivity.ShareType,
    private val _isShareOfUser: Boolean
) {

    private val isOwnerShare : Boolean = share.access.isOwner

    private val userCanUpdateShares: Boolean = userAccessLevel >= AccessLevel.EditorCanShare

    /**
     * Compares the ordinal of the share's presented level with the user's own level, so a user
     * cannot edit a share that outranks them.
     */
    private val permissionIsHigherThanUserPermission : Boolean =
        share.access.ordinal > userAccessLevel.ordinal

    /**
     * For example, an EditorCanShare user viewing another person's non-owner share at an equal or
     * lower level gets true. Their own share or the owner share gives false.
     */
    val userCanUpdate: Boolean =
        userCanUpdateShares && !_isShareOfUser && !isOwnerShare && !permissionIsHigherThanUserPermission

    /**
     * Users may remove their own share even without update rights, but the owner share can never
     * be removed.
     */
    val userCanRemove: Boolean = !isOwnerShare && (userCanUpdate || _isShareOfUser)

    var isCommenterPermissionEnabled : Boolean = false

    val isAdmin : Boolean = userAccessLevel >= AccessLevel.Admin

    /**
     * Workspace-scope shares always use the Workspace texts, whatever type the screen was opened
     * for.
     */
    private val shareType : DisplaySharesActivity.ShareType =
        if (share.isItemScopeShare) type else DisplaySharesActivity.ShareType.Workspace

    /**
     * For workspace shares, a null workspaceName falls back to the object's name.
     */
    val parentName = when {
        share.isItemScopeShare -> shareModel.objectName
        else -> shareModel.workspaceName ?: shareModel.objectName
    }

    val objectIcon: Int
    val sharedToString: Int
    val viewerString: Int
    val commenterString: Int?
    val editorCanShareString: Int?
    val editorCannotShareString: Int?
    val adminString: Int

    /**
     * The when covers every ShareType, so each val is assigned. A null string means that type has
     * no text for that level: Report and Dashboard have no commenter text.
     */
    init {
        when (shareType) {
            DisplaySharesActivity.ShareType.Sheet -> {
                objectIcon = R.drawable.ic_sharing_small_sheet
                sharedToString = R.string.shared_to_sheet
                viewerString = R.string.share_viewer_description_sheet
                commenterString = R.string.share_commenter_description_sheet
                editorCanShareString = R.string.share_editor_can_share_description_sheet
                editorCannotShareString = R.string.share_editor_description_sheet
                adminString = R.string.share_admin_description_sheet
            }

            DisplaySharesActivity.ShareType.Report -> {
                objectIcon = R.drawable.ic_sharing_small_reports
                sharedToString = R.string.shared_to_report
                viewerString = R.string.share_viewer_description_report
                commenterString = null
                editorCanShareString = R.string.share_editor_can_share_description_report
                editorCannotShareString = R.string.share_editor_description_report
                adminString = R.string.share_admin_description_report
            }

            DisplaySharesActivity.ShareType.Dashboard -> {
                objectIcon = R.drawable.ic_sharing_small_dashboard
                sharedToString = R.string.shared_to_dashboard
                viewerString = R.string.share_viewer_description_dashboard
                commenterString = null
                editorCanShareString = null
                editorCannotShareString = null
                adminString = R.string.share_admin_description_dashboard
            }

            DisplaySharesActivity.ShareType.Workspace -> {
                objectIcon = R.drawable.ic_sharing_small_workspace
                sharedToString = R.string.shared_to_workspace
                viewerString = R.string.share_viewer_description_workspace
                commenterString = R.string.share_commenter_description_workspace
                editorCanShareString = R.string.share_editor_can_share_description_workspace
                editorCannotShareString = R.string.share_editor_description_workspace
                adminString = R.string.share_admin_description_workspace
            }
        }
    }
}
