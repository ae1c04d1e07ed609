package com.cytefen.android.framework.providers

/** Retrieve app permissions data. */
interface PermissionsDataProvider {
    /** The current permission display counts. */
    var permissionDisplayCount: PermissionDisplayCountData
}
