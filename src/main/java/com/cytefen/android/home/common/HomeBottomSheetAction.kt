/*
 * Defines the fixed set of entries a home-screen bottom sheet can offer, each giving a string
 * resource, a drawable resource and an optional color resource. Most entries are parcelable
 * singletons with no state of their own. The offline entries are classes that carry an item id and
 * an isOffline flag alongside two metrics Actions. The dashboard and form subclasses fix those two
 * Actions to their own pair. Because the base class is Parcelable, any entry can be written into a
 * Parcel.
 */
package com.cytefen.android.home.common

import android.os.Parcelable
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.cytefen.android.home.R
import com.cytefen.android.metrics.Action
import kotlinx.parcelize.Parcelize

/**
 * A null colorOverride means no color override; of the entries shown, only Delete sets one.
 */
sealed class HomeBottomSheetAction(
    @StringRes val stringId: Int,
    @DrawableRes val drawableId: Int,
    @ColorRes val colorOverride: Int? = null
) : Parcelable {

    @Parcelize
    object CreateFromTemplate : HomeBottomSheetAction(
        stringId = R.string.bottom_sheet_action_create,
        drawableId = R.drawable.ic_context_menu_create
    )

    /**
     * Uses the same icon as CreateFromTemplate and differs only in its label.
     */
    @Parcelize
    object CreateSheet : HomeBottomSheetAction(
        stringId = R.string.bottom_sheet_action_create_sheet,
        drawableId = R.drawable.ic_context_menu_create
    )

    @Parcelize
    object Duplicate : HomeBottomSheetAction(
        stringId = R.string.bottom_sheet_action_duplicate,
        drawableId = R.drawable.ic_context_menu_duplicate
    )

    @Parcelize
    object Favorite : HomeBottomSheetAction(
        stringId = R.string.bottom_sheet_action_favorite,
        drawableId = R.drawable.ic_context_menu_add_favorite
    )

    @Parcelize
    object Rename : HomeBottomSheetAction(
        stringId = R.string.bottom_sheet_action_rename,
        drawableId = R.drawable.ic_context_menu_rename
    )

    /**
     * The only entry here that passes colorOverride, pointing it at a red color resource.
     */
    @Parcelize
    object Delete : HomeBottomSheetAction(
        stringId = R.string.bottom_sheet_action_delete,
        drawableId = R.drawable.ic_context_menu_delete,
        colorOverride = R.color.sm_red
    )

    @Parcelize
    object Hide : HomeBottomSheetAction(
        stringId = R.string.bottom_sheet_action_hide,
        drawableId = R.drawable.ic_context_menu_hide
    )

    @Parcelize
    object Send : HomeBottomSheetAction(
        stringId = R.string.bottom_sheet_action_send,
        drawableId = R.drawable.ic_context_menu_send
    )

    @Parcelize
    object Share : HomeBottomSheetAction(
        stringId = R.string.bottom_sheet_action_share,
        drawableId = R.drawable.ic_context_menu_share
    )

    /**
     * Counterpart of Favorite, with the remove-favorite icon in place of the add-favorite one.
     */
    @Parcelize
    object Unfavorite : HomeBottomSheetAction(
        stringId = R.string.bottom_sheet_action_unfavorite,
        drawableId = R.drawable.ic_context_menu_remove_favorite
    )

    /**
     * Always uses the make-available-offline string and icon, whatever isOffline holds. The two
     * Actions are kept side by side, so code reading this entry can pick one by the isOffline
     * flag.
     */
    @Parcelize
    open class OfflineItemHomeBottomSheetAction(
        open val id: Int,
        open val isOffline: Boolean,
        val onlineAction: Action,
        val offlineAction: Action
    ) : HomeBottomSheetAction(
        stringId = R.string.bottom_sheet_action_make_available_offline2,
        drawableId = R.drawable.ic_offline_available
    )

    /**
     * As a data class, its equals, hashCode and copy cover only id and isOffline. The Actions are
     * fixed to the dashboard pair.
     */
    @Parcelize
    data class OfflineDashboardHomeBottomSheetAction(
        override val id: Int,
        override val isOffline: Boolean,
    ) : OfflineItemHomeBottomSheetAction(
        id = id,
        isOffline = isOffline,
        onlineAction = Action.MAKE_DASHBOARD_AVAILABLE_OFFLINE,
        offlineAction = Action.MAKE_DASHBOARD_AVAILABLE_OFFLINE_CURRENTLY_OFFLINE
    )

    /**
     * Same shape as the dashboard variant, with the two Actions fixed to the form pair.
     */
    @Parcelize
    data class OfflineFormHomeBottomSheetAction(
        override val id: Int,
        override val isOffline: Boolean,
    ) : OfflineItemHomeBottomSheetAction(
        id = id,
        isOffline = isOffline,
        onlineAction = Action.MAKE_FORM_AVAILABLE_OFFLINE,
        offlineAction = Action.MAKE_FORM_AVAILABLE_OFFLINE_CURRENTLY_OFFLINE
    )

}
