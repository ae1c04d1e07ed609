/*
 * Helpers shared by the home screens: they map item types to icons and metrics values, copy a
 * sheet or template into a new sheet, rebuild the navigation back stack for a stored path, handle
 * bottom navigation, set window flags and load images into views. The copy flow starts at
 * duplicateSheet or launchUserTemplate, which go to copySheetHelper. That helper looks up the
 * source's parent and, on the main thread, opens either showSheetNameChangeDialog or
 * showCreateWorkspaceDialog. Each dialog's confirm callback runs createSheet on Dispatchers.IO,
 * which opens the new sheet and finishes the current activity. Failures at every stage go to
 * handleException, which dismisses the active dialog and hands the error to HomeErrorHandler.
 */
package com.cytefen.android.home.common

import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.View
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import com.google.android.material.navigation.NavigationBarView
import com.cytefen.android.framework.activity.CytefenActivity
import com.cytefen.android.framework.glide.GlideApp
import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.framework.model.CytefenItemType
import com.cytefen.android.framework.network.CallException
import com.cytefen.android.framework.providers.EnvironmentSettingsProvider
import com.cytefen.android.framework.providers.LicenseRequestProvider
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.framework.providers.OverrideProvider
import com.cytefen.android.framework.providers.SessionIntentProvider
import com.cytefen.android.home.HomeActivity
import com.cytefen.android.home.HomeTab
import com.cytefen.android.home.R
import com.cytefen.android.home.StartFragmentDirections
import com.cytefen.android.home.browse.BrowseFragmentDirections
import com.cytefen.android.home.browse.SubfolderFragmentDirections
import com.cytefen.android.home.home.HomeFragmentDirections
import com.cytefen.android.home.search.SearchViewModel
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.Label
import com.cytefen.android.metrics.MetricsEvent
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository
import com.cytefen.android.repositories.home.HomeRepository
import com.cytefen.android.repositories.home.HomeRepository.HomeItem
import com.cytefen.android.repositories.home.HomeRepository.HomeItem.Content
import com.cytefen.android.repositories.imagemap.ImageMapRepository
import com.cytefen.android.templategallery.TemplateGalleryNavigationDirections
import com.cytefen.android.util.navigateFrom
import com.cytefen.android.util.popEntireBackstack
import com.cytefen.android.util.StringUtil
import com.cytefen.android.ux.NameChangeDialogFragment
import com.cytefen.android.ux.util.FileTypeIconLookup
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Return the drawable id to use for this [HomeViewModelItem.Object] */
internal fun HomeViewModelItem.Object.getHomeDrawableId() = getHomeDrawableId(cytefenItemId, favorite)

/** Return the drawable id to use for this [HomeViewModelItem.CollectionPage] */
internal fun HomeViewModelItem.CollectionPage.getHomeDrawableId() = getHomeDrawableId(cytefenItemId, false)

/** Return the drawable id to use for this item and that has isFavorite flag */
internal fun getHomeDrawableId(itemId: CytefenItemId?, favorite: Boolean) =
        getHomeDrawableId(itemId?.itemType, favorite)

