/*
 * Shows and edits the shares of one item. onCreate injects its dependencies, reads the item id
 * from the intent, then in a coroutine resolves the item, builds the view model and Sharing, shows
 * the list and starts the first load. A switcher holds the list, edit and add screens and passes
 * menu handling to the active one, while ViewHostImpl keeps the action bar in step with it.
 * Updates, deletes and adds each show a delayed progress and then run their request in a launched
 * coroutine. The top-level extensions map permissions to AccessLevel, and item types to share
 * types and back to type strings.
 */
package com.cytefen.android.activity.sharing

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import com.cytefen.android.R
import com.cytefen.android.activity.base.DefaultViewControllerHost
import com.cytefen.android.activity.base.SessionActivity
import com.cytefen.android.activity.base.initFromState
import com.cytefen.android.framework.legacymvc.ViewControllerHost
import com.cytefen.android.framework.model.AuthZPermission
import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.framework.model.CytefenItemType
import com.cytefen.android.framework.model.GridViewMode
import com.cytefen.android.framework.model.PermissionLevel
import com.cytefen.android.framework.model.PermissionsWrapper
import com.cytefen.android.framework.providers.EnvironmentSettingsProvider
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.framework.providers.SessionIntentProvider
import com.cytefen.android.framework.util.BitmapCache
import com.cytefen.android.metrics.MetricsScreen
import com.cytefen.android.model.Shareable
import com.cytefen.android.model.Sharing
import com.cytefen.android.model.cellimage.BitmapCacheRepository
import com.cytefen.android.repositories.home.HomeRepository
import com.cytefen.smsheet.AccessLevel
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * Who has access to a sheet, report, dashboard or workspace: the list of shares, and from it the
 * screens that add people or change or remove one share. The item is the home store's (looked up
 * by the id the intent carries, fetched with its home path when the store lacks it); the shares of
 * the containing workspace show too.
 */
class DisplaySharesActivity : SessionActivity() {

    enum class ShareType { Sheet, Report, Dashboard, Workspace }

    interface UpdateShareListener {
        fun updateShare(share: SharePresentation, level: AccessLevel)
    }

    @Inject lateinit var addShareControllerFactory: AddShareControllerFactory
    @Inject lateinit var homeRepository: HomeRepository
    @Inject lateinit var sessionIntentProvider: SessionIntentProvider
    @Inject lateinit var environmentSettingsProvider: EnvironmentSettingsProvider
    @Inject lateinit var metricsProvider: MetricsProvider

    lateinit var _sharing: Sharing
    lateinit var shareType: ShareType
    var _imageCache: BitmapCache? = null
    lateinit var _model: SharingViewModel
    var _shareController: ShareController? = null
    lateinit var _container: ViewGroup
    lateinit var _loadProgress: View
    lateinit var _switcher: DisplaySharesSwitcher
    /** The workspace that holds the item, when the user sees it. */
    var _workspace: HomeRepository.HomeItem.Content? = null
    var _hasBeenLoaded = false
    lateinit var itemContent: HomeRepository.HomeItem.Content

    override fun reportMetricsScreen() = MetricsScreen.SHARE.report()

    override fun onCreate(savedInstanceState: Bundle?) {
        (applicationContext as com.cytefen.android.Cytefen).sessionComponent?.inject(this)
        // Injection runs before super.onCreate, so the injected fields are set by the time the
        // base class starts.
        super.onCreate(savedInstanceState)
        // If the base reports it is not initialized, the views, switcher and load below never run.
        if (!isInitialized()) return

        setContentView(R.layout.activity_display_shares)
        _container = findViewById(R.id.controller_container)
        _loadProgress = findViewById(R.id.progress_bar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.display_shares_title)

        // Throws if the intent lacks the id. getStartIntent always puts it.
        val itemId: CytefenItemId = intent.getParcelableExtra(EXTRA_ITEM_ID)!!
        // Throws for any item type other than the four share types.
        shareType = itemId.itemType.toShareType()
        // Paired with releaseBitmapCache(1) in onDestroy, using the same argument.
        _imageCache = BitmapCacheRepository.obtainBitmapCache(session, resources.displayMetrics, 1)
        _switcher = DisplaySharesSwitcher(this, this, ViewHostImpl(DefaultViewControllerHost(this)))

        launch {
            // Tries the home store first. On a miss it fetches the item's home path and looks up
            // once more. A second miss, or a result that is not Content, ends the screen.
            val content = homeRepository.lookup(itemId)
                ?: homeRepository.fetchHomeNavigationPath(itemId).let { homeRepository.lookup(itemId) }
            if (content !is HomeRepository.HomeItem.Content) {
                // As for any object that can't be found: result 1, and back.
                setResult(1)
                finish()
                return@launch
            }
            itemContent = content
            // An item that is itself a workspace keeps no containing workspace.
            _workspace = homeRepository.getContainingWorkspace(itemId)?.takeIf { shareType != ShareType.Workspace }
            _model = SharingViewModel(content.name, _workspace?.name, shareType)
            _model.setSort(ShareController.SortStrategy.PERMISSION)
            _sharing = Sharing(content, _workspace)
            _switcher.switchToList()
            // The first load starts only after the list screen is shown and _sharing exists.
            LoadSharesTask(this@DisplaySharesActivity).run()
        }
    }

