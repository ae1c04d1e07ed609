/*
 * Lists the item types whose search results are drawn indented as children of another item.
 */
@file:JvmName("SearchResultsAdapterKt")

package com.cytefen.android.home.search

import com.cytefen.android.framework.model.CytefenItemType

val INDENTED_TYPES = listOf(
    CytefenItemType.ATTACHMENT,
    CytefenItemType.COMMENT_THREAD,
    CytefenItemType.ROW,
    CytefenItemType.SUMMARY_FIELD
)