/** Return the drawable id to use for this item type and that has isFavorite flag */
internal fun getHomeDrawableId(itemType: CytefenItemType?, favorite: Boolean) = when (itemType) {
    // A null type, and any type not listed here (the HOME_* types, for example), reaches the else
    // branch and throws IllegalStateException. The favorite flag only changes the icon for
    // collections, dashboards, folders, reports, sheets, user templates and workspaces; every
    // other type gets the same icon either way.
    CytefenItemType.ATTACHMENT -> R.drawable.ic_list_attachments
    CytefenItemType.COLLECTION -> if (favorite) R.drawable.ic_collection_favorite_ursa
    else R.drawable.ic_collection_ursa
    CytefenItemType.COMMENT_THREAD, CytefenItemType.COMMENT -> R.drawable.ic_list_search_comment
    CytefenItemType.DASHBOARD -> if (favorite) R.drawable.ic_dashboard_favorite_ursa else R.drawable.ic_dashboard_ursa
    CytefenItemType.DYNAMICVIEW -> R.drawable.ic_dynamic_view_ursa
    CytefenItemType.FORM -> R.drawable.ic_form_ursa
    CytefenItemType.FOLDER -> if (favorite) R.drawable.ic_folder_favorite_ursa else R.drawable.ic_folder_ursa
    CytefenItemType.REPORT -> if (favorite) R.drawable.ic_report_favorite_ursa else R.drawable.ic_report_ursa
    CytefenItemType.ROW -> R.drawable.ic_list_search_cell
    CytefenItemType.SUMMARY_FIELD -> R.drawable.ic_list_search_sheet_summary
    CytefenItemType.SHEET ->
        if (favorite) R.drawable.ic_sheet_favorite_ursa else R.drawable.ic_sheet_ursa
    CytefenItemType.USER_TEMPLATE ->
        if (favorite) R.drawable.ic_template_favorite_ursa else R.drawable.ic_template_ursa
    CytefenItemType.WORKAPP ->
        R.drawable.ic_workapp_ursa
    CytefenItemType.WORKSPACE ->
        if (favorite) R.drawable.ic_workspace_favorite_ursa else R.drawable.ic_workspace_ursa
    CytefenItemType.WWW -> R.drawable.ic_link_ursa
    else -> error("unexpected type ${itemType?.name}")
}

/** Return the drawable to use for this [SearchViewModel.SearchResultViewModelItem] */
internal fun getSearchResultDrawable(context: Context, searchResult: SearchViewModel.SearchResultViewModelItem): Drawable? {
    // The item-type icon is used only when both attachment fields are null; if either one is set,
    // the file icon lookup decides. A null result can only come from the second branch, because
    // the first branch throws instead of returning null.
    return if (searchResult.attachmentMimeType == null && searchResult.attachmentType == null) {
        ContextCompat.getDrawable(context, getHomeDrawableId(searchResult.itemId, searchResult.favorite))
                ?: error("could not load drawable")
    } else {
        FileTypeIconLookup.getFileIcon(context, searchResult.attachmentMimeType, searchResult.attachmentType)
    }
}

/**
 * Builds the default name for the copy, keeps it within 50 characters, and starts the copy flow
 * with the duplicate dialog title. It passes 0 as the checkbox label, where launchUserTemplate
 * passes a label resource.
 */
internal fun duplicateSheet(
    fragment: Fragment,
    coroutineScope: CoroutineScope,
    homeRepository: HomeRepository,
    sessionIntentProvider: SessionIntentProvider,
    licenseRequestProvider: LicenseRequestProvider,
    environmentSettingsProvider: EnvironmentSettingsProvider,
    itemName: String,
    sourceId: CytefenItemId,
    onObjectNotFoundHandler: (suspend () -> Unit)?
) {
    // This is the formatted name from the full item name; it is used as-is when it is 50
    // characters or shorter.
    val defaultPrefix = fragment.getString(R.string.home_duplicate_item_format, itemName)
    copySheetHelper(
        fragment,
        coroutineScope,
        homeRepository,
        sessionIntentProvider,
        licenseRequestProvider,
        environmentSettingsProvider,
        if (defaultPrefix.length > 50) {
            // The format's own characters are defaultPrefix.length minus itemName.length, and the
            // item name is ellipsized to whatever room is left. For example, a 60-character result
            // from a 52-character name means the format adds 8 characters, so the name is
            // ellipsized to 50 - 8 = 42 before it is formatted again.
            fragment.getString(R.string.home_duplicate_item_format, StringUtil.ellipsize(
                    itemName, 50 - (defaultPrefix.length - itemName.length)).toString())
        } else {
            defaultPrefix
        },
        sourceId,
        R.string.home_duplicate_dialog_title,
        0,
        onObjectNotFoundHandler
    )
}

