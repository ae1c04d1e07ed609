package com.cytefen.android.repositories.home

import com.cytefen.android.framework.model.AuthZPermission

/**
 * Partial row of the home table for a refreshed workspace; parent and local columns keep their
 * stored values.
 */
data class HomeWorkspaceUpdateDatabaseItem(
    val id: String,
    val type: String,
    val typeOrder: Int,
    val accessLevel: String?,
    val permissions: List<AuthZPermission>?,
    val name: String?,
    val permalink: String?,
    val workspaceId: String?
)
