/*
 * Drives a home navigation screen that lists the containers and items of the session's Home, as an
 * abstract base whose subclasses supply the view, the view model builder and a hook run after each
 * update. A stack of navigation records, resolved against the session on every read, tracks which
 * container is current; navigation steps, locate requests and Home refresh callbacks all end in
 * updateViewModel. updateViewModel builds a fresh view model off the main thread under the Home
 * read lock, then applies it on the main thread, where it restores the selection and highlights or
 * opens any pending locator. Callers must run onCreate before createView, and onDestroy cancels
 * the coroutine scope and detaches every listener. Context-menu actions run through an action mode
 * and main-scope coroutines, and each action has its own exception handler that reports failures
 * and refreshes Home.
 */
package com.cytefen.android.activity.homenew.home

import com.cytefen.android.activity.homenew.locate
import com.cytefen.smsheet.async.CallbackFuture
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.view.ActionMode
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.cytefen.android.R
import com.cytefen.android.activity.attachment.OpenAttachmentActivity
import com.cytefen.android.activity.base.DefaultErrorHandler
import com.cytefen.android.framework.activity.CytefenActivity
import com.cytefen.android.framework.activity.CytefenActivityBase
import com.cytefen.android.activity.dashboard.DashboardActivity
import com.cytefen.android.activity.homenew.HomeRefresher
import com.cytefen.android.activity.homenew.HomeTabViewController
import com.cytefen.android.activity.homenew.NewHomeTabController
import com.cytefen.android.activity.homenew.home.view.NewHomeNavigationView
import com.cytefen.android.activity.homenew.home.view.Transition
import com.cytefen.android.activity.homenew.home.viewmodel.INewHomeNavigationViewModel
import com.cytefen.android.activity.homenew.home.viewmodel.NewHomeDataItem
import com.cytefen.android.activity.homenew.home.viewmodel.NewHomeItem
import com.cytefen.android.activity.homenew.home.viewmodel.ViewModelFilter
import com.cytefen.android.activity.newsheet.SheetTemplatePickerActivity
import com.cytefen.android.activity.onboarding.OnBoardingActivity
import com.cytefen.android.activity.proof.OpenProofActivity
import com.cytefen.android.activity.send.SendActivity
import com.cytefen.android.activity.sharing.DisplaySharesActivity
import com.cytefen.android.activity.sheet.GridActivity
import com.cytefen.android.framework.model.GridViewMode
import com.cytefen.android.activity.workapp.WorkAppActivity
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.ApptentiveEngagement
import com.cytefen.android.metrics.Label
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.metrics.MetricsReporter
import com.cytefen.android.metrics.MetricsScreen
import com.cytefen.android.metrics.TimingName
import com.cytefen.android.metrics.firebase.FirebaseReporter
import com.cytefen.android.metrics.firebase.LoadResult
import com.cytefen.android.metrics.firebase.UILabel
import com.cytefen.android.framework.model.AttachmentInfo
import com.cytefen.android.model.AttachmentItem
import com.cytefen.android.model.DashboardItem
import com.cytefen.android.model.Folder
import com.cytefen.android.model.Form
import com.cytefen.android.model.Home
import com.cytefen.android.model.HomeContainer
import com.cytefen.android.model.HomeDisplayItem
import com.cytefen.android.model.HomeItem
import com.cytefen.android.model.LocalAccountSettings
import com.cytefen.android.model.Locator
import com.cytefen.android.model.ProofInfo
import com.cytefen.android.model.ProofItem
import com.cytefen.android.model.Report
import com.cytefen.android.model.Sendable
import com.cytefen.android.model.Session
import com.cytefen.android.model.Shareable
import com.cytefen.android.model.Sheet
import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.model.UserTemplate
import com.cytefen.android.model.WorkAppHomeItem
import com.cytefen.android.model.Workspace
import com.cytefen.android.framework.legacymvc.PersistentViewController
import com.cytefen.android.framework.legacymvc.ViewControllerHost
import com.cytefen.android.framework.legacymvc.ViewControllerWithMenu
import com.cytefen.android.util.await
import com.cytefen.android.util.MetricsUtil
import com.cytefen.android.util.getPreferredTemplateView
import com.cytefen.android.widgets.MultiLineActionBarTitle
import com.cytefen.android.widgets.RenameDialog
import com.cytefen.smsheet.IndexedCollator
import java.util.ArrayDeque
import java.util.ArrayList
import java.util.Locale
import java.util.concurrent.locks.Lock
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.cytefen.android.framework.util.DialogTracker
import com.cytefen.android.activity.form.FormActivity
import com.cytefen.android.activity.homenew.home.viewmodel.INewHomeItem
import com.cytefen.android.activity.homenew.home.viewmodel.NewHomeBetaReportFormItem
import com.cytefen.android.activity.homenew.home.viewmodel.NewHomeWorkAppsItem
import com.cytefen.android.activity.homenew.home.viewmodel.NewHomeWorkspacesItem
import com.cytefen.android.activity.webdoc.WebFormActivity

/**
 * Delegating CoroutineScope to MainScope makes every launch here start on the main dispatcher, and
 * a single cancel() in onDestroy stops all of them. _pendingLocator starts as the item to reveal
 * once the first view model exists. _tabChangeLocator is used to hand a locate request to another
 * tab and to answer license requests during sheet creation.
 */