internal fun launchUserTemplate(
    fragment: Fragment,
    coroutineScope: CoroutineScope,
    homeRepository: HomeRepository,
    sessionIntentProvider: SessionIntentProvider,
    licenseRequestProvider: LicenseRequestProvider,
    environmentSettingsProvider: EnvironmentSettingsProvider,
    templateName: String,
    templateId: CytefenItemId,
    onObjectNotFoundHandler: (suspend () -> Unit)?
) {
    // The template name is offered unchanged as the new sheet's name, with no length limit, unlike
    // duplicateSheet.
    val defaultPrefix = templateName
    // Passes the create-sheet title and the include-sample-data checkbox label, so the checkbox
    // state becomes createSheet's includeData.
    copySheetHelper(fragment, coroutineScope, homeRepository, sessionIntentProvider, licenseRequestProvider, environmentSettingsProvider, defaultPrefix, templateId, R.string.home_create_sheet, R.string.home_create_sheet_include_sample_data, onObjectNotFoundHandler)
}

/**
 * Looks up the parent of the item to copy, then shows on the main thread either the name change dialog
 * (when the parent can hold the copy) or the create workspace dialog.
 */
private fun copySheetHelper(
    fragment: Fragment,
    coroutineScope: CoroutineScope,
    homeRepository: HomeRepository,
    sessionIntentProvider: SessionIntentProvider,
    licenseRequestProvider: LicenseRequestProvider,
    environmentSettingsProvider: EnvironmentSettingsProvider,
    defaultName: String,
    sourceItemId: CytefenItemId,
    dialogTitle: Int,
    checkboxLabel: Int,
    onObjectNotFoundHandler: (suspend () -> Unit)?
) {
    // Runs on the caller's scope, so that scope's dispatcher decides where getParentItem runs;
    // only the dialog display is moved to Main explicitly.
    coroutineScope.launch {
        // This is evaluated when the coroutine runs, outside the try, so a detached fragment or a
        // host that is not a CytefenActivity throws past handleException.
        val activity = fragment.requireActivity() as CytefenActivity
        try {
            // The parent decides where the copy is placed: an existing folder or workspace, or a
            // new workspace.
            val parentItem = homeRepository.getParentItem(sourceItemId)
            // Three cases send the copy to a new workspace: there is no parent, the parent is
            // Content without a workspaceItemId, or the parent is the HOME_ALL_ITEMS root.
            if (parentItem == null || (parentItem is Content && parentItem.workspaceItemId == null) ||
                    parentItem.type == CytefenItemType.HOME_ALL_ITEMS) {
                // No usable container for the parent, so the copy goes into a new workspace
                if (parentItem == null && environmentSettingsProvider.isGovEnvironment()) {
                    error("item found in database without parent")
                }
                // Dialogs are fragment transactions, so they are shown on the main thread.
                withContext(Dispatchers.Main) {
                    showCreateWorkspaceDialog(activity, checkboxLabel, fragment,
                            defaultName, coroutineScope, homeRepository, sourceItemId, sessionIntentProvider,
                            licenseRequestProvider, onObjectNotFoundHandler)
                }
            } else {
                withContext(Dispatchers.Main) {
                    // The first clause of the condition sends a null parent to the other branch,
                    // so the !! holds here.
                    showSheetNameChangeDialog(dialogTitle, checkboxLabel, defaultName,
                            activity, fragment, coroutineScope, homeRepository, sourceItemId, parentItem!!,
                            sessionIntentProvider, licenseRequestProvider, onObjectNotFoundHandler)
                }
            }
        } catch (ex: Exception) {
            // Errors from the parent lookup, or from building and showing either dialog, end up
            // here.
            handleException(activity, licenseRequestProvider, onObjectNotFoundHandler, ex)
        }
    }
}

