package com.cytefen.android.repositories.home

import com.cytefen.android.framework.model.AuthZPermission

/**
 * Partial row of the home table for an item of a refreshed workspace; favorite, offline and local
 * columns keep their stored values.
 */
data class HomeWorkspaceItemsUpdateDatabaseItem(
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
