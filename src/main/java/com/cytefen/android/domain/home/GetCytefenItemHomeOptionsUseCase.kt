/*
 * Builds the ordered list of long-press menu options for one item from its type, favorite flag,
 * accessed timestamp and permissions, plus the permissions of the workspace holding it. invoke may
 * add HIDE first, then adds type-specific options in a fixed order, and puts MAKE_OFFLINE at index
 * 0 so it leads the list. Dashboards and sheets pass through canDeleteAndRename. That method uses
 * the numeric permission level through legacyCanDeleteAndRename when one exists, and otherwise
 * uses the explicit permission set. Account-level answers (free or cancelled, offline enabled,
 * admin owner rights) come from the injected use cases, while isInFavoritesOrRecents is fixed for
 * each instance.
 */
package com.cytefen.android.domain.home

import com.cytefen.android.framework.model.AuthZPermission
import com.cytefen.android.framework.model.PermissionLevel
import com.cytefen.android.framework.model.CytefenItemType
import com.cytefen.android.framework.providers.EnvironmentSettingsProvider

/**
 * Returns the options that should be available from a long press on a CytefenItem
 * @param itemDetails The details about the current item
 * @param workspaceDetails The details of the workspace containing the item, if any
 */
class GetCytefenItemHomeOptionsUseCase(
        val isInFavoritesOrRecents: Boolean,
        val adminsHaveOwnerPermissionsUseCase: AdminsHaveOwnerPermissionsUseCase,
        val isOfflineEnabledUseCase: IsOfflineEnabledUseCase,
        val isUserFreeOrCancelledUseCase: IsUserFreeOrCancelledUseCase,
        val environmentSettingsProvider: EnvironmentSettingsProvider
) {

    // Gov environments apply the sheet permission-level rules to every item type
    val useLegacyOptions: Boolean
        get() = environmentSettingsProvider.isGovEnvironment()

    /**
     * These types always get HIDE, even when the item has no accessed timestamp.
     */
    companion object {
        val HIDE_ITEMS = setOf(
                CytefenItemType.FORM,
                CytefenItemType.WORKAPP
        )
    }

    /**
     * isInFavoritesOrRecents is supplied at creation, so one instance serves a single list
     * context.
     */
    interface Factory {
        fun create(isInFavoritesOrRecents: Boolean): GetCytefenItemHomeOptionsUseCase
    }

    operator fun invoke(itemDetails: ItemDetails, workspaceDetails: ItemDetails?): List<ItemOption> {
        val options = mutableListOf<ItemOption>()
        val itemType = itemDetails.cytefenItemId.itemType
        // HIDE is added when the item has an accessed timestamp or its type is in HIDE_ITEMS, so a
        // FORM with no timestamp still gets it.
        if (itemDetails.accessedTimestamp != null || HIDE_ITEMS.contains(itemType)) {
            options += ItemOption.HIDE
        }
        when (itemType) {
            CytefenItemType.WORKSPACE -> {
                options += if (itemDetails.favorite) ItemOption.UNFAVORITE else ItemOption.FAVORITE
                options.add(ItemOption.SHARE)
                // The create check runs for users who are not free or cancelled, or for any user
                // when the item has a workspaceItemId. On this path permissionsWrapper must be
                // non-null, or the !! throws.
                if (!isUserFreeOrCancelledUseCase.invoke() || itemDetails.workspaceItemId != null) {
                    val level = itemDetails.permissionsWrapper!!.permissionLevel
                    // Since && binds tighter than ||, CREATE_SHEET is added for a level of ADMIN
                    // or higher, or otherwise for an explicit CREATE_ITEMS permission.
                    if (level != null && level >= PermissionLevel.ADMIN || itemDetails.permissionsWrapper.permissions?.contains(AuthZPermission.CREATE_ITEMS) == true) {
                        options.add(ItemOption.CREATE_SHEET)
                    }
                }
            }
            CytefenItemType.DASHBOARD -> {
                options += if (itemDetails.favorite) ItemOption.UNFAVORITE else ItemOption.FAVORITE
                options += ItemOption.SHARE
                if (isOfflineEnabledUseCase.invoke(CytefenItemType.DASHBOARD))
                    // Index 0 puts MAKE_OFFLINE ahead of HIDE and FAVORITE. For example, an
                    // accessed favorite dashboard starts MAKE_OFFLINE, HIDE, UNFAVORITE, SHARE.
                    options.add(0, ItemOption.MAKE_OFFLINE)
                // The callback runs synchronously, so RENAME and then DELETE are appended before
                // the list is returned.
                canDeleteAndRename(itemDetails, workspaceDetails, isInFavoritesOrRecents) { canDelete, canRename ->
                    if (canRename) options += ItemOption.RENAME
                    if (canDelete) options += ItemOption.DELETE
                }
            }
            CytefenItemType.FOLDER -> {
                options += if (itemDetails.favorite) ItemOption.UNFAVORITE else ItemOption.FAVORITE
                if (!isUserFreeOrCancelledUseCase.invoke() || itemDetails.workspaceItemId != null) {
                    val level = itemDetails.permissionsWrapper!!.permissionLevel
                    if (level != null && level >= PermissionLevel.ADMIN || itemDetails.permissionsWrapper.permissions?.contains(AuthZPermission.CREATE_ITEMS) == true) {
                        options += ItemOption.CREATE_SHEET
                    }
                }
            }
            CytefenItemType.REPORT -> {
                options += if (itemDetails.favorite) ItemOption.UNFAVORITE else ItemOption.FAVORITE
                options += ItemOption.SHARE
                options += ItemOption.SEND
            }
            CytefenItemType.SHEET -> {
                options += if (itemDetails.favorite) ItemOption.UNFAVORITE else ItemOption.FAVORITE
                options += ItemOption.SHARE
                options += ItemOption.SEND
                if (!isUserFreeOrCancelledUseCase.invoke() || itemDetails.workspaceItemId != null) {
                    when {
                        // The first branch allows DUPLICATE when the workspace grants
                        // CREATE_ITEMS. In the second, a missing workspace or wrapper makes let
                        // yield null, and ?: true still allows DUPLICATE. With a wrapper, only
                        // ADMIN or higher passes, so a wrapper with a null level and no
                        // CREATE_ITEMS gives no DUPLICATE.
                        workspaceDetails?.permissionsWrapper?.permissions?.contains(AuthZPermission.CREATE_ITEMS) == true -> {
                            options += ItemOption.DUPLICATE
                        }
                        workspaceDetails?.permissionsWrapper?.let {
                            it.permissionLevel != null && it.permissionLevel >= PermissionLevel.ADMIN
                        } ?: true -> {
                            options += ItemOption.DUPLICATE
                        }
                    }
                }
                canDeleteAndRename(itemDetails, workspaceDetails, isInFavoritesOrRecents) { canDelete, canRename ->
                    if (canRename) options += ItemOption.RENAME
                    if (canDelete) options += ItemOption.DELETE
                }
            }
            CytefenItemType.FORM -> {
                if (isOfflineEnabledUseCase.invoke(CytefenItemType.FORM))
                    // Forms get MAKE_OFFLINE at index 0, ahead of the HIDE they always receive.
                    options.add(0, ItemOption.MAKE_OFFLINE)
            }
            CytefenItemType.USER_TEMPLATE -> {
                options += if (itemDetails.favorite) ItemOption.UNFAVORITE else ItemOption.FAVORITE
                // With no workspace details or no wrapper, creating from a template is allowed.
                // Otherwise it needs ADMIN or higher, or CREATE_ITEMS.
                val canCreate = if (workspaceDetails != null && workspaceDetails.permissionsWrapper != null) {
                    val permLevel = workspaceDetails.permissionsWrapper?.permissionLevel
                    permLevel != null && permLevel >= PermissionLevel.ADMIN || workspaceDetails.permissionsWrapper?.permissions?.contains(AuthZPermission.CREATE_ITEMS) == true
                } else {
                    true
                }
                if (canCreate) {
                    options += ItemOption.CREATE_FROM_TEMPLATE
                }
            }
            // WORKAPP keeps only the HIDE from HIDE_ITEMS. Any type not listed here throws.
            CytefenItemType.WORKAPP -> {
            }
            else -> throw IllegalStateException("Unhandled item type present: $itemType")
        }
        return options
    }

    /**
     * Results come back through the callback as (canDelete, canRename). With a level, both flags
     * equal the legacy result. Without one, DELETE_ITEMS and RENAME decide each flag separately,
     * and with no permissions at all both are false.
     */
    fun canDeleteAndRename(itemDetails: ItemDetails, workspaceDetails: ItemDetails?, inFavoritesOrRecents: Boolean, result: (Boolean, Boolean) -> Unit) {
        // In Gov environments the type is forced to SHEET, so the admin-owner check follows the
        // sheet rule for every item type.
        val type = if (useLegacyOptions) CytefenItemType.SHEET else itemDetails!!.cytefenItemId.itemType
        val level = itemDetails!!.permissionsWrapper!!.permissionLevel
        if (level != null) {
            val workspaceLevel = workspaceDetails?.permissionsWrapper?.permissionLevel
            val canDeleteLegacy = legacyCanDeleteAndRename(
                    itemType = type,
                    itemPermissionLevel = level,
                    workspacePermissionLevel = workspaceLevel,
                    inFavoritesOrRecents = inFavoritesOrRecents
            )
            result(canDeleteLegacy, canDeleteLegacy)
        } else {
            val permissions = itemDetails.permissionsWrapper.permissions
            if (permissions != null) {
                result(permissions.contains(AuthZPermission.DELETE_ITEMS), permissions.contains(AuthZPermission.RENAME))
            } else {
                result(false, false)
            }
        }
    }

    /**
     * Any one of three grants is enough: item ownership, the admin-owner rule inside favorites or
     * recents, or workspace admin.
     */
    fun legacyCanDeleteAndRename(itemType: CytefenItemType, itemPermissionLevel: PermissionLevel, workspacePermissionLevel: PermissionLevel?, inFavoritesOrRecents: Boolean): Boolean {
        // Inside favorites or recents only OWNER counts; outside them, ADMIN or above is enough.
        val itemIsOwner = if (inFavoritesOrRecents) itemPermissionLevel == PermissionLevel.OWNER else itemPermissionLevel >= PermissionLevel.ADMIN
        // Applies only inside favorites or recents, when the account grants admins owner rights
        // for this type and the user is at least ADMIN.
        val inAdminRecents = inFavoritesOrRecents && adminsHaveOwnerPermissionsUseCase.invoke(itemType) && itemPermissionLevel >= PermissionLevel.ADMIN
        // A workspace at ADMIN or higher allows the action whatever the item level. Example: with
        // an ADMIN item, no admin owner rights and no workspace, the result is false inside
        // favorites or recents and true outside them.
        val isInWorkspaceAndAdmin = (workspacePermissionLevel != null && workspacePermissionLevel >= PermissionLevel.ADMIN)
        return itemIsOwner || inAdminRecents || isInWorkspaceAndAdmin
    }
}