internal fun showSheetNameChangeDialog(
    dialogTitle: Int,
    checkboxLabel: Int,
    defaultName: String,
    activity: CytefenActivity,
    fragment: Fragment,
    coroutineScope: CoroutineScope,
    homeRepository: HomeRepository,
    sourceItemId: CytefenItemId,
    parentItem: HomeRepository.HomeItem,
    sessionIntentProvider: SessionIntentProvider,
    licenseRequestProvider: LicenseRequestProvider,
    onObjectNotFoundHandler: (suspend () -> Unit)?
) {
    // The dialog callback receives the name the user entered and the checkbox state. A progress
    // message is shown first, and the copy then runs in its own coroutine.
    NameChangeDialogFragment.newInstance(
            titleTextResId = dialogTitle,
            defaultValue = defaultName,
            checkboxLabelTextResId = checkboxLabel,
            checkboxDefaultValue = true) { name, isChecked ->
        activity.showProgress(fragment.getString(R.string.duplicating_home_object, name), null)


        // The network copy runs on IO. If parentItem has a type that toContainerItemId does not
        // support, it throws inside this try and is also reported through handleException.
        coroutineScope.launch(Dispatchers.IO) {
            try {
                createSheet(
                        homeRepository,
                        name,
                        sourceItemId,
                        parentItem.toContainerItemId(),
                        isChecked,
                        activity,
                        sessionIntentProvider)
            } catch (ex: Exception) {
                // handleException dismisses a dialog and shows error UI, so it is moved back to
                // Main.
                withContext(Dispatchers.Main) {
                    handleException(activity, licenseRequestProvider, onObjectNotFoundHandler, ex)
                }
            }
        }

    }.show(fragment.parentFragmentManager, "NameChangeDialogFragment")
}

/**
 * Asks for the name of a new workspace, creates it and copies the sheet into it on [Dispatchers.IO].
 */
internal fun showCreateWorkspaceDialog(
    activity: CytefenActivity,
    checkboxLabel: Int,
    fragment: Fragment,
    defaultName: String,
    coroutineScope: CoroutineScope,
    homeRepository: HomeRepository,
    sourceItemId: CytefenItemId,
    sessionIntentProvider: SessionIntentProvider,
    licenseRequestProvider: LicenseRequestProvider,
    onObjectNotFoundHandler: (suspend () -> Unit)?
) {
    // The text typed into this dialog names the new workspace, not the sheet; the copy keeps
    // defaultName, which the progress message also shows.
    val hint = activity.activity.getString(R.string.hint_create_workspace_dialog)
    NameChangeDialogFragment.newInstance(
            R.string.title_create_workspace_dialog,
            R.string.description_create_workspace_dialog,
            hint,
            checkboxLabel,
            true,
            R.string.button_create_workspace_dialog) { name, isChecked ->
        activity.showProgress(fragment.getString(R.string.duplicating_home_object, defaultName), null)

        // The workspace is created and the sheet is copied in sequence on IO, and one catch covers
        // both steps.
        coroutineScope.launch(Dispatchers.IO) {
            try {
                // The workspace is created before the copy. Nothing here removes it if createSheet
                // throws afterwards.
                val workspace = homeRepository.createWorkspace(name)
                createSheet(
                        homeRepository,
                        defaultName,
                        sourceItemId,
                        CytefenItemId(workspace.id, CytefenItemType.WORKSPACE),
                        isChecked,
                        activity,
                        sessionIntentProvider)
            } catch (ex: Exception) {
                withContext(Dispatchers.Main) {
                    handleException(activity, licenseRequestProvider, onObjectNotFoundHandler, ex)
                }
            }
        }
    }.show(fragment.parentFragmentManager, "NameChangeDialogFragment")
}

/**
 * Shared error path for the copy flow: it closes the active dialog (such as the progress shown
 * before copying) and lets HomeErrorHandler show the error. A null onObjectNotFoundHandler is
 * replaced with a no-op.
 */
internal fun handleException(
    activity: CytefenActivity,
    licenseRequestProvider: LicenseRequestProvider,
    onObjectNotFoundHandler: (suspend () -> Unit)?,
    ex: Exception
) {
    activity.dismissActiveDialog()
    val errorHandler = HomeErrorHandler(activity, licenseRequestProvider, onObjectNotFoundHandler ?: { })
    // Error code 1004 is reported as error code 5182
    if (ex is CallException && ex.errorCode == 1004) {
        // The rebuilt exception keeps the original httpError and message; only the error code
        // changes.
        errorHandler.onError(
                CallException(
                        ex.httpError,
                        5182,
                        ex.message),
                null)
    } else {
        errorHandler.onError(ex, null)
    }
}

