/*
 * A recent item joined with display, favorite, permission and offline metadata. `toRepositoryItem`
 * copies it into a `RecentsItem`, combining id and type and resolving permissions.
 */
package com.cytefen.android.repositories.recents

import com.cytefen.android.framework.model.AuthZPermission

data class RecentsDatabaseItemWithMetadata(
    val displayName: String,
    val favorite: Boolean,
    val accessLevel: String?,
    val permissions: List<AuthZPermission>?,
    val id: String,
    val type: String,
    val permalink: String?,
    val accessedTimestamp: Long,
    val formQueryParams: String?,
    val availableOffline: Boolean
)
