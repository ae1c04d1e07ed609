/*
 * Lists the item types a user may filter by, and adds two extensions that build a new list with
 * FOLDER, or FOLDER then WORKSPACE, ahead of the receiver's types, leaving the receiver unchanged.
 */
package com.cytefen.android.home.common

import com.cytefen.android.framework.model.CytefenItemType

val USER_FILTERABLE_OPTIONS = listOf(
    CytefenItemType.DASHBOARD,
    CytefenItemType.FORM,
    CytefenItemType.REPORT,
    CytefenItemType.SHEET,
    CytefenItemType.USER_TEMPLATE
)

fun List<CytefenItemType>.plusFolders(): List<CytefenItemType> =
        mutableListOf(CytefenItemType.FOLDER).apply { addAll(this@plusFolders) }

fun List<CytefenItemType>.plusFoldersAndWorkspaces(): List<CytefenItemType> =
        mutableListOf(CytefenItemType.FOLDER, CytefenItemType.WORKSPACE).apply { addAll(this@plusFoldersAndWorkspaces) }