    // The menus are the shown controller's (the add screen's Send, ...), as the switcher hands them on.
    override fun onCreateOptionsMenu(menu: Menu): Boolean =
        ::_switcher.isInitialized && _switcher.onCreateOptionsMenu(menu)

    override fun onPrepareOptionsMenu(menu: Menu): Boolean =
        ::_switcher.isInitialized && _switcher.onPrepareOptionsMenu(menu)

    /**
     * Falls back to the base handling when the switcher declines the item.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        (::_switcher.isInitialized && _switcher.onOptionsItemSelected(item)) || super.onOptionsItemSelected(item)

    override fun onDestroy() {
        // Releases the cache only if it was obtained, and nulls it so it is released once.
        if (_imageCache != null) {
            BitmapCacheRepository.releaseBitmapCache(1)
            _imageCache = null
        }
        super.onDestroy()
    }

    /** Shows the shares that the last refresh brought. */
    fun reloadView() {
        val userEmail = session.userEmail
        // Shares are read under the sharing's read lock. The finally block unlocks it even if the
        // mapping throws.
        val lock = _sharing.readLock
        lock.lock()
        val shares = try {
            _sharing.shares.map { share ->
                SharePresentation(share, getPresentedAccessLevel(share.accessLevel, share.isItemScopeShare), share.person.id == userEmail)
            }
        } finally {
            lock.unlock()
        }
        _model.setShares(shares)
        // Sharing is allowed when the user's level ranks at or above EditorCanShare. This relies
        // on AccessLevel's declaration order.
        _model.setCanShare(itemContent.permissionsWrapper.toAccessLevel().ordinal >= AccessLevel.EditorCanShare.ordinal)
    }

    fun refreshShares() {
        // Each call starts a new load task in its own coroutine.
        launch { LoadSharesTask(this@DisplaySharesActivity).run() }
    }

    /** A workspace share gives its level on every item of the workspace. */
    fun getPresentedAccessLevel(level: AccessLevel, isItemScopeShare: Boolean): AccessLevel = level

    fun returnToHome(resultCode: Int) {
        setResult(resultCode)
        finish()
    }

    fun updateShare(share: SharePresentation, level: AccessLevel) {
        // The progress is shown before the request is launched.
        showDelayedProgress(getString(R.string.saving), null)
        launch { runUpdateShare(_sharing, Sharing.UpdateRequest(share.shareId, level), share, level) }
    }

    fun deleteShare(share: SharePresentation) {
        showDelayedProgress(getString(R.string.saving), null)
        // The delete request carries the share id, the person's id and whether the share is
        // item-scoped.
        launch { DeleteShareTask(this@DisplaySharesActivity, Sharing.DeleteRequest(share.shareId, share.id, share.isItemScopeShare)).run() }
    }

    suspend fun submitAddRequest(request: Sharing.AddRequest, objectToShare: HomeRepository.HomeItem.Content) {
        showDelayedProgress(getString(R.string.generic_share_progress), null)
        // The switcher is handed on with the request.
        addShares(this, _switcher, objectToShare, request)
    }

