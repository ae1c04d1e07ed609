/*
 * Connects home search results to the screens and actions they lead to. loadResult resolves a
 * tapped result off the main thread and opens the matching screen. A long press goes through
 * onEnterActionModeForSearchResult, which locates the result's home item and shows a contextual
 * action mode offering add or remove favorite. Both paths share the coroutine scope, the
 * ViewControllerHost used for progress dialogs and alerts, and the hosting activity. onCreate must
 * run before any other call, because those two lateinit fields are read everywhere, and onDestroy
 * cancels all pending work and finishes any open action mode.
 */
package com.cytefen.android.activity.homenew.search

import com.cytefen.android.activity.homenew.locate
import com.cytefen.smsheet.async.CallbackFuture
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.view.ActionMode
import com.cytefen.android.R
import com.cytefen.android.activity.attachment.OpenAttachmentActivity
import com.cytefen.android.activity.base.DefaultErrorHandler
import com.cytefen.android.framework.activity.CytefenActivity
import com.cytefen.android.activity.dashboard.DashboardActivity
import com.cytefen.android.activity.discussion.CommentThreadActivity
import com.cytefen.android.activity.homenew.NewHomeActivity
import com.cytefen.android.activity.homenew.home.SheetCreationFlow
import com.cytefen.android.activity.sheet.GridActivity
import com.cytefen.android.framework.model.GridViewMode
import com.cytefen.android.metrics.ApptentiveEngagement
import com.cytefen.android.metrics.Label
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.metrics.TimingName
import com.cytefen.android.model.Attachment
import com.cytefen.android.model.CommentThread
import com.cytefen.android.model.DashboardItem
import com.cytefen.android.model.Folder
import com.cytefen.android.model.Home
import com.cytefen.android.model.HomeItem
import com.cytefen.android.model.Locator
import com.cytefen.android.model.ReportGrid
import com.cytefen.android.model.Row
import com.cytefen.android.model.Search
import com.cytefen.android.model.Session
import com.cytefen.android.model.Sheet
import com.cytefen.android.model.Report
import com.cytefen.android.model.SheetGrid
import com.cytefen.android.model.SheetSummaryField
import com.cytefen.android.model.UserTemplate
import com.cytefen.android.model.Workspace
import com.cytefen.android.framework.legacymvc.ViewControllerHost
import com.cytefen.android.util.MetricsUtil
import com.cytefen.android.util.await
import com.cytefen.android.widgets.MultiLineActionBarTitle
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Coroutines started by launch run on the main-thread scope, so the dialog, alert and activity
 * calls inside them run on the UI thread. The resolve and locate work is moved to
 * Dispatchers.Default with withContext.
 */
