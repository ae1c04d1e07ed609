/*
 * Bundles one home item's details: its permissions, optional access timestamp, favorite flag and
 * two item ids.
 */
package com.cytefen.android.domain.home

import com.cytefen.android.framework.model.PermissionsWrapper
import com.cytefen.android.framework.model.CytefenItemId

data class ItemDetails(
    val permissionsWrapper: PermissionsWrapper,
    val accessedTimestamp: Long?,
    val favorite: Boolean,
    val cytefenItemId: CytefenItemId,
    val workspaceItemId: CytefenItemId?
)
