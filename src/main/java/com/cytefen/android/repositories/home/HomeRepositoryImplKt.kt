/*
 * Defines one read-only list of ten home root item types, in the fixed order given below, which
 * code across the package can check item types against.
 */
package com.cytefen.android.repositories.home

import com.cytefen.android.framework.model.CytefenItemType

val HOME_ROOT_TYPES = listOf(
    CytefenItemType.HOME_ALL_ITEMS,
    CytefenItemType.HOME_ALL_NOTIFICATIONS,
    CytefenItemType.HOME_OFFLINE,
    CytefenItemType.HOME_ERRORS,
    CytefenItemType.HOME_FAVORITES,
    CytefenItemType.HOME_NEW_ITEM,
    CytefenItemType.HOME_RECENTS,
    CytefenItemType.HOME_SEARCH,
    CytefenItemType.HOME_WORKAPPS,
    CytefenItemType.HOME_WORKSPACES
)
