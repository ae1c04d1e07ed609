/*
 * Defines the recents contract. It offers a flow of `RecentsItem` lists for display, plus suspend
 * operations to record an access, remove an item locally or also remotely, check staleness,
 * refresh from the server, and prune work apps that are missing from a given list.
 * `recordAccessAsync` is the non-suspending form and launches the work in the caller's scope.
 */
package com.cytefen.android.repositories.recents

import com.cytefen.android.framework.model.PermissionsWrapper
import com.cytefen.android.framework.model.CytefenItemId

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

interface RecentsRepository {
    /**
     * The consumer-facing form of a recent item, with id and type combined into a
     * CytefenItemId.
     */
    data class RecentsItem(
        val displayName: String,
        val itemId: CytefenItemId,
        val favorite: Boolean,
        val permalink: String?,
        val permissionsWrapper: PermissionsWrapper,
        val accessedTimestamp: Long,
        val formQueryParams: String?,
        val availableOffline: Boolean
    )

    val recentsFlow: Flow<List<RecentsItem>>

    fun recordAccessAsync(coroutineScope: CoroutineScope, itemId: CytefenItemId)

    suspend fun recordAccess(itemId: CytefenItemId)

    suspend fun removeLocally(itemId: CytefenItemId)

    suspend fun remove(itemId: CytefenItemId)

    suspend fun isStale(): Boolean

    suspend fun refresh()

    suspend fun removeWorkAppsNotInList(apps: List<CytefenItemId>)
}
