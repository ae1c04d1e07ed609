/*
 * Helpers that turn raw server values into app values: they mark which item types are local, map
 * permission-set strings to stored access-level names, build permalinks from an item type and a
 * direct id, and resolve a PermissionsWrapper from an access-level name and a permission list.
 * Unexpected input is reported as a non-fatal metric.
 */
package com.cytefen.android.repositories

import com.cytefen.android.framework.model.AuthZPermission
import com.cytefen.android.framework.model.PermissionLevel
import com.cytefen.android.framework.model.PermissionsWrapper
import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.framework.model.CytefenItemType
import com.cytefen.android.framework.providers.MetricsProvider

/**
 * Forms and work apps are the only types that isLocalItem treats as local; every other item type
 * returns false.
 */
internal val LOCAL_ITEM_TYPES = setOf(CytefenItemType.FORM, CytefenItemType.WORKAPP)

internal fun CytefenItemId.isLocalItem(): Boolean {
    return LOCAL_ITEM_TYPES.contains(this.itemType)
}

/**
 * The match is exact and case-sensitive: "global#read_write" gives "EDITOR", while
 * "GLOBAL#READ_WRITE" or any unknown value is returned unchanged.
 */
internal fun getAccessLevelDbStringFromPermissionSet(permissionSet: String): String {
    return when (permissionSet) {
        "global#admin" -> "ADMIN"
        "global#owner" -> "OWNER"
        "global#read_write_share" -> "EDITOR_SHARE"
        "global#read_write" -> "EDITOR"
        "global#read_only_can_comment" -> "COMMENTER"
        "global#read_only" -> "VIEWER"
        else -> {
            // Simply return the permission set string as a default.
            permissionSet
        }
    }
}

/**
 * Both the upper-case API names and the lower-case ones are accepted, and "sight" maps to
 * dashboards. For example, type "sight" with direct id "abc" gives "<baseUrl>/dashboards/abc". Any
 * other spelling, such as "Sheet", returns null.
 */
internal fun getPermalinkFromDirectId(itemType: String, baseUrl: String, directId: String): String? {
    val itemTypeStr = when (itemType) {
        "SHEET", "sheet" -> "sheets"
        "REPORT", "report" -> "reports"
        "TEMPLATE", "template" -> "templates"
        "WORKSPACE", "workspace" -> "workspaces"
        "DASHBOARD", "sight" -> "dashboards"
        "FOLDER", "folder" -> "folders"
        else -> {
            return null
        }
    }
    return "$baseUrl/$itemTypeStr/$directId"
}

/**
 * Resolve permissions wrapper from API data
 */
fun resolvePermissionsWrapper(
    accessLevel: String?,
    permissions: List<AuthZPermission>?,
    metricsProvider: MetricsProvider
): PermissionsWrapper {
    val level = accessLevel?.let {
        try {
            PermissionLevel.valueOf(accessLevel)
        } catch (e: Exception) {
            metricsProvider.reportNonFatal(
                IllegalStateException(),
                "Unexpected permission level in HomeRepository: $accessLevel"
            )
            PermissionLevel.OWNER
        }
    }
    // A null accessLevel gives a null level and sends no report. When only one of the two inputs
    // is null, the wrapper carries the other one as given.
    return if (permissions == null && level == null) {
        metricsProvider.reportNonFatal(
            IllegalStateException("Both permissions and accessLevel are null"),
            "Both permissions and accessLevel are null"
        )
        PermissionsWrapper(permissions = AuthZPermission.all(), permissionLevel = null)
    } else {
        PermissionsWrapper(permissions, level)
    }
}
