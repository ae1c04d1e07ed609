/*
 * Plain holder for a folder row: id, type and order, optional parent link, access level,
 * permissions, name, permalink and workspace.
 */
package com.cytefen.android.repositories.home

import com.cytefen.android.framework.model.AuthZPermission

data class HomeFolderUpdateDatabaseItem(
    val id: String,
    val type: String,
    val typeOrder: Int,
    val parentType: String?,
    val parentId: String?,
    val accessLevel: String?,
    val permissions: List<AuthZPermission>?,
    val name: String?,
    val permalink: String?,
    val workspaceId: String?
)
