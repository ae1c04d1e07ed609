package com.cytefen.android.activity.sharing

import com.cytefen.android.framework.model.AuthZPermission
import com.cytefen.android.framework.model.PermissionLevel
import com.cytefen.android.framework.model.PermissionsWrapper
import com.cytefen.android.framework.model.CytefenItemType
import com.cytefen.smsheet.AccessLevel

/**
 * An explicit permission level wins over the permission list. When both are null, the result is
 * Admin.
 */
fun PermissionsWrapper.toAccessLevel(): AccessLevel =
    permissionLevel?.toAccessLevel() ?: permissions?.toAccessLevel() ?: AccessLevel.Admin

/**
 * Checked strongest first, so MODIFY_PERMISSIONS beats SHARE. Any other list, including an empty
 * one, gives Editor, never Viewer or Commenter.
 */
fun List<AuthZPermission>.toAccessLevel(): AccessLevel =
    when {
        contains(AuthZPermission.MODIFY_PERMISSIONS) -> AccessLevel.Admin
        contains(AuthZPermission.SHARE) -> AccessLevel.EditorCanShare
        else -> AccessLevel.Editor
    }

/**
 * No else branch, so a new PermissionLevel value fails to compile until it is mapped here.
 */
private fun PermissionLevel.toAccessLevel() =
    when (this) {
        PermissionLevel.VIEWER -> AccessLevel.Viewer
        PermissionLevel.COMMENTER -> AccessLevel.Commenter
        PermissionLevel.EDITOR -> AccessLevel.Editor
        PermissionLevel.EDITOR_SHARE -> AccessLevel.EditorCanShare
        PermissionLevel.ADMIN -> AccessLevel.Admin
        PermissionLevel.OWNER -> AccessLevel.Owner
    }

/**
 * Only these four item types can be shared. Any other type throws IllegalStateException.
 */
internal fun CytefenItemType.toShareType() = when (this) {
    CytefenItemType.DASHBOARD -> DisplaySharesActivity.ShareType.Dashboard
    CytefenItemType.WORKSPACE -> DisplaySharesActivity.ShareType.Workspace
    CytefenItemType.SHEET -> DisplaySharesActivity.ShareType.Sheet
    CytefenItemType.REPORT -> DisplaySharesActivity.ShareType.Report
    else -> throw IllegalStateException("Unshareable object of type $this")
}

/**
 * Returns the item type as a string. Dashboard maps to "sight", not "dashboard".
 */
internal fun DisplaySharesActivity.ShareType.toCytefenItemType() = when (this) {
    DisplaySharesActivity.ShareType.Workspace -> "workspace"
    DisplaySharesActivity.ShareType.Sheet -> "sheet"
    DisplaySharesActivity.ShareType.Report -> "report"
    DisplaySharesActivity.ShareType.Dashboard -> "sight"
}
