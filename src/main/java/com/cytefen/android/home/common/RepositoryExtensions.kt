/*
 * Converts items from the home, recents and solutions repositories into HomeViewModelItem.Object,
 * the one row type the home screens display. Each extension copies the fields its source has and
 * fills the rest with fixed values, so results from different repositories can share one list.
 */
package com.cytefen.android.home.common

import com.cytefen.android.framework.model.PermissionsWrapper
import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.framework.model.CytefenItemType
import com.cytefen.android.repositories.home.HomeRepository
import com.cytefen.android.repositories.recents.RecentsRepository
import com.cytefen.android.repositories.solutions.SolutionsRepository

/**
 * Returns null for the root item, which has no row of its own. draftedTimestamp defaults to null
 * when the caller has no draft time.
 */
fun HomeRepository.HomeItem.toHomeViewModelItemObject(
    draftedTimestamp: Long? = null): HomeViewModelItem.Object? {
    return when (this) {
        is HomeRepository.HomeItem.Root -> null
        is HomeRepository.HomeItem.Content -> {
            HomeViewModelItem.Object(
                cytefenItemId = itemId,
                parentItemId = parentItemId,
                workspaceItemId = workspaceItemId,
                title = name,
                favorite = favorite,
                permissionsWrapper = permissionsWrapper,
                permalink = permalink,
                formQueryParams = formQueryParams,
                availableOffline = availableOffline,
                draftedTimestamp = draftedTimestamp
            )
        }
    }
}

/**
 * Recents rows get RECENTS as their parent and no workspace, and they also carry
 * accessedTimestamp. draftedTimestamp must be passed, though it may be null.
 */
fun RecentsRepository.RecentsItem.toHomeViewModelItemObject(draftedTimestamp: Long?): HomeViewModelItem.Object {
    return HomeViewModelItem.Object(
        cytefenItemId = itemId,
        title = displayName,
        parentItemId = CytefenItemId.RECENTS,
        workspaceItemId = null,
        favorite = favorite,
        permissionsWrapper = permissionsWrapper,
        permalink = permalink,
        accessedTimestamp = accessedTimestamp,
        formQueryParams = formQueryParams,
        availableOffline = availableOffline,
        draftedTimestamp = draftedTimestamp
    )
}

fun SolutionsRepository.CollectionItem.toHomeViewModelItemObject(): HomeViewModelItem.Object {
    // One workspace id serves as both parent and workspace, so a collection row sits directly
    // under its workspace. Collections are never marked favorite and have no permalink.
    val workspace = CytefenItemId(workspaceId, CytefenItemType.WORKSPACE)
    return HomeViewModelItem.Object(
        cytefenItemId = CytefenItemId(id, "collection"),
        parentItemId = workspace,
        workspaceItemId = workspace,
        title = name,
        favorite = false,
        permissionsWrapper = PermissionsWrapper(permissions, null),
        permalink = null
    )
}