class HomeSearchResultBehavior(
    private val _session: Session,
    private var _listener: Listener?
) : ISearchResultBehavior, CoroutineScope by MainScope() {

    /*
    Initialized inside onCreate.
    */
    internal lateinit var _actionController: ViewControllerHost
    /**
     * Holds the action mode while it is shown. onContextItemSelected ignores clicks when this is
     * null, and onDestroyActionMode clears it.
     */
    private var _actionMode: ActionMode? = null
    /*
    Initialized inside onCreate, like _actionController.
    */
    internal lateinit var _activity: CytefenActivity

    /**
     * Reads _activity on every access, so it throws UninitializedPropertyAccessException if used
     * before onCreate.
     */
    private val context: Context
        get() = _activity.activity

    private val home: Home
        get() = _session.home

    /**
     * Callbacks to the owning screen. Results changed is raised after a favorite toggle, license
     * required is forwarded from the sheet creation flow, and action mode destroyed comes from the
     * action mode callback.
     */
    interface Listener {
        fun onResultsChanged()
        fun onLicenseRequired(): Boolean
        fun onActionModeDestroyed()
    }

    override fun onCreate(owner: CytefenActivity, actionsController: ViewControllerHost) {
        _activity = owner
        _actionController = actionsController
    }

    /**
     * cancel() here cancels the whole scope, which stops every loading and favorite coroutine this
     * object launched. The listener is then dropped, so later listener callbacks reach no one.
     */
    override fun onDestroy() {
        cancel()
        finishActionMode()
        _listener = null
    }

    /**
     * Returns the resolved locator, or null when a sheet, report or dashboard result has no
     * matching home item even after a home refresh. Folder, workspace and every other result type
     * skip the home lookup and return what resolve produced. For example, a RowResult is returned
     * as is, while a SheetResult for a sheet removed from home yields null.
     */
    internal suspend fun resolveItem(result: Search.Result): Locator<*>? {
        return withContext(Dispatchers.Default) {
            // Resolve the item.
            val resolvedItem = result.resolve().await()

            // Some results also need their home item to be located, which may load the home.
            if (isHomeNeedsToBeLoaded(result)) {
                // The located home item itself is discarded. Only whether it exists decides
                // between returning the locator and null.
                resolveHomeItem(resolvedItem, result)?.let {
                    return@withContext resolvedItem
                }
                // Fall through if we cannot resolve the target item in home.
            } else {
                return@withContext resolvedItem
            }
            return@withContext null
        }
    }

    /**
     * Shows a progress dialog, resolves the result off the main thread, then opens the screen. A
     * false from openResult, meaning the item could not be located, turns into a generic failure
     * alert.
     */
    override fun loadResult(result: Search.Result) {
        launch {
            // Show the progress dialog while the result is being resolved;
            // cancelling the dialog cancels the loading.
            val progressDialog = _actionController.showProgress(
                    context.getString(R.string.common_loading),
                    DialogInterface.OnCancelListener { cancel() })
            // Errors from resolving, including a ClassCastException from the visitor casts, are
            // routed to DefaultErrorHandler after the dialog is dismissed.
            try {
                val item = resolveItem(result)
                _actionController.dismissDialog(progressDialog)
                val opened = openResult(result, item)
                if (!opened) {
                    _actionController.notificationAlert(context.getString(R.string.home_item_failed_unexpected))
                }
            } catch (ex: CancellationException) {
                // Cancellation is rethrown so that a cancelled load ends quietly instead of being
                // reported as an error.
                throw ex
            } catch (ex: Exception) {
                _actionController.dismissDialog(progressDialog)
                DefaultErrorHandler(_activity).onError(ex, null)
            }
        }
    }

    /**
     * Returns true for sheet, report, dashboard, folder and workspace results, and false for every
     * other type. True is returned once the loading coroutine starts, before the item is resolved,
     * so the action mode can still fail to appear.
     */
    override fun onEnterActionModeForSearchResult(result: Search.Result): Boolean {
        val resultVisitor = object : Search.ResultVisitor {
            var isEnteringActionMode: Boolean = false

            override fun visit(homeObjectResult: Search.SheetResult) {
                onEnterActionMode(homeObjectResult)
                isEnteringActionMode = true
            }

            override fun visit(homeObjectResult: Search.ReportResult) {
                onEnterActionMode(homeObjectResult)
                isEnteringActionMode = true
            }

            override fun visit(homeObjectResult: Search.DashboardResult) {
                onEnterActionMode(homeObjectResult)
                isEnteringActionMode = true
            }

            override fun visit(folderResult: Search.FolderResult) {
                onEnterActionMode(folderResult)
                isEnteringActionMode = true
            }

            override fun visit(workspaceResult: Search.WorkspaceResult) {
                onEnterActionMode(workspaceResult)
                isEnteringActionMode = true
            }

            override fun visit(rowResult: Search.RowResult) { }

            override fun visit(attachmentResult: Search.AttachmentResult) { }

            override fun visit(commentResult: Search.CommentThreadResult) { }

            override fun visit(templateResult: Search.TemplateResult) { }

            override fun visit(templateRowResult: Search.TemplateRowResult) { }

            override fun visit(templateCommentThreadResult: Search.TemplateCommentThreadResult) { }

            override fun visit(templateAttachmentResult: Search.TemplateAttachmentResult) { }

            override fun visit(sheetSummaryFieldResult: Search.SheetSummaryFieldResult) { }

            override fun visit(templateSheetSummaryFieldsResult: Search.TemplateSheetSummaryFieldsResult) { }

        }
        // accept calls the visit overload that matches the result's runtime type, which sets the
        // flag.
        result.accept(resultVisitor)
        return resultVisitor.isEnteringActionMode
    }

    /**
     * True only for sheet, report and dashboard results. Unlisted result types keep the default
     * false.
     */
    private fun isHomeNeedsToBeLoaded(result: Search.Result): Boolean {
        val resultVisitor = object : Search.ResultVisitor {
            var isHomeNeedToBeLoaded:Boolean = false
            override fun visit(sheetResult: Search.SheetResult) {
                // Sheets belong to home, so it needs to be loaded.
                isHomeNeedToBeLoaded = true
            }

            override fun visit(folderResult: Search.FolderResult) {
                // Folders are located without loading the home.
                isHomeNeedToBeLoaded = false
            }

            override fun visit(workspaceResult: Search.WorkspaceResult) {
                // Same as for folders.
                isHomeNeedToBeLoaded = false
            }

            override fun visit(reportResult: Search.ReportResult) {
                // Reports are handled the same way as sheets.
                isHomeNeedToBeLoaded = true
            }

            override fun visit(dashboardResult: Search.DashboardResult) {
                // Dashboards belong to home as well.
                isHomeNeedToBeLoaded = true
            }

            override fun visit(rowResult: Search.RowResult) { }

            override fun visit(attachmentResult: Search.AttachmentResult) { }

            override fun visit(commentThreadResult: Search.CommentThreadResult) { }

            override fun visit(templateResult: Search.TemplateResult) { }

            override fun visit(templateRowResult: Search.TemplateRowResult) { }

            override fun visit(templateCommentThreadResult: Search.TemplateCommentThreadResult) { }

            override fun visit(templateAttachmentResult: Search.TemplateAttachmentResult) { }

            override fun visit(sheetSummaryFieldResult: Search.SheetSummaryFieldResult) { }

            override fun visit(templateSheetSummaryFieldsResult: Search.TemplateSheetSummaryFieldsResult) { }

        }
        result.accept(resultVisitor)
        return resultVisitor.isHomeNeedToBeLoaded
    }

    /**
     * Resolves the result and finds its home item on a background thread, then shows the action
     * mode on the main thread. Cancelling the progress dialog cancels this coroutine.
     */
    private fun onEnterActionMode(homeObjectResult: Search.HomeObjectResult) {
        launch {
            val progressDialog = _actionController.showProgress(
                    context.getString(R.string.common_loading)
            ) {
                cancel()
            }
            try {
                val item = withContext(Dispatchers.Default) {
                    val resolvedItem = homeObjectResult.resolve().await()
                    return@withContext resolveHomeItem(resolvedItem, homeObjectResult)
                }
                _actionController.dismissDialog(progressDialog)
                // When the home item cannot be found, nothing is shown and no alert is raised.
                item?.let {
                    showActionMode(it, homeObjectResult)
                    // else: item was deleted or otherwise absent, nothing to show.
                }
            } catch (ex: CancellationException) {
                throw ex
            } catch (ex: Exception) {
                _actionController.dismissDialog(progressDialog)
                DefaultErrorHandler(_activity).onError(ex, null)
            }
        }
    }

    /**
     * The callback captures homeItem and result, so the favorite actions operate on the item that
     * was long-pressed.
     */
    internal fun showActionMode(homeItem: HomeItem, result: Search.HomeObjectResult) {
        _actionMode = _actionController.startActionMode(object : ActionMode.Callback {
            override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
                val titleView = MultiLineActionBarTitle.createActionBarTitleView(context, mode, null)
                titleView.title = homeItem.name
                mode.setTitleOptionalHint(true)
                mode.menuInflater.inflate(R.menu.activity_search_context, menu)
                // The menu starts with both favorite entries. One is removed based on the item's
                // current state, so only the applicable action remains.
                setupFavoriteContextMenuItem(menu, homeItem.isFavorite)
                return true
            }

            // checkNotNull throws IllegalStateException if the inflated menu lacks the entry that
            // is meant to stay visible.
            private fun setupFavoriteContextMenuItem(menu: Menu, isFavorite: Boolean) {
                if (isFavorite) {
                    menu.removeItem(R.id.menu_item_add_favorite)
                    checkNotNull(menu.findItem(R.id.menu_item_remove_favorite))
                } else {
                    checkNotNull(menu.findItem(R.id.menu_item_add_favorite))
                    menu.removeItem(R.id.menu_item_remove_favorite)
                }
            }

            override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
                // false tells the framework the menu was not changed on prepare.
                return false
            }

            override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
                return onContextItemSelected(homeItem, result, item)
            }

            override fun onDestroyActionMode(mode: ActionMode) {
                // The identity check keeps a later action mode from being cleared when an earlier
                // mode's destroy callback arrives.
                if (mode === _actionMode) {
                    _actionMode = null
                }

                _listener!!.onActionModeDestroyed()
            }
        })
    }

    /**
     * Finishing the mode leads to onDestroyActionMode, which clears _actionMode and notifies the
     * listener.
     */
    internal fun finishActionMode() {
        // Finish the active action mode if we have one.
        _actionMode?.finish()
    }

    /**
     * Always returns true, so the action mode treats every click as handled.
     */
    private fun onContextItemSelected(
        homeItem: HomeItem,
        result: Search.HomeObjectResult,
        item: MenuItem
    ): Boolean {
        // Every click on an active mode reports a context-menu metric. Only the two favorite ids
        // lead to further work.
        if (_actionMode != null) {
            val id = item.itemId

            // report the metric
            MetricsEvents
                    .makeContextMenuClick(MetricsUtil.actionFromMenuId(id))
                    .report()

            when (id) {
                R.id.menu_item_add_favorite -> {
                    doMakeFavorite(homeItem, result, true)
                }
                R.id.menu_item_remove_favorite -> {
                    doMakeFavorite(homeItem, result, false)
                }
            }
        }
        return true
    }

    /**
     * Any failure in the coroutine goes to exceptionHandler, which dismisses the dialog, closes
     * the action mode and reports the error. On success the result's isFavorite is updated, and
     * the listener is asked to refresh the list before the mode is closed.
     */
    private fun doMakeFavorite(homeItem: HomeItem, result: Search.HomeObjectResult, isFavorite: Boolean) {
        val exceptionHandler = CoroutineExceptionHandler { _, exception ->
            _actionController.dismissActiveDialog()
            finishActionMode()
            DefaultErrorHandler(_activity).onError(exception, null)
        }
        launch(exceptionHandler) {
            // The resource string is a format pattern that takes the item name as its argument.
            val status = String.format(context.getString(if (isFavorite) R.string.adding_favorite else R.string.removing_favorite), homeItem.name)
            _actionController.showDelayedProgress(status, null)
            (homeItem.makeFavorite(isFavorite) as CallbackFuture<Any?>).await()
            _actionController.dismissActiveDialog()
            val message = String.format(context.getString(if (isFavorite) R.string.adding_favorite_result else R.string.removing_favorite_result), homeItem.name)
            Toast.makeText(context, message, Toast.LENGTH_LONG).show()
            result.isFavorite = isFavorite
            // trigger search result change
            _listener?.onResultsChanged()
            finishActionMode()
        }
    }

    /**
     * Maps a resolved locator to the home item that owns it. Sheets and reports are mapped through
     * the grid's sheet id, while dashboards, folders and workspaces use the located object's own
     * locator. Returns null when the item cannot be located, when the result type has no home
     * mapping, or when the home item is still missing after one home refresh.
     */
    internal suspend fun resolveHomeItem(locator: Locator<*>?, homeObjectResult: Search.Result): HomeItem? {
        // We don't have the home item since the resolved search result may point to a child object.
        // So we locate the item and get the home object locator from it.

        // We should have the item already cached since it should have been loaded in the
        // preceding call to resolve.
        val item = _session.locate(locator) ?: return null

        // Each branch casts item to the type expected for that result. A mismatch throws
        // ClassCastException, which the calling coroutine reports through DefaultErrorHandler.
        val resultVisitor = object : Search.ResultVisitor {
            var resolvedLocator: Locator<*>? = null
            override fun visit(sheetResult: Search.SheetResult) {
                resolvedLocator = Sheet.getLocator((item as SheetGrid).sheetEngineWrapper.sheetId)
            }

            override fun visit(reportResult: Search.ReportResult) {
                resolvedLocator = Report.getLocator((item as ReportGrid).sheetEngineWrapper.sheetId)
            }

            override fun visit(dashboardResult: Search.DashboardResult) {
                resolvedLocator = (item as DashboardItem).locator
            }

            override fun visit(rowResult: Search.RowResult) { }

            override fun visit(attachmentResult: Search.AttachmentResult) { }

            override fun visit(commentResult: Search.CommentThreadResult) { }

            override fun visit(templateResult: Search.TemplateResult) { }

            override fun visit(templateRowResult: Search.TemplateRowResult) { }

            override fun visit(templateCommentThreadResult: Search.TemplateCommentThreadResult) { }

            override fun visit(templateAttachmentResult: Search.TemplateAttachmentResult) { }

            override fun visit(sheetSummaryFieldResult: Search.SheetSummaryFieldResult) { }

            override fun visit(templateSheetSummaryFieldsResult: Search.TemplateSheetSummaryFieldsResult) { }

            override fun visit(folderResult: Search.FolderResult) {
                resolvedLocator = (item as Folder).locator
            }

            override fun visit(workspaceResult: Search.WorkspaceResult) {
                resolvedLocator = (item as Workspace).locator
            }

        }
        // Result types with empty visits leave resolvedLocator null, so they return null below.
        homeObjectResult.accept(resultVisitor)

        // return null if we cant for some reason resolve to the home object locator
        val homeObjectLocator = resultVisitor.resolvedLocator ?: return null

        // The first lookup uses objects already in the session and does not refresh the home.
        var homeItem = _session.locate(homeObjectLocator) as HomeItem?
        if (homeItem != null) {
            return homeItem
        }

        // The home item has not been instantiated yet, so load home and try again.
        (home.refresh() as CallbackFuture<Any?>).await()

        // This is the only retry: home is refreshed once, then the locator is looked up again.
        homeItem = _session.locate(homeObjectLocator) as HomeItem?
        // Object can be removed from the server, so it is possible that item will be null after the load
        return homeItem
    }

    /**
     * Returns false only when the locator cannot be located. Any located item returns true,
     * including the template case that shows its own not-found alert.
     */
    private fun openResult(result: Search.Result, locator: Locator<*>?): Boolean {
        val item = _session.locate(locator)
        if (item == null) {
            // The item was either deleted or removed out from under us.  We could *try*
            // only showing the error if the entry has changed, but in the rare case
            // where the item disappears we'd just leave the user with an old view of
            // the search list.  So to keep behavior consistent we always show an error
            // if the item can't be located.
            return false
        }

        val activity = _activity.activity
        // Sheet, report and dashboard results stop the open-from-home timing before starting their
        // screens. Row and summary-field results start the grid through
        // startActivityAndMeasureLoadTime.
        result.accept(object : Search.ResultVisitor {
            override fun visit(sheetResult: Search.SheetResult) {
                _session.getTimings().stopAndReportTiming(TimingName.OPEN_FROM_HOME, Label.SHEET)
                GridActivity.startActivity(activity, (item as SheetGrid).locator, null)
            }

            override fun visit(reportResult: Search.ReportResult) {
                _session.getTimings().stopAndReportTiming(TimingName.OPEN_FROM_HOME, Label.REPORT)
                GridActivity.startActivity(activity, (item as ReportGrid).locator, null)
            }

            override fun visit(rowResult: Search.RowResult) {
                val row = item as Row
                val grid = row.grid
                // Opens the row's containing grid with the row id, so the grid is positioned at
                // that row.
                GridActivity.startActivityAndMeasureLoadTime(activity, GridActivity.getStartIntentWithRow(activity, grid.locator, row.id, false))
            }

            override fun visit(commentThreadResult: Search.CommentThreadResult) {
                val commentLocator = (item as CommentThread).locator
                CommentThreadActivity.startForResult(activity, commentLocator, 1)
            }

            override fun visit(attachmentResult: Search.AttachmentResult) {
                val attachment = item as Attachment
                OpenAttachmentActivity.startForResult(
                        activity,
                        attachment.locator,
                        attachment.info,
                        false,
                        2,
                        ApptentiveEngagement.ATTACHMENT_VIEWED)
            }

            // The template is located again through its own locator. If that lookup fails, an
            // error alert is shown with the result's text and the flow is not started.
            override fun visit(templateResult: Search.TemplateResult) {
                val templateLocator = (item as UserTemplate).locator
                val template = _session.locate(templateLocator) as UserTemplate?
                if (template == null) {
                    // Template not found, show error.
                    val message = String.format(context.getString(R.string.error_home_object_not_found), templateResult.text)
                    _actionController.errorAlert(message, null)
                    return
                }
                // A new creation flow is built for each template opened.
                val flow = makeSheetCreationFlow()
                flow?.startCreateSheetFromTemplateFlow(template)
            }

            // Template rows, comments, attachments and summary fields all open the owning template
            // in NewHomeActivity rather than the child object.
            override fun visit(templateRowResult: Search.TemplateRowResult) {
                NewHomeActivity.startActivity(activity, (item as UserTemplate).locator)
            }

            override fun visit(templateCommentThreadResult: Search.TemplateCommentThreadResult) {
                NewHomeActivity.startActivity(activity, (item as UserTemplate).locator)
            }

            override fun visit(templateAttachmentResult: Search.TemplateAttachmentResult) {
                NewHomeActivity.startActivity(activity, (item as UserTemplate).locator)
            }

            override fun visit(dashboardResult: Search.DashboardResult) {
                _session.getTimings().stopAndReportTiming(TimingName.OPEN_FROM_HOME, Label.SIGHT)
                DashboardActivity.startActivity(activity, (item as DashboardItem).dashboardLocator)
            }

            override fun visit(sheetSummaryFieldResult: Search.SheetSummaryFieldResult) {
                val field = item as SheetSummaryField
                GridActivity.startActivityAndMeasureLoadTime(activity, GridActivity.getStartIntentWithSummaryField(activity, field.holderGrid.locator, field.id, false))
            }

            override fun visit(templateSheetSummaryFieldsResult: Search.TemplateSheetSummaryFieldsResult) {
                NewHomeActivity.startActivity(activity, (item as UserTemplate).locator)
            }

            override fun visit(folderResult: Search.FolderResult) {
                NewHomeActivity.startActivity(activity, (item as Folder).locator)
            }

            override fun visit(workspaceResult: Search.WorkspaceResult) {
                NewHomeActivity.startActivity(activity, (item as Workspace).locator)
            }
        })

        return true
    }

    /**
     * When a sheet is created from a template, it opens in NewHomeActivity in grid view mode.
     * License checks are passed to the listener, and the answer is false when no listener is
     * attached.
     */
    private fun makeSheetCreationFlow(): SheetCreationFlow {
        return SheetCreationFlow(_activity, _actionController, this, object : SheetCreationFlow.Listener {
            override fun onSheetCreated(sheetLocator: Locator<Sheet>) {
                val extras = Bundle()
                extras.putSerializable("open_in_view_mode", GridViewMode.Grid)

                val activity = _activity.activity
                NewHomeActivity.startActivity(activity, sheetLocator, extras)
            }

            override fun onLicenseRequired(): Boolean {
                return _listener?.onLicenseRequired() ?: false
            }

            override fun onObjectNotFound() {
            }
        })
    }
}