/**
 * Copies the source sheet into containerItem through the repository, then opens the new sheet in a
 * session activity. Callers run this on Dispatchers.IO and catch its exceptions.
 */
internal suspend fun createSheet(
    homeRepository: HomeRepository,
    newName: String,
    sourceItemId: CytefenItemId,
    containerItem: CytefenItemId,
    includeData: Boolean,
    activity: CytefenActivity,
    sessionIntentProvider: SessionIntentProvider
) {
    // Only the source's numericId is passed, with includeData taken from the dialog checkbox.
    val newItem = homeRepository.duplicateSheet(newName, sourceItemId.numericId, includeData, false, containerItem)
    // The result must be Content; any other HomeItem throws ClassCastException, which the callers'
    // catch blocks pass to handleException.
    val newSheetId = (newItem as Content).itemId
    // Starting the session and then finishing the current activity means that pressing back from
    // the new sheet does not return to this screen.
    activity.activity.apply {
        startActivity(sessionIntentProvider.getStartIntent(this, newSheetId))
        finish()
    }
}

/**
 * Attempts to navigate to a stored [HomeRepository.HomeItem] path starting from the top (workspaces, file libraries, etc)
 */
internal fun navigateHomePath(
    homeActivity: HomeActivity,
    overrideProvider: OverrideProvider,
    accountInfoRepository: AccountInfoRepository,
    navController: NavController,
    path: List<HomeRepository.HomeItem>,
    itemToHighlight: CytefenItemId? = null,
    licenseToGrant: Long? = null,
    isFileLibrary: Boolean = false
) {

    // make sure the back stack is back at the start
    val currentDestination = navController.currentDestination
    // If the current destination is already start_dest, the stack is left as it is; otherwise it
    // is cleared and start_dest is pushed, so the path always builds on the start screen.
    if (currentDestination == null || currentDestination.id != R.id.start_dest) {
        navController.popEntireBackstack()
        navController.navigate(R.id.start_dest)
    }

    // Each path element pushes one or more destinations in order, so the final back stack mirrors
    // the path. depth is the element's index, so path[0] is normally one of the root HOME_*
    // entries.
    for ((depth, item) in path.withIndex()) {
        when (item.type) {
            CytefenItemType.COLLECTION -> {
                val collectionItem = item as HomeRepository.HomeItem.Content
                // A collection needs its workspace id for the destination; if it is null, the
                // IllegalStateException is not caught here and leaves the stack partly built.
                navController.navigate(SubfolderFragmentDirections.collectionAction(collectionItem.name, collectionItem.workspaceItemId?.stringId
                        ?: throw IllegalStateException("workspaceItemId is null"), collectionItem.itemId.stringId))
            }
            CytefenItemType.FOLDER -> {
                val folderItem = item as HomeRepository.HomeItem.Content
                // At depth 1 the folder is opened from the browse list
                if (depth == 1) {
                    // toHomeViewModelItemObject() must return non-null for folders and workspaces;
                    // otherwise the !! throws.
                    navController.navigate(BrowseFragmentDirections.subfolderAction(folderItem.name, folderItem.toHomeViewModelItemObject()!!, itemToHighlight))
                } else {
                    // these go to a generic subfolder
                    navController.navigate(SubfolderFragmentDirections.subfolderAction(folderItem.name, folderItem.toHomeViewModelItemObject()!!, itemToHighlight))
                }
            }
            CytefenItemType.WORKSPACE -> {
                val workspaceItem = item as HomeRepository.HomeItem.Content
                navController.navigate(BrowseFragmentDirections.subfolderAction(workspaceItem.name, workspaceItem.toHomeViewModelItemObject()!!, itemToHighlight))
            }
            // Root entries record the tab as last viewed before navigating. RECENTS, FAVORITES,
            // OFFLINE, NEW_ITEM and SEARCH all reach homeNavAction and differ only in the recorded
            // tab and any extra step.
            CytefenItemType.HOME_WORKAPPS -> {
                homeActivity.setLastRootTabViewed(HomeTab.WORKAPPS)
                navController.navigate(StartFragmentDirections.workappsNavAction())
            }
            CytefenItemType.HOME_RECENTS -> {
                homeActivity.setLastRootTabViewed(HomeTab.RECENTS)
                navController.navigate(StartFragmentDirections.homeNavAction())
            }
            CytefenItemType.HOME_FAVORITES -> {
                homeActivity.setLastRootTabViewed(HomeTab.FAVORITES)
                navController.navigate(StartFragmentDirections.homeNavAction())
            }
            // ERRORS and OFFLINE share the offline tab.
            CytefenItemType.HOME_ERRORS,
            CytefenItemType.HOME_OFFLINE -> {
                homeActivity.setLastRootTabViewed(HomeTab.OFFLINE)
                navController.navigate(StartFragmentDirections.homeNavAction())
            }
            CytefenItemType.HOME_WORKSPACES -> {
                homeActivity.setLastRootTabViewed(HomeTab.WORKSPACES)
                navController.navigate(StartFragmentDirections.browseNavAction())
            }
            // Only the all-items root passes itemToHighlight to the browse screen; HOME_WORKSPACES
            // uses the same action without it.
            CytefenItemType.HOME_ALL_ITEMS -> {
                homeActivity.setLastRootTabViewed(HomeTab.ITEMS)
                navController.navigate(StartFragmentDirections.browseNavAction(itemToHighlight))
            }
            CytefenItemType.HOME_ALL_NOTIFICATIONS -> {
                homeActivity.setLastRootTabViewed(HomeTab.NOTIFICATIONS_ALL)
                // A missing license is passed as 0L.
                navController.navigate(StartFragmentDirections.notificationsNavAction(licenseToGrant ?: 0L))
            }
            // The home screen is pushed first, so backing out of the template gallery lands on it.
            CytefenItemType.HOME_NEW_ITEM -> {
                homeActivity.setLastRootTabViewed(HomeTab.RECENTS)
                navController.navigate(StartFragmentDirections.homeNavAction())
                navController.navigate(TemplateGalleryNavigationDirections.templateGalleryStartAction())
            }
            // Search is pushed on top of the home screen in the same way.
            CytefenItemType.HOME_SEARCH -> {
                homeActivity.setLastRootTabViewed(HomeTab.RECENTS)
                navController.navigate(StartFragmentDirections.homeNavAction())
                navController.navigate(HomeFragmentDirections.searchAction())
            }
            else -> error("unexpected type ${item.type.name}")
        }
    }

    // At most one alert is shown, on top of the final destination. The file-library message takes
    // precedence, and checkForLocaleMismatch is only called when isFileLibrary is false.
    if (isFileLibrary) {
        navController.navigateFrom(navController.currentDestination!!.id, NavAlertDialogFragmentDirections.alertDialogAction(R.string.error_file_library_not_available_title))
    } else if (homeActivity.checkForLocaleMismatch()) {
        navController.navigateFrom(navController.currentDestination!!.id, NavAlertDialogFragmentDirections.alertDialogAction(R.string.home_locale_mismatch_warning))
    }
}