    /** Asks whether to share only this item (true) or the whole workspace (false). */
    fun displayWorkspaceDialog(title: String, message: String, callback: (Boolean) -> Unit) {
        // Generated ids let the RadioGroup check a button by id. Item-only starts checked.
        val objectOnly = RadioButton(this).apply { id = View.generateViewId(); setText(R.string.share_only_this_item) }
        val wholeWorkspace = RadioButton(this).apply { id = View.generateViewId(); setText(R.string.selectEditorActivity_title_workspace) }
        val choice = RadioGroup(this).apply {
            addView(objectOnly)
            addView(wholeWorkspace)
            check(objectOnly.id)
        }
        showDialog(
            AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setView(choice)
                .setPositiveButton(R.string.button_ok, WorkspaceDialogClickListener(objectOnly, callback))
                .setNegativeButton(R.string.button_cancel, WorkspaceDialogCancelListener)
                .create()
        )
    }

    /** Hands the item's link to another app. */
    fun sendLink() {
        // With no permalink, nothing is sent.
        val link = itemContent.permalink ?: return
        startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link), null))
    }

    /** The host of the list, edit and add screens: the action bar shows the top screen's state. */
    inner class ViewHostImpl(defaultHost: ViewControllerHost) : ViewControllerHost by defaultHost {
        override fun invalidateActionBar() {
            // Rebuilds the action bar from the active controller's update. With no active
            // controller, null is passed.
            supportActionBar?.initFromState(this@DisplaySharesActivity, _switcher.activeController?.onActionBarUpdate())
        }
    }

    companion object {
        fun getStartIntent(context: Context, shareable: Shareable, filterId: Long?, mode: GridViewMode?): Intent =
            getStartIntent(context, shareable.locator.last, filterId, mode)

        fun getStartIntent(context: Context, itemId: CytefenItemId, filterId: Long?, mode: GridViewMode?): Intent {
            // Only shareable types: anything else throws here.
            itemId.itemType.toShareType()
            return Intent(context, DisplaySharesActivity::class.java).also { intent ->
                intent.putExtra(EXTRA_ITEM_ID, itemId as Parcelable)
                // Optional extras are added only when non-null, and the grid mode is stored by its
                // name.
                filterId?.let { intent.putExtra(EXTRA_FILTER_ID, it) }
                mode?.let { intent.putExtra(EXTRA_GRID_VIEW_MODE, it.name) }
            }
        }

        private const val EXTRA_ITEM_ID = "item_id"
        private const val EXTRA_FILTER_ID = "filter_id"
        private const val EXTRA_GRID_VIEW_MODE = "grid_view_mode"
    }
}

fun PermissionsWrapper.toAccessLevel(): AccessLevel =
    permissionLevel?.toAccessLevel() ?: permissions?.toAccessLevel() ?: AccessLevel.Admin

fun List<AuthZPermission>.toAccessLevel(): AccessLevel =
    when {
        // The strongest permission wins. MODIFY_PERMISSIONS gives Admin even alongside SHARE, and
        // a list with neither, including an empty one, gives Editor.
        contains(AuthZPermission.MODIFY_PERMISSIONS) -> AccessLevel.Admin
        contains(AuthZPermission.SHARE) -> AccessLevel.EditorCanShare
        else -> AccessLevel.Editor
    }

private fun PermissionLevel.toAccessLevel() =
    when (this) {
        PermissionLevel.VIEWER -> AccessLevel.Viewer
        PermissionLevel.COMMENTER -> AccessLevel.Commenter
        PermissionLevel.EDITOR -> AccessLevel.Editor
        PermissionLevel.EDITOR_SHARE -> AccessLevel.EditorCanShare
        PermissionLevel.ADMIN -> AccessLevel.Admin
        PermissionLevel.OWNER -> AccessLevel.Owner
    }

/**
 * Only dashboards, workspaces, sheets and reports map to a share type. Every other type throws.
 */
internal fun CytefenItemType.toShareType() = when (this) {
    CytefenItemType.DASHBOARD -> DisplaySharesActivity.ShareType.Dashboard
    CytefenItemType.WORKSPACE -> DisplaySharesActivity.ShareType.Workspace
    CytefenItemType.SHEET -> DisplaySharesActivity.ShareType.Sheet
    CytefenItemType.REPORT -> DisplaySharesActivity.ShareType.Report
    else -> throw IllegalStateException("Unshareable object of type $this")
}

internal fun DisplaySharesActivity.ShareType.toCytefenItemType() = when (this) {
    // The type names used for each share type. Dashboard maps to "sight".
    DisplaySharesActivity.ShareType.Workspace -> "workspace"
    DisplaySharesActivity.ShareType.Sheet -> "sheet"
    DisplaySharesActivity.ShareType.Report -> "report"
    DisplaySharesActivity.ShareType.Dashboard -> "sight"
}