abstract class NewHomeBaseController(
    internal val session: Session,
    private val _persistentId: String,
    private val _homeRefresher: HomeRefresher,
    private var _pendingLocator: Locator<out HomeDisplayItem>?,
    private val _tabChangeLocator: NewHomeTabController.TabChangeLocator
) : HomeTabViewController<Locator<out HomeDisplayItem>>,
    PersistentViewController,
    ViewControllerWithMenu,
    CoroutineScope by MainScope() {

    /**
     * When a subclass supplies a label, its load trace is stopped with SUCCEEDED after a view
     * model is applied and with FAILED after a failed refresh; the base value of null turns trace
     * reporting off.
     */
    protected open val loadUiTraceLabel: UILabel? = null

    /**
     * _activity and _host are set in onCreate and cleared in onDestroy, and most actions return
     * early while either is null.
     */
    internal var _activity: CytefenActivity? = null
    internal var _host: ViewControllerHost? = null
    private var _actionMode: ActionMode? = null
    /**
     * Set to true just before another screen is launched (template picker, onboarding, grid) and
     * reset to false on every activity resume; the code shown here only ever writes it.
     */
    protected var _ignoreViewModelCallbackAction = false
    /**
     * Companion of _pendingLocator: when both are set and the located item turns out to be a
     * sheet, setNewViewModel opens that sheet's grid in this mode.
     */
    private var _pendingLocatorOpenInViewMode: GridViewMode? = null

    /**
     * Held from onRestoreInstanceState until the next open(), which consumes it and then clears
     * it.
     */
    private var _savedState: Bundle? = null
    /**
     * Kept from onCreate so that share and send can start activities for a result.
     */
    private var _cytefenActivityBase: CytefenActivityBase? = null

    internal var view: NewHomeNavigationView? = null
        private set

    /**
     * Only the latest rebuild may apply its result; updateViewModel cancels this job before it
     * starts a new one.
     */
    private var _viewModelUpdateJob: Job? = null
    internal var viewModel: INewHomeNavigationViewModel? = null
        private set

    /**
     * The top of this stack is the current container; the init block seeds it with a Home record
     * so the !! reads below hold from construction onward.
     */
    private val _containerNavigationStack = ContainerNavigationStack()
    internal val home: Home
        get() = session.getHome()
    internal val context: Context?
        get() = _activity?.activity

    /**
     * Resolves the top record's locator against the session on every read, so it returns null once
     * that container no longer exists; it throws if the stack is empty.
     */
    private val currentContainerInternal: HomeContainer?
        get() {
            val navigationItem = _containerNavigationStack.currentContainer!!
            return navigationItem.getContainer(session)
        }

    // The current container might have become stale; when that happens, update it.
    // Defaults to the root workspace element if the inner container is not found
    internal val currentContainer: HomeContainer
        get() {
            // Falls back by rebuilding the stack from Home through setCurrentAndUpdateHierarchy,
            // so that the next read resolves again.
            if (currentContainerInternal == null) {
                val rootWorkspace = NavigationHistoryRecord.ContainerType.WORKSPACES
                _containerNavigationStack.setCurrentAndUpdateHierarchy(
                    DataNavigationHistoryRecord(home, rootWorkspace)
                )
            }
            // Throws IllegalStateException if the container still cannot be resolved after the
            // fallback.
            return checkNotNull(currentContainerInternal)
        }

    /**
     * Returns the raw record rather than the resolved container, so callers can read its
     * containerType; it throws on an empty stack.
     */
    internal val currentNavigationItem: NavigationHistoryRecord
        get() = _containerNavigationStack.currentContainer!!

    internal val isHomeLoaded: Boolean
        get() {
            val homeTry = home
            return homeTry.isLoaded
        }

    /**
     * Used as the metrics label when a sheet, report, sight or template is opened, and separates
     * the root container from nested ones.
     */
    private val containerLabel: Label
        get() = if (isRoot(currentContainer)) Label.ROOT else Label.CONTAINER

    /**
     * Starts as a placeholder in init, gets the saved filter settings in onCreate, and afterwards
     * changes only through updateFilter, which also persists the new value.
     */
    internal var viewModelFilter: ViewModelFilter
        private set

    /**
     * Registered in onCreate and removed in onDestroy; the completion and item-update callbacks do
     * nothing while no view exists.
     */
    private val _refreshListener = object : Home.RefreshListener {
        override fun onHomeRefreshInProgress() {
            showLoadingIndicator()
        }

        // Loading progress is cleared whatever the outcome; only a successful refresh rebuilds the
        // view model, while a failure just closes the load trace as FAILED.
        override fun onHomeRefreshComplete(success: Boolean) {
            val localView = view ?: return
            localView.clearLoadingProgress()
            if (success) {
                updateViewModel()
            } else {
                loadUiTraceLabel?.run {
                    FirebaseReporter.addAttribute(this, LoadResult.FAILED)
                    FirebaseReporter.stopTrace(this)
                }
            }
        }

        override fun onHomeItemUpdated() {
            if (view == null) {
                return
            }
            updateViewModel()
        }
    }

    /**
     * A fetch happens only on a resume that follows a pause, so the first resume after attach
     * causes no extra fetch beyond the cached refresh that onStart requests.
     */
    private val _activityLifecycleObserver: LifecycleObserver = object : DefaultLifecycleObserver {
        private var paused = false
        override fun onPause(owner: LifecycleOwner) {
            paused = true
        }

        override fun onResume(owner: LifecycleOwner) {
            // Refresh home again if we're coming back from a pause
            _ignoreViewModelCallbackAction = false
            if (paused) {
                // FetchIfNeeded lets the refresher skip the network when its data is still
                // current, unlike the ForceFetch used after errors and explicit pulls.
                _homeRefresher.refreshHome(Home.Freshness.FetchIfNeeded)
                paused = false
            }
        }
    }

    /**
     * The filter built here is only a placeholder until onCreate loads the saved one; the same
     * constructor call is used elsewhere to clear every filter.
     */
    init {
        val homeTry: Home = session.getHome()
        _containerNavigationStack.push(DataNavigationHistoryRecord(homeTry, NavigationHistoryRecord.ContainerType.NONE))
        viewModelFilter = ViewModelFilter(0)
    }

    /**
     * Requires onCreate to have run first and throws otherwise; the new view gets a
     * ViewEventsHandler and is kept so that rebuilds can push view models into it.
     */
    override fun createView(parent: ViewGroup): View {
        if (_activity == null) {
            throw IllegalStateException("not attached")
        }
        val newView = createViewForController(parent.context)
        newView.setListener(ViewEventsHandler())
        view = newView
        return newView
    }

    /**
     * Copies the persisted filter flags into the controller's filter before any view model is
     * built, so the first build already uses them.
     */
    override fun onCreate(owner: CytefenActivity, actionsController: ViewControllerHost) {
        _activity = owner
        _host = actionsController
        val settings = session.getLocalAccountSettings()
        val filterSettings = settings.filterSettings
        viewModelFilter = ViewModelFilter(
            filterSettings.isSheetVisible,
            filterSettings.isReportsVisible,
            filterSettings.isFormsVisible,
            filterSettings.isSightsVisible,
            filterSettings.isTemplatesVisible,
            filterSettings.isAttachmentsVisible,
            filterSettings.isProofsVisible
        )

        // Throws ClassCastException when the owner's activity is not a CytefenActivityBase.
        _cytefenActivityBase = owner.activity as CytefenActivityBase

        session.getHome().addRefreshListener(_refreshListener)
        owner.activity.lifecycle.addObserver(_activityLifecycleObserver)
    }

    /**
     * The steps run in order: cancelling the scope first stops pending rebuilds and actions from
     * touching the view, and cancelActionMode must run while _host is still set, because it does
     * nothing once _host is null.
     */
    override fun onDestroy(isResumable: Boolean) {
        cancel()
        cancelActionMode()

        _activity?.let {
            (it.activity as LifecycleOwner).lifecycle.removeObserver(_activityLifecycleObserver)
        }

        session.getHome().removeRefreshListener(_refreshListener)

        view?.setListener(null)
        view = null

        _activity = null
        _host = null
    }

    override fun onStart() {
        _homeRefresher.refreshHome(Home.Freshness.CachedIfAvailable)
    }

    /**
     * With no locator it restores the saved stack if onRestoreInstanceState supplied one, and
     * otherwise goes to the root; with a locator it navigates to and highlights that item. The
     * saved state is cleared either way, so a later open does not restore it a second time.
     */
    override fun open(locator: Locator<out HomeDisplayItem>?, extras: Bundle?) {
        if (locator == null) {
            _savedState.run {
                if (this != null) {
                    _containerNavigationStack.restore(this)
                    updateViewModel()
                } else {
                    goToRoot()
                }
            }
        } else {
            updateAndLocateTo(locator, extras)
        }

        _savedState = null
    }

    override fun getPersistenceId(): String {
        return _persistentId
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        _savedState = savedInstanceState
    }

    /**
     * Saves the whole navigation stack, head first, so restore can rebuild it in the same order.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        _containerNavigationStack.save(outState)
    }

    /**
     * Returns true even while detached, in which case the menu stays empty.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val activity = _activity ?: return true
        activity.activity.menuInflater.inflate(R.menu.controller_home_list, menu)
        return true
    }

    /**
     * The anonymous listener remembers the option count from onFilterCreated, so that onDismiss
     * reports HOME_FILTER_APPLIED only when at least one option was selected; for example, a count
     * of 2 is reported as the label "2".
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_toggle_filter && _host != null) {
            FilterDialog(
                context!!,
                viewModelFilter,
                object : FilterDialog.Listener {
                    private var selectedOptionCount = 0

                    override fun onFilterCreated(
                        selectedOptionCount: Int,
                        sheetVisible: Boolean,
                        reportsVisible: Boolean,
                        sightsVisible: Boolean,
                        formsVisible: Boolean,
                        templatesVisible: Boolean,
                        attachmentsVisible: Boolean,
                        proofsVisible: Boolean
                    ) {
                        // The flags are passed by position in ViewModelFilter's own order, which
                        // differs from the callback's parameter order for forms and sights.
                        updateFilter(
                            ViewModelFilter(
                                sheetVisible,
                                reportsVisible,
                                formsVisible,
                                sightsVisible,
                                templatesVisible,
                                attachmentsVisible,
                                proofsVisible
                            )
                        )
                        this.selectedOptionCount = selectedOptionCount
                    }

                    override fun onShow() {
                        MetricsScreen.FILTER_HOME.report()
                    }

                    override fun onDismiss() {
                        reportMetricsScreen()

                        if (selectedOptionCount > 0) {
                            MetricsEvents.makeUIAction(
                                Action.HOME_FILTER_APPLIED,
                                selectedOptionCount.toString()
                            ).report()
                        }
                    }
                }
            ).show(_host!!)
            return true
        }
        return false
    }

    /**
     * Hides the filter item until a view model exists, and swaps its icon according to whether the
     * filter is active.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val toggleFilterItem = menu.findItem(R.id.action_toggle_filter)
        if (viewModelFilter.isActive) {
            toggleFilterItem.setIcon(R.drawable.ic_action_bar_filter_active)
        } else {
            toggleFilterItem.setIcon(R.drawable.ic_action_bar_barcode)
        }

        toggleFilterItem.setVisible(viewModel != null)

        return true
    }

    /**
     * Request code 3 comes from createSheet's template picker and 5 from showOnBoardingScreen, and
     * both share one handler; code 4 comes from the attachment viewer opened in HomeItemVisitor.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {

            3, 5 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // An onboarding result can ask for the template picker instead, in which case
                    // nothing is located here and createSheet starts a new picker round.
                    if (requestCode == 5 && data.getBooleanExtra(
                            "SHEET_TEMPLATE_PICKER_REQUESTED",
                            false
                        )
                    ) {
                        createSheet()
                        return
                    }

                    // Report metrics for creating a sheet from a template
                    data.getStringExtra("template_name")?.let { templateName ->
                        MetricsEvents.makeUIAction(Action.CREATE_SHEET, templateName).report()
                    }

                    val locator: Locator<out HomeDisplayItem> =
                        data.getParcelableExtra("locator")!!
                    // A template_id of -1 means none was sent, so the extras stay null and the new
                    // item is only highlighted; for example, template_id 42 puts
                    // getPreferredTemplateView(42) under open_in_view_mode, which
                    // updateAndLocateTo reads to open the grid.
                    val templateId =
                        data.getLongExtra("template_id", -1)
                    val bundle: Bundle? = if (templateId != -1L) {
                        Bundle().apply {
                            putSerializable(
                                "open_in_view_mode",
                                getPreferredTemplateView(templateId)
                            )
                        }
                    } else {
                        null
                    }
                    val force = data.getBooleanExtra(
                        "home_force_refresh",
                        false
                    )

                    // The locate runs before any forced refresh, so the pending locator is already
                    // set when the refreshed Home triggers the next rebuild.
                    updateAndLocateTo(locator, bundle)

                    // Refresh home if the result asks for it.
                    if (force) {
                        _homeRefresher.refreshHome(Home.Freshness.ForceFetch)
                    }
                } else {
                    // A cancelled or empty result turns account discovery back on, since
                    // createSheet turned it off before launching the picker.
                    canShowAccountDiscoveryScreen = true
                }
            }

            4 -> {
                if (resultCode != Activity.RESULT_OK && data != null) {
                    val info: AttachmentInfo =
                        data.getParcelableExtra("attachmentInfo")!!
                    // The attachment is looked up again by id under the "attachment" type, and it
                    // is deleted only if the lookup still yields an AttachmentItem, so one that
                    // has already gone is ignored.
                    val attachmentFound = home.findItem(
                        CytefenItemId(info.id, "attachment")
                    )
                    if (attachmentFound is AttachmentItem) {
                        doDeleteItemWithProgress(attachmentFound, 2131821339)
                    }
                }
            }
        }
    }

    /**
     * Returns silently when the item is not in the current view model. The callbacks inflate the
     * context menu, let setupItemMenu adjust it, and mark the item as selected, and
     * onDestroyActionMode clears that selection. The returned mode is kept in _actionMode so that
     * cancelActionMode and setNewViewModel can finish it.
     */
    internal fun onEnterActionMode(homeItemWrapper: NewHomeDataItem) {
        val homeDisplayItem = homeItemWrapper.getHomeDisplayItem()
        val selectedHomeItem = findInViewModel(viewModel!!, homeDisplayItem) ?: return
        val contextMenuCallbacks = object : ActionMode.Callback {
            override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
                // Create a titled view for the action mode, with optional subtitle
                val view: MultiLineActionBarTitle = MultiLineActionBarTitle.createActionBarTitleView(
                    context,
                    mode,
                    null
                )
                view.setTitle(homeDisplayItem.getName())
                mode.setTitleOptionalHint(true)
                mode.menuInflater.inflate(R.menu.activity_home_context, menu)

                setupItemMenu(homeDisplayItem, menu)

                viewModel!!.setSelectedItem(selectedHomeItem)
                return true
            }

            override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
                // Returning false tells the framework the menu was left unchanged, so its contents
                // are fixed when the mode is created.
                return false
            }

            override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
                return onContextItemSelected(homeDisplayItem, item)
            }

            override fun onDestroyActionMode(mode: ActionMode) {
                if (viewModel!!.getSelectedItem() != null) {
                    viewModel!!.setSelectedItem(null)
                }
            }
        }

        _actionMode = _host!!.startActionMode(contextMenuCallbacks)
    }

    /**
     * The visitor reads the item's state to decide which actions to show, so it runs under the
     * Home read lock, and the lock is released even if the visitor throws.
     */
    private fun setupItemMenu(item: HomeDisplayItem, menu: Menu) {
        val readLock: Lock = home.readLock
        readLock.lock()
        try {
            item.accept(SetupItemMenuVisitor(item, menu))
        } finally {
            readLock.unlock()
        }
    }

    /**
     * Acts only while an action mode is active and always returns true, which consumes the click.
     * The share, send and duplicate branches cast the item and throw ClassCastException if it is
     * not of that type.
     */
    private fun onContextItemSelected(homeDisplayItem: HomeDisplayItem, item: MenuItem): Boolean {
        if (_actionMode != null) {
            cancelActionMode()

            // cancel action mode before start delayed progress
            val menuItemId = item.itemId

            // send a metrics event that matches the action mapped from the menu id
            MetricsEvents.makeContextMenuClick(MetricsUtil.actionFromMenuId(menuItemId)).report()

            when (menuItemId) {
                R.id.action_make_favorite_active ->
                    doMakeFavorite(homeDisplayItem, true)
                R.id.action_make_favorite_inactive ->
                    doMakeFavorite(homeDisplayItem, false)
                R.id.action_rename ->
                    renameItem(homeDisplayItem)
                R.id.action_standalone_share ->
                    shareItem((homeDisplayItem as com.cytefen.android.model.Shareable))
                R.id.action_standalone_send ->
                    sendItem((homeDisplayItem as com.cytefen.android.model.Sendable))
                // Containers open the template picker for themselves and a template starts the
                // create-from-template flow; every other item type throws.
                R.id.action_create_item ->
                    homeDisplayItem.accept(object : HomeDisplayItem.Visitor {
                        override fun visit(home: Home) = createSheet(home)
                        override fun visit(folder: Folder) = createSheet(folder)
                        override fun visit(workspace: Workspace) = createSheet(workspace)
                        override fun visit(template: UserTemplate) =
                            startCreateSheetFromTemplateFlow(template)
                        override fun visit(sheet: Sheet) = throw IllegalStateException()
                        override fun visit(report: Report) = throw IllegalStateException()
                        override fun visit(dashboard: DashboardItem) = throw IllegalStateException()
                        override fun visit(form: Form) = throw IllegalStateException()
                        override fun visit(attachment: AttachmentItem) = throw IllegalStateException()
                        override fun visit(proof: ProofItem) = throw IllegalStateException()
                        override fun visit(workAppHomeItem: WorkAppHomeItem) =
                            throw IllegalStateException()
                    })
                R.id.action_duplicate_sheet ->
                    startDuplicateSheetFlow(homeDisplayItem as Sheet)
                // Overload resolution picks the dedicated deleteItem for Form, AttachmentItem and
                // ProofItem; every other visited type goes to the HomeItem overload.
                R.id.action_delete ->
                    homeDisplayItem.accept(object : HomeDisplayItem.Visitor {
                        override fun visit(home: Home) = deleteItem(home)
                        override fun visit(folder: Folder) = deleteItem(folder)
                        override fun visit(workspace: Workspace) = deleteItem(workspace)
                        override fun visit(template: UserTemplate) = deleteItem(template)
                        override fun visit(sheet: Sheet) = deleteItem(sheet)
                        override fun visit(report: Report) = deleteItem(report)
                        override fun visit(dashboard: DashboardItem) = deleteItem(dashboard)
                        override fun visit(form: Form) = deleteItem(form)
                        override fun visit(attachment: AttachmentItem) = deleteItem(attachment)
                        override fun visit(proof: ProofItem) = deleteItem(proof)
                        override fun visit(workAppHomeItem: WorkAppHomeItem) =
                            throw IllegalStateException("Cannot delete WorkAppItems")
                    })
            } // end switch
        } // end if action mode
        return true
    }

    /**
     * Starts the share screen with request code 2.
     */
    private fun shareItem(shareable: com.cytefen.android.model.Shareable) {
        _cytefenActivityBase!!.startActivityForResult(
            DisplaySharesActivity.getStartIntent(_cytefenActivityBase!!, shareable, null, null),
            2
        )
    }

    private fun sendItem(sendable: com.cytefen.android.model.Sendable) {
        // The item's locator is typed for HomeDisplayItem, so it is cast to a Sendable locator
        // before being passed to SendActivity, which is started with request code 1.
        @Suppress("UNCHECKED_CAST")
        val locator = (sendable as HomeDisplayItem).locator as Locator<out com.cytefen.android.model.Sendable>
        _cytefenActivityBase!!.startActivityForResult(SendActivity.getStartIntent(_cytefenActivityBase, locator), 1)
    }

    /**
     * Does nothing while detached; confirming the dialog hands the new name to doRenameItem.
     */
    private fun renameItem(item: HomeDisplayItem) {
        if (_host == null) {
            return
        }
        val dialog = RenameDialog(
            context!!, item.getName(), false,
            object : RenameDialog.Listener {
                override fun onInputConfirmed(name: String) {
                    doRenameItem(item, name)
                }
            }
        )
        dialog.show(_host!!)
    }

    /**
     * Any exception from the rename future goes to RenameItemExceptionHandler, which uses
     * BlockingCallErrorHandler to dismiss the progress and show a not-found alert. The item name
     * is read before the rename, so the progress message shows the old name.
     */
    private fun doRenameItem(item: HomeDisplayItem, name: String) {
        val exceptionHandler = RenameItemExceptionHandler(CoroutineExceptionHandler, item)
        launch(exceptionHandler) {
            val hostFinal = _host
            val activityFinal = _activity
            if (hostFinal == null || activityFinal == null) {
                return@launch
            }

            val itemName = item.getName()
            val template = activityFinal.activity.getString(R.string.renaming_home_object)
            val progressMsg = template.format(itemName)
            hostFinal.showDelayedProgress(progressMsg, null)

            // Rename the item
            (item.rename(name) as CallbackFuture<Any?>).await()

            // Dismiss the progress indicator
            hostFinal.dismissActiveDialog()

            // Locate the renamed item again so that it gets highlighted.
            updateAndLocateTo(item.locator, null)
        }
    }

    /**
     * Uses request code 5, whose result onActivityResult handles together with the template
     * picker's.
     */
    protected fun showOnBoardingScreen() {
        _ignoreViewModelCallbackAction = true
        OnBoardingActivity.startActivity(
            _activity!!.activity,
            currentContainer,
            5
        )
    }

    fun createSheet() {
        createSheet(currentContainer)
    }

    /**
     * Turns off account discovery before launching the picker; it comes back on when the picker is
     * cancelled or when a located sheet is later opened in its grid.
     */
    private fun createSheet(container: HomeContainer) {
        cancelActionMode()
        if (_activity != null) {
            canShowAccountDiscoveryScreen = false
            _ignoreViewModelCallbackAction = true
            SheetTemplatePickerActivity.startForRequest(
                _activity!!.activity,
                container,
                3
            )
        }
    }

    /**
     * The generic overload, used for Home, folders, workspaces, templates, sheets, reports and
     * dashboards, has its own message and button resources; the form, attachment and proof
     * overloads below share a second set.
     */
    private fun deleteItem(item: HomeItem) {
        val activity = _activity?.activity ?: return
        val message = activity.getString(2131820955, item.getName())
        showDeleteItemDialog(
            2131820947,
            message,
            { _, _ -> doDeleteItem(item) }
        )
    }

    private fun deleteItem(form: Form) {
        val activity = _activity?.activity ?: return
        val message = activity.getString(2131821338, form.getName())

        showDeleteItemDialog(
            2131821335,
            message,
            { _, _ -> doDeleteItem(form) }
        )
    }

    /**
     * Unlike forms, attachments and proofs skip doDeleteItem and pass their progress resource
     * straight to doDeleteItemWithProgress.
     */
    private fun deleteItem(attachmentItem: AttachmentItem) {
        val activity = _activity?.activity ?: return
        val message = activity.getString(2131821338, attachmentItem.getName())

        showDeleteItemDialog(
            2131821335,
            message,
            { _, _ -> doDeleteItemWithProgress(attachmentItem, 2131821339) }
        )
    }

    private fun deleteItem(proofItem: ProofItem) {
        val activity = _activity?.activity ?: return
        val message = activity.getString(2131821338, proofItem.getName())

        showDeleteItemDialog(
            2131821335,
            message,
            { _, _ -> doDeleteItemWithProgress(proofItem, 2131821339) }
        )
    }

    private fun doDeleteItem(item: Form) {
        doDeleteItemWithProgress(item, 2131821339)
    }

    private fun doDeleteItem(item: HomeItem) {
        doDeleteItemWithProgress(item, 2131820969)
    }

    /**
     * deletingProgress is a string resource that is formatted with the item's name. Failures go to
     * DeleteItemExceptionHandler, and on success the view model is rebuilt so the deleted item
     * disappears.
     */
    private fun doDeleteItemWithProgress(item: HomeDisplayItem, deletingProgress: Int) {
        val exceptionHandler = DeleteItemExceptionHandler(CoroutineExceptionHandler, item)

        launch(exceptionHandler) {
            val hostFinal = _host
            val activityFinal = _activity
            if (hostFinal == null || activityFinal == null) {
                return@launch
            }

            var progressMsg = activityFinal.activity.getString(deletingProgress)
            progressMsg = progressMsg.format(item.getName())
            hostFinal.showDelayedProgress(progressMsg, null)

            (item.delete() as CallbackFuture<Any?>).await()

            // Dismiss the progress indicator
            hostFinal.dismissActiveDialog()

            updateViewModel()
        }
    }

    /**
     * Adding and removing a favorite show different progress resources. On success the view model
     * is rebuilt and the favorite engagement is reported; failures dismiss the progress and force
     * a Home refresh through MakeFavoriteExceptionHandler.
     */
    private fun doMakeFavorite(item: HomeDisplayItem, isFavorite: Boolean) {
        val exceptionHandler = MakeFavoriteExceptionHandler(CoroutineExceptionHandler)

        launch(exceptionHandler) {
            val hostFinal = _host
            val activityFinal = _activity
            if (hostFinal == null || activityFinal == null) {
                return@launch
            }

            val id = if (isFavorite) {
                2131820601
            } else {
                R.string.removing_favorite
            }

            val template = activityFinal.activity.getString(id)
            val progressMsg = template.format(item.getName())
            hostFinal.showDelayedProgress(progressMsg, null)

            // Make the item a favorite
            (item.makeFavorite(isFavorite) as CallbackFuture<Any?>).await()

            // Dismiss the progress indicator
            hostFinal.dismissActiveDialog()

            updateViewModel()

            ApptentiveEngagement.ITEM_FAVORITED.report()

            val metricsReporter: MetricsReporter = MetricsReporter.getInstance()
            metricsReporter.reportEngagements()
        }
    }

    /**
     * Does nothing while detached. The negative button has no listener, so it only dismisses; the
     * positive handler is wrapped in DialogClickListener.
     */
    private fun showDeleteItemDialog(
        positiveButtonText: Int,
        message: CharSequence,
        dialogOnPositiveClickHandler: (dialog: DialogInterface?, which: Int) -> Unit
    ) {
        if (_host == null) {
            return
        }

        val builder: AlertDialog.Builder = AlertDialog.Builder(context)

        builder.setNegativeButton(2131820974, null)
        builder.setPositiveButton(
            positiveButtonText,
            DialogClickListener(dialogOnPositiveClickHandler)
        )
        builder.setMessage(message)

        _host?.showDialog(builder.create())
    }

    /**
     * A no-op while no view exists. Every call supersedes the previous job, so only the newest
     * build is applied even after a burst of refreshes or navigation steps.
     */
    private fun updateViewModel() {
        if (view == null) {
            return
        }

        // Cancel any pending view model update; this one supersedes it.
        _viewModelUpdateJob?.cancel()

        _viewModelUpdateJob = launch {
            // Capture the current container before suspending.
            val newCurrentContainer = this@NewHomeBaseController.currentContainer

            if (context == null) {
                return@launch
            }

            // When the pending locator resolves to a container other than the captured one, the
            // stack is rebuilt with that container on top.
            if (_pendingLocator != null) {
                val locateThis = session.locate(_pendingLocator!!)
                if (locateThis != null && locateThis != newCurrentContainer &&
                    locateThis is HomeContainer
                ) {
                    // We need to put this item on the navigation stack.
                    _containerNavigationStack.setCurrentAndUpdateHierarchy(
                        DataNavigationHistoryRecord(
                            locateThis,
                            NavigationHistoryRecord.ContainerType.NONE
                        )
                    )
                }
            }

            val newViewModel = createViewModel(newCurrentContainer)

            // After the build has suspended, isActive stops a superseded job from overwriting a
            // newer view model; a null result (Home not loaded or view detached) leaves the
            // current view model in place.
            if (isActive) {
                newViewModel?.let {
                    setNewViewModel(newViewModel)
                }
            }
        }
    }

    /**
     * Creates new ViewModel given the [parent] container, off the main thread.
     */
    internal suspend fun createViewModel(parent: HomeContainer): INewHomeNavigationViewModel? =
        withContext(Dispatchers.Default) {
            if (!isHomeLoaded) {
                return@withContext null
            }

            // if view isn't created, return null
            val context = context ?: return@withContext null

            val readLock: Lock = home.readLock
            readLock.lock()
            try {
                IndexedCollator.createInstance(Locale.getDefault()).use { collator ->
                    return@withContext createNavigationViewModel(parent, collator, context)
                }
            } finally {
                readLock.unlock()
            }
        }

    /**
     * Sets the new [INewHomeNavigationViewModel], ensuring the previously selected item remains
     * selected, if it exists in this VM. Scrolls to newly created/modified item if it exists
     * and updates the UI.
     */
    private fun setNewViewModel(newViewModel: INewHomeNavigationViewModel) {
        // Try to maintain selection if possible
        val oldViewModel = viewModel
        // The old selection is carried over by identity through findInViewModel; if the item is no
        // longer present the new selection is null, and the action mode is ended below.
        val selectedItem = oldViewModel?.getSelectedItem()
        if (selectedItem != null) {
            val homeDisplayItem = selectedItem.getHomeDisplayItem()
            val newSelectedItem = findInViewModel(newViewModel, homeDisplayItem)
            newViewModel.setSelectedItem(newSelectedItem)
        }

        viewModel = newViewModel

        // If the VM no longer has a selected item and we have an active action mode, end it.
        if (newViewModel.getSelectedItem() == null && _actionMode != null) {
            _actionMode?.finish()
        }

        _host?.run {
            // These calls will cause the system to call back into onPrepareActionMode
            invalidateActionBar()
            // These calls will cause the system to call back into onPrepareOptionsMenu
            invalidateOptionsMenu()
        }

        // UI work
        view?.onViewModelUpdated(newViewModel)

        // Scroll to pending locator if we have one.
        if (_pendingLocator != null) {
            // The pending locator and view mode are cleared before the visit, so each locate
            // highlights or opens its item only once, even if further rebuilds follow.
            val locateThis = session.locate(_pendingLocator!!)
            val openInViewMode = _pendingLocatorOpenInViewMode
            _pendingLocator = null
            _pendingLocatorOpenInViewMode = null

            if (locateThis != null) {
                locateThis.accept(object : HomeDisplayItem.Visitor {
                    // Home is never the target of a locate here, so it throws; folders and
                    // workspaces need no highlight because the stack already moved to them.
                    override fun visit(home: Home) = throw IllegalStateException()
                    override fun visit(folder: Folder) {
                    }

                    override fun visit(workspace: Workspace) {

                    }

                    override fun visit(sheet: Sheet) {
                        highlight(sheet)

                        // The grid is opened only when a view mode came with the locate, for
                        // example GridViewMode.Grid after a sheet is created from a template, and
                        // opening it turns account discovery back on.
                        if (_activity != null && openInViewMode != null) {
                            val intent = Bundle().apply {
                                putSerializable(
                                    "view_mode",
                                    openInViewMode
                                )
                            }

                            GridActivity.startActivity(
                                _activity!!.activity,
                                sheet.gridLocator,
                                intent
                            )
                            canShowAccountDiscoveryScreen = true
                            _ignoreViewModelCallbackAction = true
                        }
                    }

                    override fun visit(report: Report) {
                        highlight(report)
                    }

                    // Locating a template highlights it and also starts the create-from-template
                    // flow.
                    override fun visit(template: UserTemplate) {
                        highlight(template)
                        startCreateSheetFromTemplateFlow(template)
                    }

                    override fun visit(dashboard: DashboardItem) {
                        highlight(dashboard)
                    }

                    override fun visit(form: Form) {
                        highlight(form)
                    }

                    override fun visit(attachmentItem: AttachmentItem) {
                        highlight(attachmentItem)
                    }

                    override fun visit(proofItem: ProofItem) {
                        highlight(proofItem)
                    }

                    override fun visit(workAppHomeItem: WorkAppHomeItem) {
                        highlight(workAppHomeItem)
                    }

                    // The position passed to the view is the item's index in the new view model's
                    // list; items not present in it are skipped.
                    fun highlight(item: HomeDisplayItem) {
                        val itemToBeSelected = findInViewModel(newViewModel, item)

                        if (itemToBeSelected != null) {
                            val position = newViewModel.items.indexOf(itemToBeSelected)
                            if (view != null) view!!.highlightItem(itemToBeSelected, position)
                        }
                    }
                })
            }
        }

        // Derived class custom VM handling
        onViewModelUpdated(newViewModel)

        // Applying a view model ends the load trace as SUCCEEDED, the counterpart of the FAILED
        // path in the refresh listener.
        loadUiTraceLabel?.run {
            FirebaseReporter.addAttribute(this, LoadResult.SUCCEEDED)
            FirebaseReporter.stopTrace(this)
        }
    }

    /**
     * Only HomeItem has a parent, so any other display item yields null; the parent is read under
     * the Home read lock.
     */
    internal fun getParent(homeContainer: HomeDisplayItem): HomeContainer? {
        if (homeContainer !is HomeItem) {
            return null
        }

        val readLock: Lock = home.readLock
        readLock.lock()
        try {
            return homeContainer.parent
        } finally {
            readLock.unlock()
        }
    }

    /**
     * A container whose parent is null counts as the root; the read is made under the Home read
     * lock.
     */
    internal fun isRoot(container: HomeContainer): Boolean {
        val readLock: Lock = home.readLock
        readLock.lock()
        try {
            return container.parent == null
        } finally {
            readLock.unlock()
        }
    }

    /**
     * Whether the container allows child edits, read under the Home read lock.
     */
    internal fun canAddSheet(container: HomeContainer): Boolean {
        val readLock: Lock = home.readLock
        readLock.lock()
        try {
            return container.canEditChildren()
        } finally {
            readLock.unlock()
        }
    }

    /**
     * Goes to the root of the home.
     */
    private fun goToRoot() {
        // When the stack already holds a single record, the list only scrolls to the top and no
        // rebuild happens; otherwise the backward transition plays and the stack is reset to the
        // Home record.
        if (view != null) {
            if (_containerNavigationStack.isOnRoot) {
                view!!.scrollToTopWithAnimation()
                return
            } else {
                // ChildFolder -> Folder
                view!!.makeTransition(
                    Transition(
                        NewHomeNavigationView.TransitionMode.ChildFolder,
                        NewHomeNavigationView.TransitionMode.Folder
                    )
                )
            }
        }

        _containerNavigationStack.setCurrentAndUpdateHierarchy(
            DataNavigationHistoryRecord(home, NavigationHistoryRecord.ContainerType.NONE)
        )
        updateViewModel()
    }

    /**
     * A locator that does not resolve is ignored, and a subclass may redirect the locate to
     * another tab through shouldNavigateHomeToLocate. When the item is already shown the stack is
     * left alone; otherwise it moves to the item's parent, and getParent's !! throws when the item
     * has no parent.
     */
    private fun updateAndLocateTo(locatorToScrollTo: Locator<out HomeDisplayItem>, extras: Bundle?) {
        val objectToMoveTo = session.locate(locatorToScrollTo)
        if (objectToMoveTo != null) {
            if (shouldNavigateHomeToLocate(objectToMoveTo)) {
                _tabChangeLocator.switchTabForLocator(locatorToScrollTo, extras)
                return
            }

            // Let's try to be smart and see if the item we want is currently visible.
            // If it is, then we can avoid having to change the model
            val shouldUpdateViewModel: Boolean = viewModel == null ||
                    findInViewModel(viewModel!!, objectToMoveTo) == null

            if (shouldUpdateViewModel) {
                // The item we want will not be present on screen.
                // We need to change our logical position to be the item's parent.
                val parent = getParent(objectToMoveTo)!!
                _containerNavigationStack.setCurrentAndUpdateHierarchy(
                    DataNavigationHistoryRecord(parent, NavigationHistoryRecord.ContainerType.NONE)
                )
            }

            // The filter is cleared without an immediate rebuild because updateViewModel runs
            // below anyway.
            if (viewModelFilter.isActive) {
                // We need to remove any filters before we updateViewModel() otherwise
                // we might locate but not actually see the highlghted item in the scrolled position.
                updateFilter(ViewModelFilter(0), false)
            }

            _pendingLocator = locatorToScrollTo
            // Non-null extras must contain open_in_view_mode; the cast to a non-null GridViewMode
            // throws otherwise.
            _pendingLocatorOpenInViewMode = if (extras != null) {
                extras.getSerializable("open_in_view_mode") as GridViewMode
            } else {
                null
            }
            updateViewModel()
        }
    }

    /**
     * The public entry point always rebuilds the view model after the filter changes.
     */
    fun updateFilter(viewModelFilter: ViewModelFilter) {
        updateFilter(viewModelFilter, true)
    }

    /**
     * Persists the filter by reading the account settings, replacing their filter part and writing
     * them back. It ends any action mode, because the rebuild can drop the selection, and
     * invalidates the menu so the filter icon updates; the rebuild is optional so that
     * updateAndLocateTo can do its own.
     */
    private fun updateFilter(
        viewModelFilter: ViewModelFilter,
        shouldUpdateViewModel: Boolean
    ) {
        this.viewModelFilter = viewModelFilter

        val filterSettings: LocalAccountSettings.FilterSettings =
            LocalAccountSettings.FilterSettings(
                viewModelFilter.isSheetVisible,
                viewModelFilter.isReportsVisible,
                viewModelFilter.isFormsVisible,
                viewModelFilter.isSightsVisible,
                viewModelFilter.isTemplatesVisible,
                viewModelFilter.isAttachmentsVisible,
                viewModelFilter.isProofsVisible
            )

        val localSettings: LocalAccountSettings = session.getLocalAccountSettings()
        localSettings.setFilterSettings(filterSettings)
        session.setLocalAccountSettings(localSettings)

        view?.updateFilterDismissAreaVisibility(viewModelFilter.isActive)
        if (_host != null) {
            _actionMode?.finish() // cancel action mode since potential selection will
            // get cleared
            _host!!.invalidateOptionsMenu() // change the icon
        }

        if (shouldUpdateViewModel) {
            updateViewModel()
        }
    }

    /**
     * Passing true to makeSheetCreationFlow makes the new sheet open in GridViewMode.Grid once it
     * is located.
     */
    private fun startCreateSheetFromTemplateFlow(template: UserTemplate) {
        makeSheetCreationFlow(true)?.startCreateSheetFromTemplateFlow(template)
    }

    /**
     * A duplicated sheet is only located and highlighted, not opened.
     */
    private fun startDuplicateSheetFlow(sheet: Sheet) {
        makeSheetCreationFlow(false)?.startDuplicateSheetFlow(sheet)
    }

    /**
     * Returns null while detached, so callers silently skip the flow. The listener locates the
     * created sheet, forces a Home refresh when the source object is gone, and hands license
     * checks to the tab controller.
     */
    private fun makeSheetCreationFlow(openAfterCreation: Boolean): SheetCreationFlow? {
        val activity = _activity ?: return null
        if (_host == null) {
            return null
        }

        return SheetCreationFlow(activity, _host!!, this, object : SheetCreationFlow.Listener {
            override fun onSheetCreated(locator: Locator<Sheet>) {
                updateAndLocateTo(
                    locator,
                    if (openAfterCreation) {
                        Bundle().apply {
                            putSerializable(
                                "open_in_view_mode",
                                GridViewMode.Grid
                            )
                        }
                    } else {
                        null
                    }
                )
            }

            override fun onObjectNotFound() {
                _homeRefresher.refreshHome(Home.Freshness.ForceFetch)
            }

            override fun onLicenseRequired(): Boolean {
                return _tabChangeLocator.onLicenseRequest()
            }
        })
    }

    /**
     * Pops one level. When only one record is left, popping empties the stack and the next
     * currentContainer read throws, so callers are expected to check isOnRoot first.
     */
    internal fun navigateBack() {
        _containerNavigationStack.pop()
        updateViewModel()
    }

    /**
     * A no-op when the current record is already the workspaces view, so repeated taps do not
     * stack duplicate records.
     */
    fun navigateToWorkspaces() {
        val currentRecord: NavigationHistoryRecord = _containerNavigationStack.currentContainer!!
        if (currentRecord.containerType == NavigationHistoryRecord.ContainerType.WORKSPACES) {
            return
        }

        val navigationHistoryRecord =
            DataNavigationHistoryRecord(home, NavigationHistoryRecord.ContainerType.WORKSPACES)
        navigateForward(navigationHistoryRecord)
    }

    /**
     * Requires a created view (the !! throws otherwise); the forward transition plays before the
     * push and the rebuild.
     */
    internal fun navigateForward(navigationHistoryRecord: NavigationHistoryRecord) {
        // Folder -> ChildFolder
        view!!.makeTransition(
            Transition(
                NewHomeNavigationView.TransitionMode.Folder,
                NewHomeNavigationView.TransitionMode.ChildFolder
            )
        )

        _containerNavigationStack.push(navigationHistoryRecord)
        updateViewModel()
    }

    /**
     * Passes true to the view while Home has not loaded yet, and false during a refresh of data
     * that is already present.
     */
    private fun showLoadingIndicator() {
        if (view == null) {
            return
        }

        val isHomeAvailable = home.isLoaded
        view!!.startLoading(!isHomeAvailable)
    }

    /**
     * Clears the mode only while a host exists; once detached, the reference is kept as it is.
     */
    private fun cancelActionMode() {
        if (_host != null) {
            _actionMode?.finish()
            _actionMode = null
        }
    }

    /**
     * Allow a derived class to create a NavigationViewModel.
     * This method can be called from a non UI thread.
     */
    internal abstract fun createNavigationViewModel(
        parent: HomeContainer,
        collator: IndexedCollator,
        context: Context
    ): INewHomeNavigationViewModel

    /**
     * Allow a derived class to create the view.
     */
    internal abstract fun createViewForController(context: Context): NewHomeNavigationView

    /**
     * Allows a derived class to handle view model updates.
     */
    internal abstract fun onViewModelUpdated(newViewModel: INewHomeNavigationViewModel)

    /**
     * Subclasses override this to send some locates to another tab instead of handling them here;
     * the base never does.
     */
    internal open fun shouldNavigateHomeToLocate(
        homeDisplayItem: HomeDisplayItem
    ): Boolean = false

    /**
     * Error handler that reports an item that could not be found.
     */
    private inner class BlockingCallErrorHandler(private val itemName: String): DefaultErrorHandler(_activity!!) {
        override fun onObjectNotFound(): Boolean {
            if (_host == null || _activity == null) {
                return false
            }

            _host!!.dismissActiveDialog()
            val errorMsg = _activity!!.activity
                .getString(2131821122)
            _host!!.errorAlert(
                errorMsg.format(itemName),
                RefreshOnDismiss()
            )
            return true
        }
    }

    /**
     * Adapts a Kotlin lambda to the DialogInterface click listener that AlertDialog.Builder
     * expects.
     */
    private class DialogClickListener(private val function: (
        dialog: DialogInterface?,
        which: Int
    ) -> Any?) : DialogInterface.OnClickListener {

        override fun onClick(dialog: DialogInterface?, which: Int) {
            function(dialog, which)
        }
    }

    /**
     * Forces a Home refresh once the error alert is dismissed, so a vanished item drops out of the
     * list.
     */
    private inner class RefreshOnDismiss : DialogTracker.OnErrorDismissListener {
        override fun onDismiss() {
            _homeRefresher.refreshHome(Home.Freshness.ForceFetch)
        }
    }

    /**
     * The key passed in is CoroutineExceptionHandler's companion key, which installs this element
     * as the launched coroutine's exception handler; failures go to BlockingCallErrorHandler with
     * the item's name.
     */
    private inner class DeleteItemExceptionHandler(
        key: CoroutineContext.Key<*>,
        private val item: HomeDisplayItem
    ) :
        AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, throwable: Throwable) {
            BlockingCallErrorHandler(item.name).onError(throwable, null)
        }
    }

    private inner class RenameItemExceptionHandler(
        key: CoroutineContext.Key<*>,
        private val item: HomeDisplayItem
    ) :
        AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, throwable: Throwable) {
            BlockingCallErrorHandler(item.name).onError(throwable, null)
        }
    }

    /**
     * Dismisses the progress, then treats a missing object as a reason to force a Home refresh;
     * any other error gets the same refresh through the callback passed to onError.
     */
    private inner class MakeFavoriteExceptionHandler(key: CoroutineContext.Key<*>) :
        AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, throwable: Throwable) {
            if (_host == null || _activity == null) {
                return
            }
            _host!!.dismissActiveDialog()

            object : DefaultErrorHandler(_activity!!) {
                override fun onObjectNotFound(): Boolean {
                    _homeRefresher.refreshHome(Home.Freshness.ForceFetch)
                    return true
                }
            }.onError(throwable) { _homeRefresher.refreshHome(Home.Freshness.ForceFetch) }
        }
    }

    /**
     * Matches by reference (===), not equals, so only the exact display object held by the view
     * model is found; group entries never match.
     */
    private class NewHomeDataItemFinder(homeDisplayItem: HomeDisplayItem) :
        INewHomeItem.ResultVisitor<NewHomeDataItem?>() {
        private val homeDisplayItem: HomeDisplayItem

        init {
            this.homeDisplayItem = homeDisplayItem
        }

        override fun visit(newHomeDataItem: NewHomeDataItem) {
            if (newHomeDataItem.homeDisplayItem === homeDisplayItem) {
                setResult(newHomeDataItem)
            }
        }

        override fun visit(newHomeGroupItem: NewHomeWorkspacesItem) {}
        override fun visit(newHomeGroupItem: NewHomeWorkAppsItem) {}
        override fun visit(newHomeGroupItem: NewHomeBetaReportFormItem) {}
    }

    /**
     * Records are Parcelable so that the stack survives onSaveInstanceState; getContainer resolves
     * the record against the live session and returns null once the container is gone.
     */
    interface NavigationHistoryRecord : Parcelable {

        enum class ContainerType {
            NONE, WORKSPACES, WORKAPPS
        }

        val containerType: ContainerType

        fun getContainer(session: Session): HomeContainer?
    }

    /**
     * Stores the container's locator rather than the container itself, so that after a refresh the
     * record resolves to the current object.
     */
    private class DataNavigationHistoryRecord : NavigationHistoryRecord {

        override var containerType = NavigationHistoryRecord.ContainerType.NONE
        private val _homeContainer: Locator<out HomeItem>

        constructor(homeContainer: HomeContainer, containerType: NavigationHistoryRecord.ContainerType) {
            // A container's locator is assumed to be a HomeItem locator; this unchecked cast is
            // what lets the record be written to a parcel.
            _homeContainer = homeContainer.locator as Locator<out HomeItem>
            this.containerType = containerType
        }

        constructor(`in`: Parcel) {
            _homeContainer = `in`.readParcelable<Locator<out HomeItem>>(
                DataNavigationHistoryRecord::class.java.classLoader
            )!!

            // The container type is written and read as its ordinal, so reordering ContainerType
            // changes how saved stacks restore; for example, WORKSPACES is currently stored as 1.
            val ordinal = `in`.readInt()
            containerType = NavigationHistoryRecord.ContainerType.entries.toTypedArray()[ordinal]
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Returns null when the locator no longer resolves or resolves to something that is not a
         * container.
         */
        override fun getContainer(session: Session): HomeContainer? {
            val locatedContainer = session.locate(_homeContainer)
            return locatedContainer as? HomeContainer
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(_homeContainer, flags)
            dest.writeInt(containerType.ordinal)
        }

        companion object CREATOR : Parcelable.Creator<DataNavigationHistoryRecord> {
            override fun createFromParcel(parcel: Parcel): DataNavigationHistoryRecord {
                return DataNavigationHistoryRecord(parcel)
            }

            override fun newArray(size: Int): Array<DataNavigationHistoryRecord?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * The ArrayDeque is used as a stack: push and peek work at the head, so the head is the
     * current container and the tail is the root. Only save and restore expose the full order.
     */
    private inner class ContainerNavigationStack {
        private val _navigationRecordsStack: ArrayDeque<NavigationHistoryRecord> = ArrayDeque()

        internal val currentContainer: NavigationHistoryRecord?
            get() = _navigationRecordsStack.peek()

        internal val isOnRoot: Boolean
            get() = (_navigationRecordsStack.size == 1)

        /**
         * The saved list is in head-first order, and addAll appends to the tail, so the restored
         * deque has the same order; a missing list leaves the stack unchanged.
         */
        internal fun restore(savedInstanceState: Bundle) {
            val list = savedInstanceState.getParcelableArrayList<NavigationHistoryRecord>(
                "extra_current_container"
            )
            if (list != null) {
                _navigationRecordsStack.clear()
                _navigationRecordsStack.addAll((list))
            }
        }

        internal fun save(outState: Bundle) {
            outState.putParcelableArrayList(
                "extra_current_container",
                ArrayList<NavigationHistoryRecord>(_navigationRecordsStack)
            )
        }

        internal fun push(navigationHistoryRecord: NavigationHistoryRecord) {
            _navigationRecordsStack.push(navigationHistoryRecord)
        }

        internal fun pop() {
            _navigationRecordsStack.pop()
        }

        /**
         * Records are equal when they share a class, resolve to the same container object and have
         * the same type; two records that both fail to resolve compare as equal.
         */
        internal fun isEqual(
            historyRecord1: NavigationHistoryRecord,
            historyRecord2: NavigationHistoryRecord
        ): Boolean {
            return historyRecord1.javaClass == historyRecord2.javaClass &&
                    historyRecord1.getContainer(session) === historyRecord2.getContainer(session) &&
                    historyRecord1.containerType == historyRecord2.containerType
        }

        /**
         * Rebuilds the stack from the target up to the root, stopping when getParent returns null.
         * Each workspace also adds its parent with type WORKSPACES. For folder F in workspace W
         * whose parent is H, the result is F, W, H (WORKSPACES), H (NONE), so going back from F
         * shows W, then the workspaces list, then H.
         */
        internal fun setCurrentAndUpdateHierarchy(historyRecord: NavigationHistoryRecord) {
            val currentContainer = _navigationRecordsStack.peek()
            if (isEqual(historyRecord, currentContainer)) {
                return
            }

            _navigationRecordsStack.clear()

            var newCurrent: HomeContainer? = historyRecord.getContainer(session)
            while (newCurrent != null) {
                _navigationRecordsStack.addLast(
                    DataNavigationHistoryRecord(
                        newCurrent,
                        NavigationHistoryRecord.ContainerType.NONE
                    )
                )

                if (newCurrent is Workspace) {
                    // If we encounter a workspace, then navigate to the workspaces container.
                    _navigationRecordsStack.addLast(
                        DataNavigationHistoryRecord(
                            getParent(newCurrent)!!,
                            NavigationHistoryRecord.ContainerType.WORKSPACES
                        )
                    )
                }

                newCurrent = getParent(newCurrent)
            }
        }
    }

    /**
     * Turns view events into navigation, selection, filter and refresh actions; one
     * HomeItemVisitor is reused for every item click.
     */
    private inner class ViewEventsHandler : NewHomeNavigationView.Listener {
        private val _homeItemVisitor = HomeItemVisitor()

        /**
         * Data items dispatch to HomeItemVisitor by their model type, while the group entries push
         * Home again under the WORKSPACES or WORKAPPS type.
         */
        private inner class ItemClickVisitor : INewHomeItem.NewHomeItemVisitor {
            override fun visit(newHomeDataItem: NewHomeDataItem) {
                newHomeDataItem.homeDisplayItem.accept(_homeItemVisitor)
            }

            override fun visit(newHomeWorkspacesItem: NewHomeWorkspacesItem) {
                navigateForward(
                    DataNavigationHistoryRecord(
                        home,
                        NavigationHistoryRecord.ContainerType.WORKSPACES
                    )
                )
            }

            override fun visit(newHomeWorkAppsItem: NewHomeWorkAppsItem) {
                navigateForward(
                    DataNavigationHistoryRecord(
                        home,
                        NavigationHistoryRecord.ContainerType.WORKAPPS
                    )
                )
            }

            override fun visit(newHomeGroupItem: NewHomeBetaReportFormItem) {
                context?.let { WebFormActivity.showBetaFormReport(it) }
            }
        }

        /**
         * Only data items start an action mode and consume the long press; group entries return
         * false, so the view handles the press itself.
         */
        private inner class ItemLongClickVisitor :
            INewHomeItem.ResultVisitor<Boolean?>() {
            override fun visit(newHomeDataItem: NewHomeDataItem) {
                MetricsEvents.makeUIAction(Action.LONG_PRESS, NewHomeMetric.getLabel(newHomeDataItem.homeDisplayItem))
                    .report()
                onEnterActionMode(newHomeDataItem)
                setResult(java.lang.Boolean.TRUE)
            }

            override fun visit(newHomeWorkspacesItem: NewHomeWorkspacesItem) {
                setResult(java.lang.Boolean.FALSE)
            }

            override fun visit(newHomeWorkAppsItem: NewHomeWorkAppsItem) {
                setResult(java.lang.Boolean.FALSE)
            }

            override fun visit(newHomeGroupItem: NewHomeBetaReportFormItem) {
                setResult(java.lang.Boolean.FALSE)
            }
        }

        override fun onAddNewItemClicked() {
            createSheet(currentContainer)
        }

        override fun onClearFilterClicked() {
            MetricsEvents.makeUIAction(Action.HOME_FILTER_CLEARED).report()
            updateFilter(ViewModelFilter(0))
        }

        /**
         * Finishes any open action mode first, so that a tap navigates instead of leaving a stale
         * selection.
         */
        override fun onItemClick(newHomeItem: NewHomeItem) {
            // Cancel action mode
            if (_actionMode != null) {
                cancelActionMode()
            }
            // Visit item for navigation
            newHomeItem.accept(ItemClickVisitor())
        }

        override fun onItemLongClick(newHomeItem: NewHomeItem): Boolean {
            // Create a contextual action bar upon long click and highlight the view.
            val visitor = ItemLongClickVisitor()
            newHomeItem.accept(visitor)
            // A null result, when no visit set one, counts as not handled.
            return visitor.result == true
        }

        /**
         * An explicit pull always forces a fetch and ends any action mode first.
         */
        override fun onRefreshRequested() {
            cancelActionMode()
            _homeRefresher.refreshHome(Home.Freshness.ForceFetch)
        }

        override fun onAlphabetIndexUsed() {
            MetricsEvents.makeUIAction(Action.ALPHABET_INDEX_USED).report()
        }

        /**
         * Home never appears as a clickable entry, so visiting it throws.
         */
        inner class HomeItemVisitor : HomeDisplayItem.Visitor {
            override fun visit(home: Home) {
                throw IllegalStateException()
            }

            override fun visit(folder: Folder) {
                MetricsEvents.makeUIAction(Action.OPENED_FOLDER).report()
                val newRecord: NavigationHistoryRecord =
                    DataNavigationHistoryRecord(folder, NavigationHistoryRecord.ContainerType.NONE)
                navigateForward(newRecord)
            }

            override fun visit(workspace: Workspace) {
                MetricsEvents.makeUIAction(Action.OPENED_WORKSPACE).report()
                val newRecord: NavigationHistoryRecord =
                    DataNavigationHistoryRecord(workspace, NavigationHistoryRecord.ContainerType.NONE)
                navigateForward(newRecord)
            }

            /**
             * Stops the open-from-home timing with the SHEET label before launching the grid, and
             * reports the open together with whether a filter was active and what kind of
             * container it came from.
             */
            override fun visit(sheet: Sheet) {
                if (_activity == null) {
                    return
                }

                session.getTimings().stopAndReportTiming(TimingName.OPEN_FROM_HOME, Label.SHEET)

                // send a metrics event for the filter status when a sheet model is opened
                if (viewModelFilter.isActive) {
                    ApptentiveEngagement.SHEET_OPEN_WITH_FILTER.report()
                }

                // send a metrics event for a sheet model being opened, along with the type
                // of container that opened it
                MetricsEvents.makeUIAction(Action.OPENED_SHEET, containerLabel).report()
                cancelActionMode()

                GridActivity.startActivity(_activity!!.activity, sheet.gridLocator, null)
            }

            override fun visit(report: Report) {
                if (_activity == null) {
                    return
                }

                // send metrics events for opened report
                session.getTimings().stopAndReportTiming(TimingName.OPEN_FROM_HOME, Label.REPORT)
                MetricsEvents.makeUIAction(Action.OPENED_REPORT, containerLabel).report()
                cancelActionMode()

                GridActivity.startActivity(_activity!!.activity, report.gridLocator, null)
            }

            override fun visit(template: UserTemplate) {
                MetricsEvents.makeUIAction(Action.TEMPLATED_TAPPED, containerLabel).report()
                startCreateSheetFromTemplateFlow(template)
            }

            override fun visit(dashboard: DashboardItem) {
                if (_activity == null) {
                    return
                }

                // send metrics events for opened sight
                session.getTimings().stopAndReportTiming(TimingName.OPEN_FROM_HOME, Label.SIGHT)
                MetricsEvents.makeUIAction(Action.OPENED_SIGHT, containerLabel).report()
                cancelActionMode()

                DashboardActivity.startActivity(_activity!!.activity, dashboard.dashboardLocator)
            }

            /**
             * The form is refreshed through Home before FormActivity is launched, and the activity
             * is captured before the await. A failure goes to FormExceptionHandler instead of
             * opening a stale form.
             */
            override fun visit(form: Form) {
                if (_activity == null) {
                    return
                }

                cancelActionMode()
                this@NewHomeBaseController.launch(FormExceptionHandler(CoroutineExceptionHandler, form)) {
                    val activity = _activity ?: return@launch
                    (home.refresh(form) as CallbackFuture<Any?>).await()
                    MetricsReporter.getInstance().reportEvent(MetricsEvents.makeUIAction(Action.FORM_OPENED))
                    activity.activity.startActivity(FormActivity.getStartIntent(activity.activity, form.publishKey, form.queryString, false))
                }
            }

            private inner class FormExceptionHandler(key: CoroutineContext.Key<*>, private val form: Form) :
                AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
                override fun handleException(context: CoroutineContext, throwable: Throwable) {
                    if (_host == null || _activity == null) {
                        return
                    }
                    object : DefaultErrorHandler(_activity!!) {
                        // A form that no longer exists is removed from home once the alert is dismissed
                        override fun onObjectNotFound(): Boolean {
                            // Returns false while detached, which leaves the base handler to deal
                            // with the error.
                            val context = this@NewHomeBaseController.context
                            if (_host == null || context == null) {
                                return false
                            }
                            val message = context.getString(R.string.format_error_home_object_not_found)
                            _host!!.errorAlert(
                                String.format(message, form.name),
                                object : DialogTracker.OnErrorDismissListener {
                                    override fun onDismiss() {
                                        doDeleteItem(form)
                                    }
                                })
                            return true
                        }
                    }.onError(throwable, null)
                }
            }

            /**
             * Starts the attachment viewer with request code 4, whose result onActivityResult may
             * turn into a delete of this attachment.
             */
            override fun visit(attachmentItem: AttachmentItem) {
                OpenAttachmentActivity.startForResult(
                    _activity!!.activity,
                    null,
                    attachmentItem.obtainAttachmentInfo().let {
                        // The attachment screen takes the framework's attachment info.
                        AttachmentInfo(it.id, it.sheetId, it.name, it.type, it.subType, it.mimeType, it.url,
                            it.sizeInKb, it.createdByEmail, it.createdByName)
                    },
                    false,
                    true,
                    4,
                    ApptentiveEngagement.ATTACHMENT_VIEWED,
                    false
                )
            }

            /**
             * Builds the proof screen's input from the item's fields and launches it directly, not
             * for a result.
             */
            override fun visit(proofItem: ProofItem) {
                val startIntent = OpenProofActivity.getStartIntent(
                    context!!, ProofInfo(proofItem.id, proofItem.name, proofItem.requestUrl, proofItem.sheetId, proofItem.rowId)
                )
                context!!.startActivity(startIntent)
            }

            override fun visit(workAppHomeItem: WorkAppHomeItem) {
                WorkAppActivity.startActivity(
                    _activity!!.activity,
                    workAppHomeItem.dataObjectLocator
                )
            }
        }
    }

    /**
     * canShowAccountDiscoveryScreen lives in the companion, so every controller instance shares
     * it: createSheet turns it off, and a cancelled picker result or a located sheet opened in its
     * grid turns it back on.
     */
    companion object {
        /** Account discovery is held back while a sheet is being created from the empty home. */
        @JvmStatic
        var canShowAccountDiscoveryScreen = true

        /**
         * Scans the items in order and returns the first one that matches by identity, or null.
         * Every item is cast to NewHomeItem, and the cast throws for any other type.
         */
        private fun findInViewModel(
            viewModel: INewHomeNavigationViewModel,
            homeDisplayItem: HomeDisplayItem
        ): NewHomeDataItem? {
            for (i in viewModel.items.indices) {
                val item = viewModel.items[i] as NewHomeItem
                val selectedItem =
                    item.acceptResult<NewHomeDataItem?, NewHomeDataItemFinder>(NewHomeDataItemFinder(homeDisplayItem))
                if (selectedItem != null) {
                    return selectedItem
                }
            }

            return null
        }
    }
}