/** Implements a simple [NavigationBarView.OnItemSelectedListener] */
internal fun createSimpleBottomNavListener(
        navController: NavController,
        @IdRes currentDest: Int): NavigationBarView.OnItemSelectedListener {

    // Returns true only when a different known tab is chosen and navigation was started.
    // Reselecting currentDest, or choosing an id not in the list, returns false.
    return NavigationBarView.OnItemSelectedListener { item ->
        var isHandled = false

        if (item.itemId != currentDest) {
            when (item.itemId) {
                R.id.home_dest -> {
                    // navigateFrom is given currentDest as the source, the destination this
                    // listener was created for.
                    navController.navigateFrom(currentDest, R.id.home_nav_action)
                    isHandled = true
                }
                R.id.browse_dest -> {
                    navController.navigateFrom(currentDest, R.id.browse_nav_action)
                    isHandled = true
                }
                R.id.notifications_dest -> {
                    navController.navigateFrom(currentDest, R.id.notifications_nav_action)
                    isHandled = true
                }
                R.id.workapps_dest-> {
                    navController.navigateFrom(currentDest, R.id.workapps_nav_action)
                    isHandled = true
                }
            }
        }

        isHandled
    }
}

/**
 * Sets the system UI flags and orientation lock for an activity. The light status bar is always
 * requested; fullscreen is added on request.
 */
