package com.cytefen.android.repositories.home

import com.cytefen.android.framework.model.AuthZPermission

/**
 * typeOrder is derived from type only at construction. copy(type = ...) keeps the old typeOrder
 * unless it is passed explicitly.
 */
data class HomeDatabaseItem(
    val id: String,
    val type: String,
    val workspaceId: String?,
    val accessLevel: String?,
    val permissions: List<AuthZPermission>?,
    val typeOrder: Int = toDbTypeOrder(type),
    val localItem: Boolean = false,
    val parentId: String? = null,
    val parentType: String? = null,
    val favorite: Boolean? = null,
    val readOnly: Boolean = false,
    val name: String? = null,
    val permalink: String? = null,
    val formQueryParams: String? = null,
    val availableOffline: Boolean = false
)
