/*
 * Turns a home list object into bottom sheet data. It builds metadata, maps item options
 * one-to-one onto action entries, and copies the object's fields into a domain ItemDetails. Only
 * the make-offline option depends on the item: it picks a dashboard or form action from the item's
 * type.
 */
@file:JvmName("HomeBottomSheetViewModelKt")

package com.cytefen.android.home.common

import android.content.Context

import com.cytefen.android.domain.home.ItemDetails
import com.cytefen.android.domain.home.ItemOption
import com.cytefen.android.framework.model.CytefenItemType
import com.cytefen.android.home.R

fun HomeViewModelItem.Object.toBottomSheetMetadata(context: Context): List<HomeBottomSheetMetadata> {
    // Yields no metadata for any object, so the sheet's metadata list is always empty.
    return listOf()
}

fun List<ItemOption>.toHomeBottomSheetActions(item: HomeViewModelItem.Object): List<HomeBottomSheetAction> {
    // Keeps the order of the options. One MAKE_OFFLINE option on an unsupported item type throws
    // and aborts the whole list.
    return map { it.toHomeBottomSheetAction(item) }
}

fun HomeViewModelItem.Object.toHomeItemDetails(): ItemDetails {
    // The arguments are positional, so their order must match the ItemDetails constructor.
    return ItemDetails(permissionsWrapper, accessedTimestamp, favorite, cytefenItemId, workspaceItemId)
}

fun ItemOption.toHomeBottomSheetAction(item: HomeViewModelItem.Object): HomeBottomSheetAction {
    return when (this) {
        ItemOption.CREATE_FROM_TEMPLATE -> HomeBottomSheetAction.CreateFromTemplate
        ItemOption.CREATE_SHEET -> HomeBottomSheetAction.CreateSheet
        ItemOption.DELETE -> HomeBottomSheetAction.Delete
        ItemOption.DUPLICATE -> HomeBottomSheetAction.Duplicate
        ItemOption.FAVORITE -> HomeBottomSheetAction.Favorite
        ItemOption.HIDE -> HomeBottomSheetAction.Hide
        // For example, a dashboard item with availableOffline true gives an offline dashboard
        // action holding make_available_offline and true. Any type other than dashboard or form
        // throws IllegalArgumentException.
        ItemOption.MAKE_OFFLINE -> when (val itemType = item.cytefenItemId.itemType) {
            CytefenItemType.DASHBOARD -> HomeBottomSheetAction.OfflineDashboardHomeBottomSheetAction(R.id.make_available_offline, item.availableOffline)
            CytefenItemType.FORM -> HomeBottomSheetAction.OfflineFormHomeBottomSheetAction(R.id.make_available_offline, item.availableOffline)
            else -> throw IllegalArgumentException("Unsupported item type for offline option: $itemType")
        }
        ItemOption.RENAME -> HomeBottomSheetAction.Rename
        ItemOption.SEND -> HomeBottomSheetAction.Send
        ItemOption.SHARE -> HomeBottomSheetAction.Share
        ItemOption.UNFAVORITE -> HomeBottomSheetAction.Unfavorite
    }
}