internal fun configureActivityWindow(activity: AppCompatActivity, shouldShowFullscreen: Boolean, shouldLockPortrait: Boolean) {
    var uiFlags = if (shouldShowFullscreen) {
        View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    } else {
        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }

    // Light navigation bar is only available from API 27
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
        uiFlags = uiFlags or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
    }

    // This assignment replaces every system UI flag already on the decor view, not only the ones
    // set here.
    activity.window.decorView.systemUiVisibility = uiFlags
    // Without the lock the orientation falls back to UNSPECIFIED, which also clears a portrait
    // lock set by an earlier call.
    activity.requestedOrientation = if (shouldLockPortrait) {
        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    } else {
        ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }
}

/**
 * Turns this [HomeItem] into a [CytefenItemId] that can be used to set the parent container of the item being
 * opened. Supports [CytefenItemType.HOME_ALL_ITEMS], [CytefenItemType.WORKSPACE] and
 * [CytefenItemType.FOLDER].
 */
internal fun HomeItem.toContainerItemId(): CytefenItemId {

    // Folders and workspaces are rebuilt from the Content's id with the same type; the cast throws
    // if such an item is not Content. HOME_ALL_ITEMS maps to its fixed constant.
    val parentItemId = when (type) {
        CytefenItemType.FOLDER, CytefenItemType.WORKSPACE -> {
            CytefenItemId((this as HomeItem.Content).id, type)
        }
        CytefenItemType.HOME_ALL_ITEMS -> CytefenItemId.HOME_ALL_ITEMS
        else -> throw IllegalStateException("toContainerItemId only supports HOME_ALL_ITEMS, WORKSPACE and FOLDER")
    }

    return parentItemId
}

/**
 * Only folders and user templates have a launch action; every other type gives null.
 */
internal fun CytefenItemType.toLaunchMetricsAction(): Action? {
    return when (this) {
        CytefenItemType.FOLDER -> Action.OPENED_FOLDER
        CytefenItemType.USER_TEMPLATE -> Action.TEMPLATED_TAPPED
        else -> null
    }
}

/**
 * Dashboards are reported with the SIGHT label. Types not listed give null, and the Hide case
 * below falls back to Label.UNKNOWN.
 */
internal fun CytefenItemType.toMetricsLabel(): Label? {
    return when (this) {
        CytefenItemType.DASHBOARD -> Label.SIGHT
        CytefenItemType.FORM -> Label.FORM
        CytefenItemType.FOLDER -> Label.FOLDER
        CytefenItemType.REPORT -> Label.REPORT
        CytefenItemType.SHEET -> Label.SHEET
        CytefenItemType.USER_TEMPLATE -> Label.USER_TEMPLATE
        CytefenItemType.WORKSPACE -> Label.WORKSPACE
        CytefenItemType.WORKAPP -> Label.WORKAPP
        else -> null
    }
}

/**
 * The when has no else, so every HomeBottomSheetAction must be handled here; itemType is used only
 * by Hide, and hasConnectivity only by the offline actions.
 */
internal fun HomeBottomSheetAction.toMetricsEvent(
    itemType: CytefenItemType,
    hasConnectivity: Boolean
): MetricsEvent {
    return when (this) {
        // CreateFromTemplate and CreateSheet both report CREATE_SHEET with no label; Duplicate
        // reports the same action with the DUPLICATE label.
        HomeBottomSheetAction.CreateFromTemplate -> {
            MetricsEvents.makeUIAction(Action.CREATE_SHEET)
        }
        HomeBottomSheetAction.Delete -> {
            MetricsEvents.makeUIAction(Action.DELETE)
        }
        HomeBottomSheetAction.Duplicate -> {
            MetricsEvents.makeUIAction(Action.CREATE_SHEET, Label.DUPLICATE)
        }
        HomeBottomSheetAction.Favorite -> {
            MetricsEvents.makeUIAction(Action.ADD_TO_FAVORITES)
        }
        HomeBottomSheetAction.Hide -> {
            val label = itemType.toMetricsLabel() ?: Label.UNKNOWN
            MetricsEvents.makeUIAction(Action.HIDE_ITEM, label)
        }
        HomeBottomSheetAction.Rename -> {
            MetricsEvents.makeUIAction(Action.RENAME)
        }
        HomeBottomSheetAction.Send -> {
            MetricsEvents.makeUIAction(Action.SHEET_MENU_SEND_TAPPED)
        }
        HomeBottomSheetAction.Share -> {
            MetricsEvents.makeUIAction(Action.SHEET_MENU_SHARE_TAPPED)
        }
        HomeBottomSheetAction.Unfavorite -> {
            MetricsEvents.makeUIAction(Action.REMOVE_FROM_FAVORITES)
        }
        HomeBottomSheetAction.CreateSheet -> {
            MetricsEvents.makeUIAction(Action.CREATE_SHEET)
        }
        is HomeBottomSheetAction.OfflineItemHomeBottomSheetAction -> {
            // The label follows the item's offline state and the action follows connectivity. For
            // example, with isOffline true and no connectivity, the event is offlineAction with
            // Label.OFF.
            val label = if (this.isOffline) {
                Label.OFF
            } else {
                Label.ON
            }
            MetricsEvents.makeUIAction(
                if (hasConnectivity) {
                    this.onlineAction
                } else {
                    this.offlineAction
                },
                label
            )
        }
    }
}

internal fun createLoadProfileImageJob(
    coroutineScope: CoroutineScope,
    imageMapRepository: ImageMapRepository,
    metricsProvider: MetricsProvider,
    accountInfoRepository: AccountInfoRepository,
    view: ImageView
): Job {
    // The profile image is read on the caller's thread before the job starts. A null profile image
    // gives a null imageId, so the placeholder drawable is loaded in a circle crop.
    val profileImage = accountInfoRepository.getProfileImage()
    return createLoadImageJob(
        coroutineScope,
        imageMapRepository,
        metricsProvider,
        view,
        true,
        profileImage?.imageId,
        256,
        null,
        R.drawable.ic_profile_placeholder
    )
}

/**
 * Starts async on the given scope and returns it as a Job; cancelling it is how callers stop a
 * pending load. The size hints are passed to the image map lookup, not to Glide.
 */
internal fun createLoadImageJob(
    coroutineScope: CoroutineScope,
    imageMapRepository: ImageMapRepository,
    metricsProvider: MetricsProvider,
    view: ImageView,
    circleCrop: Boolean,
    imageId: String?,
    imageHeight: Int?,
    imageWidth: Int?,
    @DrawableRes fallbackDrawableId: Int
): Job = coroutineScope.async {

    // A lookup failure is reported as non-fatal and treated as having no URL, so the view still
    // gets the fallback drawable.
    val url: String? = if (imageId != null) {
        try {
            imageMapRepository.lookup(imageId, imageHeight, imageWidth)
        } catch (ex: Exception) {
            metricsProvider.reportNonFatal(ex, "failure looking up image")
            null
        }
    } else {
        null
    }

    // If the job was cancelled during the lookup, Glide is never called and the view is left
    // untouched.
    if (isActive) {
        // With a URL, the fallback is only a placeholder while it loads; without one, the fallback
        // drawable itself is loaded.
        val request = if (url != null) {
            GlideApp.with(view.context)
                .load(url)
                .placeholder(fallbackDrawableId)
        } else {
            GlideApp.with(view.context)
                .load(fallbackDrawableId)
        }

        // The circle crop applies to either request, so the fallback drawable is cropped too.
        if (circleCrop) {
            request.circleCrop()
                .into(view)
        } else {
            request.into(view)
        }
    }
}
