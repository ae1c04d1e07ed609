/*
 * Runs a dashboard screen: it loads a Dashboard model, shows its widgets in a DashboardView, and
 * swaps one widget at a time into a full-size WidgetDetailContainerView. Calls must come in order:
 * onCreate stores the owner and host and obtains a shared bitmap cache, createView inflates the
 * layout and looks up its views, onStart wires listeners and posts the first refresh, and
 * onDestroy cancels the pending load and releases the cache. refresh starts dashboard.load()
 * through a PendingModelCall, and that call's callbacks set _content, bind the dashboard view and
 * close the load trace with a success or failure result. _currentMode records whether the grid or
 * a detail view is showing, and each change invalidates the options menu, so onPrepareOptionsMenu
 * and onCreateOverflowMenu rebuild the items for that mode. Small WidgetVisitor subclasses ask the
 * widget in the detail view whether the chart-only overflow items apply.
 */
package com.cytefen.android.activity.dashboard

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.appbar.AppBarLayout
import com.cytefen.android.AppController
import com.cytefen.android.R
import com.cytefen.android.activity.base.DefaultCallback
import com.cytefen.android.activity.sheet.view.floatingactionbutton.FloatingActionButton
import com.cytefen.android.cellview.DisplayData
import com.cytefen.android.domain.dashboards.ResolveDashboardViewModeUseCase
import com.cytefen.android.domain.device.IsDeviceOnlineUseCase
import com.cytefen.android.domain.home.IsOfflineEnabledUseCase
import com.cytefen.android.domain.home.MakeItemAvailableOfflineUseCase
import com.cytefen.android.framework.activity.CytefenActivity
import com.cytefen.android.framework.activity.CytefenActivityBase
import com.cytefen.android.framework.activity.PermissionDescriptor
import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.framework.network.CallException
import com.cytefen.android.framework.util.ErrorUtil
import com.cytefen.android.framework.activity.Permitter
import com.cytefen.android.framework.providers.EnvironmentSettingsProvider
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.framework.providers.SessionIntentProvider
import com.cytefen.android.dashboards.WidgetActionListener
import com.cytefen.android.dashboards.view.DashboardView
import com.cytefen.android.dashboards.view.WidgetDetailContainerView
import com.cytefen.android.framework.util.BitmapCache
import com.cytefen.android.framework.util.ScaleType
import com.cytefen.android.logger.Logger
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.ApptentiveEngagement
import com.cytefen.android.metrics.Label
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.metrics.TimingName
import com.cytefen.android.metrics.firebase.DashboardCategory
import com.cytefen.android.metrics.firebase.DashboardViewType
import com.cytefen.android.metrics.firebase.FirebaseMetricsUtil
import com.cytefen.android.metrics.firebase.FirebaseReporter
import com.cytefen.android.metrics.firebase.LoadResult
import com.cytefen.android.metrics.firebase.UILabel
import com.cytefen.android.model.CellHyperlink
import com.cytefen.android.model.Dashboard
import com.cytefen.android.model.Session
import com.cytefen.android.model.ViewMode
import com.cytefen.android.model.cellimage.BitmapCacheRepository
import com.cytefen.android.repositories.home.HomeRepository
import com.cytefen.android.model.remote.requests.LoadDashboardCall
import com.cytefen.android.model.widgets.ChartWidget
import com.cytefen.android.model.widgets.FreeTextWidget
import com.cytefen.android.model.widgets.GridGanttWidget
import com.cytefen.android.model.widgets.IFrameWidget
import com.cytefen.android.model.widgets.ImageWidget
import com.cytefen.android.model.widgets.MetricWidget
import com.cytefen.android.model.widgets.SheetSummaryWidget
import com.cytefen.android.model.widgets.ShortcutIconWidget
import com.cytefen.android.model.widgets.ShortcutListWidget
import com.cytefen.android.model.widgets.TitleWidget
import com.cytefen.android.model.widgets.UnknownWidget
import com.cytefen.android.model.widgets.Widget
import com.cytefen.android.framework.legacymvc.ActionBarState
import com.cytefen.android.framework.legacymvc.ViewController
import com.cytefen.android.framework.legacymvc.ViewControllerHost
import com.cytefen.android.framework.legacymvc.ViewControllerWithExtras
import com.cytefen.android.framework.legacymvc.ViewControllerWithMenu
import com.cytefen.android.framework.legacymvc.ViewControllerWithOverflowMenu
import com.cytefen.android.framework.legacymvc.ViewControllerWithPermissions
import com.cytefen.android.framework.legacymvc.WithActionBarController
import com.cytefen.android.service.AppIndexingUpdate
import com.cytefen.android.testing.drawlistener.DashboardDrawListener
import com.cytefen.android.ux.dialog.FloatingMessage
import com.cytefen.android.ux.overflowmenu.OverflowMenu
import com.cytefen.android.testing.drawlistener.SheetDrawListenerProvider
import com.cytefen.android.util.MetricsUtil
import com.cytefen.android.util.PendingModelCall
import com.cytefen.android.util.ScreenshotUtil
import com.cytefen.android.widgets.celldisplay.HyperlinkActivityLauncher
import com.cytefen.smsheet.async.CallbackFactory
import com.cytefen.smsheet.async.Dispatcher

import java.util.EnumSet
import kotlinx.coroutines.launch

/**
 * The dashboard argument is nullable, but refresh, onSwitchMode and dashboardItemId dereference it
 * with !!, so a controller that reaches onStart must have been given one. savedState is read only
 * in init, to decide whether this is a first-time load.
 */
class DashboardController(
    val session: Session,
    private val sessionIntentProvider: SessionIntentProvider,
    private val homeRepository: HomeRepository,
    private val environmentSettingsProvider: EnvironmentSettingsProvider,
    private val isOfflineEnabledUseCase: IsOfflineEnabledUseCase,
    private val isDeviceOnlineUseCase: IsDeviceOnlineUseCase,
    private val makeItemAvailableOfflineUseCase: MakeItemAvailableOfflineUseCase,
    private val resolveDashboardViewModeUseCase: ResolveDashboardViewModeUseCase,
    private val metricsProvider: MetricsProvider,
    private val dashboard: Dashboard?,
    savedState: Bundle?,
    val callback: Callback,
    private val isFromSsoMfa: Boolean,
    private val authType: String?,
    private val workAppId: String? = null
) : ViewController, ViewControllerWithExtras, ViewControllerWithPermissions, ViewControllerWithMenu, WithActionBarController, ViewControllerWithOverflowMenu {

    /**
     * Dashboard shows the widget grid. HtmlDetail is entered only for grid-Gantt widgets, and
     * NonHtmlDetail for every other expandable widget. isShowingDetailView treats the two detail
     * modes alike.
     */
    private enum class Mode {
        Dashboard, HtmlDetail, NonHtmlDetail
    }

    /**
     * These lateinit fields are set in onCreate and createView. Reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var _owner: CytefenActivity
    private lateinit var _host: ViewControllerHost
    private lateinit var _rootView: View
    private var _toolbar: Toolbar? = null
    private var _loadingProgress: View? = null
    private var _refreshProgressBar: View? = null
    /**
     * Points at whichever progress view is active, the full-screen loading view or the refresh
     * bar, so clearProgress hides the one that was actually shown.
     */
    private var _currentProgress: View? = null
    /**
     * Set in createView and nulled in onDestroy. The lifecycle observer and most handlers
     * dereference it with !!, so they must only run between those two calls.
     */
    internal var _dashboardView: DashboardView? = null
    private var _widgetDetailView: WidgetDetailContainerView? = null
    private var _switchModeButton: FloatingActionButton? = null
    private var _floatingMessage: FloatingMessage? = null
    /**
     * Built in onStart from the activity theme, the resources and the bitmap cache. It is passed
     * to every setData call and to both detail-view switches.
     */
    private var _displayData: DisplayData? = null
    private var _imageCache: BitmapCache? = null
    private var _imageLoadCallback: BitmapCache.LoadCallback? = null
    /**
     * Null until a load succeeds, and null again after a failure, a not-found result or onDestroy.
     * While it is null, both menu callbacks clear the menu and onSwitchMode does nothing.
     */
    private var _content: Dashboard.Content? = null
    /**
     * Milliseconds since the epoch of the last successful load. It is 0 until the first success,
     * and the overflow footer formats it as a date and a time.
     */
    internal var _lastRefreshedDate: Long = 0
    /**
     * Null until the first switch. isShowingDetailView treats null as not showing a detail view.
     */
    private var _currentMode: Mode? = null
    /**
     * True only when the controller was built without saved state. In that case onCreate starts
     * the UI-available trace and the first successful load with widgets reports the FULL_ITEM_LOAD
     * timing. Every successful load sets it back to false.
     */
    internal var _firstTimeLoadingContent: Boolean
    private var _lastBitmapRequestGeneration: Int = 0
    /**
     * Set at the end of onStart and cleared at the start of onDestroy. The refresh posted from
     * onStart checks it so it does nothing once the controller is destroyed.
     */
    private var _isInitialized: Boolean = false

    /**
     * Handler() binds to the Looper of the thread that builds the controller. The pending call
     * delivers its callbacks through it, so they run on that thread.
     */
    private val _handler = Handler()

    /**
     * Assigned in initSwipeRefreshLayout during onStart. refresh and onSuccess dereference it with
     * !!, so the layout must contain swipe_refresh_layout.
     */
    internal var _swipeRefreshLayout: SwipeRefreshLayout? = null

    /**
     * Cancelled in onDestroy.
     */
    private val _refreshDashboardCall = PendingModelCall(CallbackFactory.FromHandler(_handler), EnumSet.of(PendingModelCall.Option.CancelOnReset))

    /**
     * The cast throws ClassCastException if the owner's activity is not a CytefenActivityBase.
     */
    private val activity: CytefenActivityBase
        get() = _owner.activity as CytefenActivityBase

    /**
     * Read through _owner on every access, so it is usable only after onCreate has set _owner.
     */
    private val resources: Resources
        get() {
            val activity = _owner.activity
            return activity.resources
        }
    /**
     * The favorite state this controller last set; null until then, when the loaded content's holds.
     */
    private var _isFavorite: Boolean? = null

    /**
     * onHomePressed gets the first chance at the Up button, and a true result stops gotoHome.
     * close ends the screen, loadError receives a failed load's exception, and objectNotFound is
     * called when the load reports a missing item.
     */
    interface Callback {
        fun close()

        fun loadError(exception: Throwable?)

        fun onHomePressed(): Boolean

        fun objectNotFound()
    }

    init {
        // A null bundle means a fresh open rather than a recreation, so only fresh opens start the
        // load trace and report the item-load timing.
        _firstTimeLoadingContent = savedState == null
    }

    /**
     * Added to the activity lifecycle in onStart and removed in onDestroy, so the view and cache
     * hooks below follow the activity's resume, pause and stop.
     */
    private val _lifecycleObserver = object : DefaultLifecycleObserver {
        override fun onResume(owner: LifecycleOwner) {
            _dashboardView!!.onActivityResume()
        }

        override fun onPause(owner: LifecycleOwner) {
            // Record the request generation here so that onStop only forgets bitmaps
            // requested up to this point.
            if (_imageCache != null) {
                _lastBitmapRequestGeneration = _imageCache!!.getRequestGeneration()
            }

            _dashboardView!!.onActivityPause()
        }

        // Forgets bitmaps only up to the generation recorded at pause. For example, with
        // generation 5 at pause and 7 at stop, forgetUpTo(5) runs, and requests 6 and 7 made after
        // the pause are left alone.
        override fun onStop(owner: LifecycleOwner) {
            if (_imageCache != null) {
                _imageCache!!.forgetUpTo(_lastBitmapRequestGeneration)
            }
        }

        // Removes itself when the activity is destroyed, so the activity's lifecycle no longer
        // holds this observer or, through it, the controller.
        override fun onDestroy(owner: LifecycleOwner) {
            owner.lifecycle.removeObserver(this)
        }
    }

    override fun reportMetricsScreen() {
    }

    /**
     * Inflates the dashboard menu only once content exists. refresh and onSuccess both call
     * invalidateOptionsMenu, so the menu is built again after loading finishes.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (_content == null) {
            // Android sometimes creates menus before loading is completed.
            // In this case, the menu will later be cleared in onPrepareOptionsMenu as well.
            menu.clear()
            return true
        }

        val inflater = activity.menuInflater
        inflater.inflate(R.menu.activity_dashboard, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        if (_content == null) {
            // Android sometimes prepares menus before loading is completed.
            menu.clear()
            return true
        }

        // Refresh and share act on the whole dashboard, so they are hidden while a single widget
        // is shown in detail. The overflow entry stays visible in both modes.
        val isDetailView = isShowingDetailView
        menu.findItem(R.id.menu_refresh)!!.isVisible = !isDetailView
        menu.findItem(R.id.menu_shares)!!.isVisible = !isDetailView
        menu.findItem(R.id.overflow_menu)!!.isVisible = true

        // The switch-mode button is refreshed on each menu prepare, so every invalidateOptionsMenu
        // also updates its visibility, icon and tooltip.
        updateLayoutMenuState()

        return true
    }

    /**
     * accept returns the visitor it was given, and its result is then read. The base WidgetVisitor
     * sets false for every type, so this is true only for a chart with a hyperlink.
     */
    private val shouldShowingHyperlink: Boolean
        get() = _widgetDetailView!!.accept(object : WidgetVisitor() {
            override fun visit(chartWidget: ChartWidget) {
                result = chartWidget.hyperlink != null
            }
        }).result

    /**
     * True for any chart in the detail view and false for every other widget type.
     */
    private val shouldDisplaySaveToOptions: Boolean
        get() = _widgetDetailView!!.accept(object : WidgetVisitor() {
            override fun visit(chartWidget: ChartWidget) {
                result = true
            }
        }).result

    /**
     * Offered only for a chart whose labels are not currently shown. It is the exact complement of
     * the hide option below, so a chart gets exactly one of the two.
     */
    private val shouldDisplayShowDataLabelsOption: Boolean
        get() = _widgetDetailView!!.accept(object : WidgetVisitor() {
            override fun visit(chartWidget: ChartWidget) {
                result = !chartWidget.shouldShowDataLabels()
            }
        }).result

    private val shouldDisplayHideDataLabelsOption: Boolean
        get() = _widgetDetailView!!.accept(object : WidgetVisitor() {
            override fun visit(chartWidget: ChartWidget) {
                result = chartWidget.shouldShowDataLabels()
            }
        }).result

    private fun onHyperlinkClick(): Boolean {
        return _widgetDetailView!!.onHyperlinkClick()
    }

    private fun onShowDataLabels(): Boolean {
        return _widgetDetailView!!.onShowDataLabels()
    }

    private fun onRemoveDataLabels(): Boolean {
        return _widgetDetailView!!.onRemoveDataLabels()
    }

    /**
     * Always returns true, so the menu click counts as handled even while the permission request
     * is still pending.
     */
    private fun onSaveToPng(): Boolean {
        // If permissions are already held, the image is saved now. Otherwise saving resumes in
        // onPermissionsGranted, which checks the same descriptor.
        if (_host.obtainPermissions(Permitter.PERMISSION_REQUEST_CAMERA_WITH_STORAGE, null)) {
            saveToPng()
        }
        return true
    }

    /**
     * Only the camera-with-storage descriptor is handled here. Any other descriptor goes to the
     * interface's default implementation.
     */
    override fun onPermissionsGranted(permissionDescriptor: PermissionDescriptor, requestInfo: Bundle?): Boolean {
        if (permissionDescriptor == Permitter.PERMISSION_REQUEST_CAMERA_WITH_STORAGE) {
            onCameraPermissionGranted()
            return true
        }
        return super<ViewControllerWithPermissions>.onPermissionsGranted(permissionDescriptor, requestInfo)
    }

    private fun onCameraPermissionGranted() {
        saveToPng()
    }

    /**
     * The detail view builds the save work and Dispatcher.async runs it. The listener may be
     * called off the main thread, so the toast is posted through Dispatcher.main. The application
     * context is captured first, so the message and toast do not go through the activity when the
     * save finishes.
     */
    private fun saveToPng() {
        val applicationContext = _owner.activity.applicationContext
        Dispatcher.async(_widgetDetailView!!.onSaveToPng(object : ScreenshotUtil.OnScreenshotSaveListener {
            override fun onResult(saveResult: ScreenshotUtil.SaveResult) {
                Dispatcher.main(Runnable {
                    val message: String
                    if (!saveResult.error) {
                        message = applicationContext.resources.getString(R.string.dashboard_save_png_message, saveResult.destinationPath)
                    } else {
                        message = applicationContext.resources.getString(R.string.failed_capture_screenshot)
                    }
                    Toast.makeText(applicationContext, message, Toast.LENGTH_LONG).show()
                })
            }
        }))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every selection is reported, including items this method does not handle and returns
        // false for.
        MetricsEvents.makeMenuClick(MetricsUtil.actionFromMenuId(item.itemId)).report()

        when (item.itemId) {
            android.R.id.home -> {
                gotoHome()
                return true
            }

            R.id.menu_add_to_favorites -> {
                // isChecked is the item's current state, so the negated value is the requested
                // one. A checked item asks to remove the favorite.
                onAddToFavorites(!item.isChecked)
                return true
            }

            R.id.overflow_menu_shortcut_hyperlink -> return onHyperlinkClick()

            R.id.overflow_menu_data_labels_show -> return onShowDataLabels()

            R.id.overflow_menu_data_labels_remove -> return onRemoveDataLabels()

            R.id.overflow_menu_save_png -> return onSaveToPng()

            R.id.overflow_menu_help -> {
                activity.startActivity(sessionIntentProvider.getHelpIntent(activity))
                return true
            }

            R.id.menu_refresh -> {
                // The refresh bar is made the current progress view before loading, so
                // clearProgress hides it when the call finishes.
                showRefreshingProgress()
                refresh(false)
                return true
            }

            R.id.menu_shares -> {
                // Request code 1 is sent, and onActivityResult does nothing with the result.
                // Nothing is started before content has loaded.
                if (_content != null) {
                    activity.startActivityForResult(sessionIntentProvider.getStartIntentForShare(activity, dashboardItemId, null, null), 1)
                }
                return true
            }

            else -> return false
        }
    }

    /**
     * Tells the host which action-bar item opens the custom overflow built in
     * onCreateOverflowMenu.
     */
    override val overflowMenuItemId: Int
        get() = R.id.overflow_menu

    /**
     * The overflow is built fresh each time. Chart items appear only in detail mode and only when
     * the matching visitor agrees, while favorite and help appear only on the grid.
     */
    override fun onCreateOverflowMenu(menu: OverflowMenu): Boolean {
        val inflater = MenuInflater(activity)
        inflater.inflate(R.menu.activity_dashboard_overflow, menu)

        val isDetailView = isShowingDetailView

        menu.findItem(R.id.overflow_menu_shortcut_hyperlink)!!.isVisible =
                isDetailView && shouldShowingHyperlink

        menu.findItem(R.id.overflow_menu_data_labels_show)!!.isVisible =
                isDetailView && shouldDisplayShowDataLabelsOption

        menu.findItem(R.id.overflow_menu_data_labels_remove)!!.isVisible =
                isDetailView && shouldDisplayHideDataLabelsOption

        menu.findItem(R.id.overflow_menu_save_png)!!.isVisible = isDetailView && shouldDisplaySaveToOptions

        val favoriteItem = menu.findItem(R.id.menu_add_to_favorites)
        favoriteItem!!.isVisible = !isDetailView
        // The checked state is the loaded content's, or the last one this controller set.
        favoriteItem.isChecked = _isFavorite ?: (_content?.isFavorite == true)

        menu.findItem(R.id.overflow_menu_help)!!.isVisible = !isDetailView

        // The header is the dashboard name, or null before content loads. The footer holds the
        // last refresh time.
        menu.setFooter(createOverflowFooter())
        menu.setHeader(createOverflowHeader())

        return true
    }

    private fun createOverflowHeader(): String? {
        return if (_content == null) null else _content!!.name
    }

    private fun createOverflowFooter(): String {
        // Uses the device's locale date and time formats on the same millisecond value, and both
        // are placed into the last-refreshed string resource.
        val date = DateFormat.getDateFormat(activity).format(_lastRefreshedDate)
        val time = DateFormat.getTimeFormat(activity).format(_lastRefreshedDate)
        return activity.getString(R.string.last_refreshed_date_label, date, time)
    }

    /**
     * Both views are updated with !!, so a configuration change must not arrive before createView
     * or after onDestroy nulls the dashboard view.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super<ViewControllerWithExtras>.onConfigurationChanged(newConfig)
        _dashboardView!!.onConfigurationChanged()
        _widgetDetailView!!.onConfigurationChanged()
    }

    /**
     * In a detail view, Back returns to the grid and is consumed. Otherwise false lets the host
     * handle Back.
     */
    override fun onBackPressed(): Boolean {
        if (isShowingDetailView) {
            switchToDashboardView()
            return true
        }
        return false
    }

    override fun onCreate(owner: CytefenActivity, host: ViewControllerHost) {
        _owner = owner
        _host = host

        // The same argument 0 is passed to releaseBitmapCache in onDestroy, which pairs the obtain
        // with its release.
        _imageCache = BitmapCacheRepository.obtainBitmapCache(session, resources.displayMetrics, 0)
        // Each loaded image is forwarded to the grid. The detail view is told only while it is
        // visible, because it is set INVISIBLE during loading and otherwise not showing.
        _imageLoadCallback = object : BitmapCache.LoadCallback {
            override fun onLoaded(imageKey: String, width: Int, height: Int, scaleType: ScaleType) {
                _dashboardView!!.notifyImageLoaded(imageKey)
                if (_widgetDetailView!!.visibility == View.VISIBLE) {
                    _widgetDetailView!!.notifyImageLoaded(imageKey)
                }
            }
        }

        // The trace is started only on a fresh open. reportLoadTrace stops it after the first
        // success or failure.
        if (_firstTimeLoadingContent) {
            FirebaseReporter.startTrace(UILabel.DASHBOARD_LOAD_UI_AVAILABLE)
        }

        // report that the user opened the dashboard
        ApptentiveEngagement.DASHBOARD_OPEN.report()
    }

    /**
     * Inflates without attaching to the parent and caches the views. onStart and
     * showLoadingProgress dereference them with !!, so this must run before onStart.
     */
    override fun createView(parent: ViewGroup): View? {
        val inflater = LayoutInflater.from(parent.context)
        _rootView = inflater.inflate(R.layout.activity_dashboard, parent, false)

        _loadingProgress = _rootView.findViewById(R.id.dashboard_loading_progress)
        _refreshProgressBar = _rootView.findViewById(R.id.dashboard_refresh_progress)
        _dashboardView = _rootView.findViewById(R.id.main_container)
        _widgetDetailView = _rootView.findViewById(R.id.widget_detail_view)
        _switchModeButton = _rootView.findViewById(R.id.switch_mode_button)
        _floatingMessage = _rootView.findViewById(R.id.floating_message)
        _toolbar = _rootView.findViewById(R.id.toolbar)
        return _rootView
    }

    /**
     * Listeners, the swipe layout and the loading state are set up before the refresh is posted.
     * Posting it to _handler makes it run after onStart returns, and the _isInitialized check
     * skips it if onDestroy ran first.
     */
    override fun onStart() {
        super<ViewController>.onStart()

        activity.lifecycle.addObserver(_lifecycleObserver)
        _imageCache!!.addLoadCallback(_imageLoadCallback!!)

        _displayData = DisplayData(activity.theme, resources, activity.baseContext, _imageCache)
        initListeners()

        initSwipeRefreshLayout()

        showLoadingProgress()
        _isInitialized = true

        _handler.post(object : Runnable {
            override fun run() {
                if (!_isInitialized) {
                    Logger.w("attempt to execute a postponed operation on already destroyed DashboardController")
                    return
                }
                refresh(false)
            }
        })
        // Makes the host ask onActionBarUpdate for the action bar state.
        _host.invalidateActionBar()
    }

    override fun onDestroy(isResumable: Boolean) {
        // Cleared first so any refresh still queued on _handler becomes a no-op.
        _isInitialized = false

        activity.lifecycle.removeObserver(_lifecycleObserver)

        if (_imageCache != null) {
            _imageCache!!.removeLoadCallback(_imageLoadCallback!!)
            _imageLoadCallback = null
            BitmapCacheRepository.releaseBitmapCache(0)
            _imageCache = null
        }

        _content = null
        // Cancels the load so its callbacks do not run against the views nulled below.
        _refreshDashboardCall.detachAndCancel()

        _displayData = null
        _loadingProgress = null
        _refreshProgressBar = null
        _currentProgress = null
        _dashboardView = null
    }

    /**
     * The callback handles Up first. If it declines and a detail view is showing, Up returns to
     * the grid. Only otherwise is the screen closed.
     */
    private fun gotoHome() {
        if (callback.onHomePressed()) {
            return
        } else {
            if (isShowingDetailView) {
                switchToDashboardView()
                return
            }
        }

        callback.close()
    }

    /**
     * With objectChanged true, the dashboard view is reset before new data is bound. Both callers
     * pass false. The swipe spinner is stopped because progress is shown through _currentProgress
     * instead.
     */
    private fun refresh(objectChanged: Boolean) {
        _swipeRefreshLayout!!.isRefreshing = false
        _host.invalidateOptionsMenu()

        // Switch for local development of new widget types.
        val supportLocalDevelopmentNewWidgetType = false

        val call = dashboard!!.load()
        // setCurrent attaches this callback to the new call. Its callbacks are delivered through
        // _handler, and DefaultCallback calls clearProgress around them.
        _refreshDashboardCall.setCurrent(call, object : DefaultCallback<Any>(activity, call) {

            // Requires _currentProgress to be set. showLoadingProgress in onStart, and
            // showRefreshingProgress in both refresh triggers, always run before a load starts.
            override fun clearProgress() {
                _host.dismissActiveDialog()
                _currentProgress!!.visibility = View.GONE
            }

            override fun onSuccess(value: Any?) {
                if (supportLocalDevelopmentNewWidgetType) {
                    LoadDashboardCall.NewWidgetGenerator.getInstance()!!.setContext(null)
                }
                // Recorded before the menu is invalidated, so the overflow footer shows this
                // load's time.
                _lastRefreshedDate = System.currentTimeMillis()
                _host.invalidateOptionsMenu()
                _content = dashboard!!.content
                if (_content != null) {
                    val title = _content!!.name
                    // Records the access under the dashboard locator, using an empty title when
                    // the content has no name.
                    AppIndexingUpdate.recordAccess(session, dashboard!!.locator, title ?: "")
                }

                if (objectChanged) {
                    _dashboardView!!.reset()
                }

                // Binds with the dashboard's saved view mode. Pull-to-refresh is then enabled only
                // while the view is in the mobile layout.
                _dashboardView!!.setData(_content!!, _displayData!!, dashboard!!.lastViewMode, null)
                _swipeRefreshLayout!!.setEnabled(_dashboardView!!.isMobileView)

                reportLoadSucceeded()

                var widgets: List<Widget>? = null
                if (_content!!.widgets != null) {
                    widgets = _content!!.widgets
                }

                // With no widgets, only the empty-dashboard message is set and the grid is not
                // switched to. On the first load the grid therefore stays hidden from
                // showLoadingProgress.
                if (_content == null || widgets == null || widgets.isEmpty()) {
                    _floatingMessage!!.setDefaultMessage(R.string.empty_default_dashboard_error, 0)

                } else {
                    switchToDashboardView()
                    _floatingMessage!!.clearDefaultMessage()
                    if (_firstTimeLoadingContent) {
                        // The widget count plus one normalizes the timing. For example, a
                        // dashboard with 4 widgets reports with 5.
                        val numWidgets = (widgets.size + 1).toLong()
                        session.timings.setLabel(TimingName.FULL_ITEM_LOAD, Label.SIGHT)
                        session.timings.stopAndReportWithNormalizedTiming(TimingName.FULL_ITEM_LOAD, numWidgets)
                    }
                }
                // Cleared only on success. After a failure the flag stays true, so the next
                // successful load still reports the first-load timing.
                _firstTimeLoadingContent = false
            }

            // Marks the home listing stale, clears the content and hides the grid before telling
            // the callback the item is missing. It returns true to DefaultCallback.
            override fun onObjectNotFound(): Boolean {
                if (supportLocalDevelopmentNewWidgetType) {
                    LoadDashboardCall.NewWidgetGenerator.getInstance()!!.setContext(null)
                }
                homeRepository.markAsStale()
                _content = null
                _dashboardView!!.visibility = View.GONE
                callback.objectNotFound()
                reportLoadFailed()
                return true
            }

            // Clearing the content makes the next menu prepare empty the menu. The exception is
            // then passed on, and it may be null.
            override fun onFailure(ex: Throwable?) {
                if (supportLocalDevelopmentNewWidgetType) {
                    LoadDashboardCall.NewWidgetGenerator.getInstance()!!.setContext(null)
                }
                _content = null
                reportLoadFailed()
                callback.loadError(ex)
            }
        })
    }

    /**
     * Full-screen loading state, used only from onStart. The detail view is set INVISIBLE rather
     * than GONE, so it keeps its layout space.
     */
    private fun showLoadingProgress() {
        _currentProgress = _loadingProgress
        _currentProgress!!.visibility = View.VISIBLE
        _refreshProgressBar!!.visibility = View.GONE
        _dashboardView!!.visibility = View.GONE
        _widgetDetailView!!.visibility = View.INVISIBLE
    }

    /**
     * Shows only the refresh bar over whatever is currently displayed, and leaves the grid and
     * detail views as they are.
     */
    private fun showRefreshingProgress() {
        _currentProgress = _refreshProgressBar
        _currentProgress!!.visibility = View.VISIBLE
    }

    /**
     * Strings that parse without a scheme, such as a bare host name, are ignored. When no app
     * handles the view intent, the exception is reported as non-fatal and the user sees an error
     * alert.
     */
    private fun onUrlClicked(urlString: String) {
        val uri: Uri? = Uri.parse(urlString)
        if (uri == null || uri.scheme == null) {
            return
        }

        val intent = Intent(Intent.ACTION_VIEW, uri)
        try {
            activity.startActivity(intent)
        } catch (exception: ActivityNotFoundException) {
            AppController.getInstance().metricsReporter.reportException(exception, false, "Cannot open link from dashboard")
            _host.errorAlert(resources.getString(R.string.no_application_to_handle_url), null)
        }

    }

    private fun onHyperlinkClicked(hyperlink: CellHyperlink) {
        // The launcher visitor chooses how to open each hyperlink type, using the activity and its
        // external URI launcher.
        hyperlink.accept(HyperlinkActivityLauncher(activity, activity.externalUriLauncher))
    }

    /**
     * Grid-Gantt widgets open the HTML detail view, unknown widgets do nothing, and every other
     * type opens the standard detail view. A null widget throws at the !!.
     */
    private fun switchToDetailView(widgetView: View?, widget: Widget?) {
        widget!!.accept(object : Widget.Visitor {
            override fun visit(metricWidget: MetricWidget) {
                switchToWidgetDetailView(widgetView, metricWidget as Widget)
            }

            override fun visit(sheetSummaryWidget: SheetSummaryWidget) {
                switchToWidgetDetailView(widgetView, sheetSummaryWidget as Widget)
            }

            override fun visit(freeTextWidget: FreeTextWidget) {
                switchToWidgetDetailView(widgetView, freeTextWidget as Widget)
            }

            override fun visit(titleWidget: TitleWidget) {
                switchToWidgetDetailView(widgetView, titleWidget as Widget)
            }

            override fun visit(shortcutIconWidget: ShortcutIconWidget) {
                switchToWidgetDetailView(widgetView, shortcutIconWidget as Widget)
            }

            override fun visit(shortcutListWidget: ShortcutListWidget) {
                switchToWidgetDetailView(widgetView, shortcutListWidget as Widget)
            }

            override fun visit(gridGanttWidget: GridGanttWidget) {
                switchToHtmlDetailView(widgetView, gridGanttWidget)
            }

            override fun visit(imageWidget: ImageWidget) {
                switchToWidgetDetailView(widgetView, imageWidget as Widget)
            }

            override fun visit(chartWidget: ChartWidget) {
                switchToWidgetDetailView(widgetView, chartWidget as Widget)
            }

            override fun visit(iFrameWidget: IFrameWidget) {
                switchToWidgetDetailView(widgetView, iFrameWidget as Widget)
            }

            override fun visit(unknownWidget: UnknownWidget) {}
        })
    }

    /**
     * The button is hidden until content has at least one widget. Its icon and tooltip show the
     * mode a tap switches to, so the mobile layout shows the desktop icon, matching the click
     * handler in initListeners.
     */
    private fun updateLayoutMenuState() {
        // this flow is initiated by onPrepareOptionsMenu()
        if (_switchModeButton == null) {
            return
        }
        if (_content == null || _dashboardView == null || _content!!.widgets == null || _content!!.widgets.isEmpty()) {
            _switchModeButton!!.visibility = View.GONE
        } else {
            _switchModeButton!!.visibility = View.VISIBLE
            if (_dashboardView!!.isMobileView) {
                _switchModeButton!!.setImageResource(R.drawable.ic_desktop_windows_white_24dp)
                _switchModeButton!!.setTooltip(resources.getString(R.string.descriptor_dashboard_mode_desktop))
            } else {
                _switchModeButton!!.setImageResource(R.drawable.ic_tablet_android_white_24dp)
                _switchModeButton!!.setTooltip(resources.getString(R.string.descriptor_dashboard_mode_mobile))
            }
        }
    }


    /**
     * Reached only from the overflow, which is visible only after content loads, so _content!! is
     * set here. The request runs in the activity's lifecycleScope, which is cancelled when the
     * activity is destroyed. _isFavorite changes only after the request succeeds, a CallException
     * becomes an error alert, and the progress dialog is dismissed on every path.
     */
    private fun onAddToFavorites(isFavorite: Boolean) {
        val message = String.format(resources.getString(if (isFavorite) R.string.favoriting_item else R.string.removing_favorite),
                _content!!.name)
        _host.showDelayedProgress(message, null)

        activity.lifecycleScope.launch {
            try {
                homeRepository.setFavorite(dashboardItemId, isFavorite)
                _isFavorite = isFavorite
                _host.invalidateOptionsMenu()

                @StringRes val resourceId = if (isFavorite) R.string.item_added_to_favorites else R.string.item_removed_from_favorites
                @DrawableRes val iconId = if (isFavorite) R.drawable.ic_favorite_purple_24dp else R.drawable.ic_favorite_outline_purple_24dp
                _floatingMessage!!.showActiveMessageWithTimeout(resourceId, iconId)
            } catch (e: CallException) {
                _host.errorAlert(ErrorUtil.getErrorMessage(activity, e), null)
            } finally {
                _host.dismissActiveDialog()
            }
        }
    }

    private val dashboardItemId: CytefenItemId
        get() = dashboard!!.locator.last

    private val isShowingDetailView: Boolean
        get() = _currentMode == Mode.HtmlDetail || _currentMode == Mode.NonHtmlDetail

    /**
     * The mode is set only after the detail view has switched, and the menu is then invalidated so
     * the detail-only items are recomputed.
     */
    private fun switchToHtmlDetailView(widgetView: View?, widget: GridGanttWidget?) {
        _widgetDetailView!!.switchToHtmlDetailView(widgetView, widget, _displayData, _dashboardView)
        _currentMode = Mode.HtmlDetail
        _host.invalidateOptionsMenu()
    }

    private fun switchToWidgetDetailView(widgetView: View?, widget: Widget?) {
        _widgetDetailView!!.switchToWidgetDetailView(widgetView, widget, _displayData, _dashboardView)
        _currentMode = Mode.NonHtmlDetail
        _host.invalidateOptionsMenu()
    }

    /**
     * Shows the grid and closes the detail view, then resets the mode so refresh, share and
     * favorite return to the menus.
     */
    private fun switchToDashboardView() {
        _dashboardView!!.visibility = View.VISIBLE
        _widgetDetailView!!.close()
        _currentMode = Mode.Dashboard
        _host.invalidateOptionsMenu()
    }

    /**
     * The data is bound again only when setWidgetLayoutMode returns true. An open detail view is
     * closed because it was built for the previous layout.
     */
    private fun setDisplayMode(newMode: ViewMode) {
        if (_dashboardView!!.setWidgetLayoutMode(newMode)) {
            _dashboardView!!.setData(_content!!, _displayData!!, dashboard!!.lastViewMode, null)
            _swipeRefreshLayout!!.setEnabled(_dashboardView!!.isMobileView)
            if (isShowingDetailView) {
                switchToDashboardView()
            }
        }

        _host.invalidateOptionsMenu()
    }

    /**
     * Does nothing before content loads. Otherwise it changes the layout, shows the new mode's
     * name briefly, and saves the mode id on the dashboard so the next load's setData uses it.
     */
    fun onSwitchMode(newMode: ViewMode) {
        if (_content == null) {
            return
        }

        setDisplayMode(newMode)
        @StringRes val resourceId = if (newMode === ViewMode.Desktop) R.string.descriptor_dashboard_mode_desktop else R.string.descriptor_dashboard_mode_mobile
        _floatingMessage!!.showActiveMessageWithTimeout(resourceId, 0)
        dashboard!!.setLastViewMode(newMode.modeId)
        dashboard!!.save()
        ApptentiveEngagement.SIGHTS_VIEW_TOGGLE.report()
    }

    /**
     * The Up arrow is enabled, and the title and logo are hidden.
     */
    override fun onActionBarUpdate(): ActionBarState? {
        return ActionBarState.Builder()
                .showUpEnabled(true)
                .showTitleEnabled(false)
                .showLogoEnabled(false)
                .create()
    }

    private fun initListeners() {
        // One listener object serves both the detail view and the grid, so clicks, expansion and
        // zoom are handled the same way from either.
        val listener = object : WidgetDetailContainerView.Listener {

            override fun onHyperlinkClicked(hyperlink: CellHyperlink) {
                this@DashboardController.onHyperlinkClicked(hyperlink)
            }

            override fun onFailToResolveCytefenLink(urlString: String) {
                _host.errorAlert(resources.getString(R.string.failed_to_resolve_hyperlink), null)
            }

            override fun onUrlClicked(urlString: String) {
                this@DashboardController.onUrlClicked(urlString)
            }

            override fun onExpandView(widgetView: View, widget: Widget) {
                MetricsEvents.makeUIAction(Action.EXPAND_WIDGET).report()

                // The dashboard draw listener is optional, and when present it is told a details
                // draw is starting.
                if (SheetDrawListenerProvider.getDashboardDrawListener() != null) {
                    SheetDrawListenerProvider.getDashboardDrawListener().onDrawStart(DashboardDrawListener.DashboardScreen.DETAILS)
                }

                if (_toolbar != null) {
                    // The toolbar's parent must be an AppBarLayout or the cast throws. The bar is
                    // expanded without animation and its scrolling is frozen while the detail view
                    // is open. onCloseDetailView turns scrolling back on.
                    val appBarLayout = _toolbar!!.parent as AppBarLayout
                    // Force the app bar to expand
                    appBarLayout.setExpanded(true, false)
                }
                setToolbarScrollingState(false)
                this@DashboardController.switchToDetailView(widgetView, widget)
            }

            override fun onZoomToView(widgetView: View, widget: Widget, widgetViewTop: Int) {
                MetricsEvents.makeUIAction(Action.ZOOM_WIDGET).report()
                // Zooms only when the view is a direct child of the grid and has been laid out
                // with a non-zero height.
                if (widgetView.parent === _dashboardView && widgetView.height > 0) {
                    _dashboardView!!.zoomToWidgetView(widgetView, widget, widgetViewTop)
                }
            }

            // Called when the detail view closes. It updates only the mode and the toolbar, and
            // leaves the grid's visibility unchanged.
            override fun onCloseDetailView() {
                setToolbarScrollingState(true)
                _currentMode = Mode.Dashboard
                _host.invalidateOptionsMenu()
            }

            override fun getContentHeight(): Int {
                // Height of the container view in pixels, read at the time of the call. It is 0
                // before layout.
                val contentView = _rootView.findViewById<View>(R.id.container)
                return contentView.height

            }

            // Collapses the app bar and hides the switch-mode button for full screen.
            // onHideFullscreen reverses both, making the button visible again.
            override fun onShowFullscreen() {
                val appBarLayout = _rootView.findViewById<AppBarLayout>(R.id.app_bar)
                appBarLayout.setExpanded(false, false)
                val switchModeFab = _rootView.findViewById<View>(R.id.switch_mode_button)
                switchModeFab.visibility = View.GONE
                MetricsEvents.makeUIAction(Action.EXPAND_WIDGET_EMBEDDED_IFRAME).report()
            }

            override fun onHideFullscreen() {
                val appBarLayout = _rootView.findViewById<AppBarLayout>(R.id.app_bar)
                appBarLayout.setExpanded(true, false)
                val switchModeFab = _rootView.findViewById<View>(R.id.switch_mode_button)
                switchModeFab.visibility = View.VISIBLE
            }
        }

        _widgetDetailView!!.setListener(listener)
        _dashboardView!!.setWidgetActionListener(listener)
        // The button may be absent from the layout. A tap toggles to the other mode based on the
        // grid's current layout.
        _switchModeButton?.setOnClickListener {
            if (_dashboardView != null) {
                val newMode = if (_dashboardView!!.isMobileView)
                    ViewMode.Desktop
                else
                    ViewMode.Mobile
                onSwitchMode(newMode)
            }
        }
    }

    /**
     * A pull starts the same refresh as the menu item. canChildScrollUp defers to the grid, so a
     * pull begins only when the grid is scrolled to its top. The spinner's end offset comes from a
     * dimension resource.
     */
    private fun initSwipeRefreshLayout() {
        _swipeRefreshLayout = _rootView.findViewById(R.id.swipe_refresh_layout)

        _swipeRefreshLayout?.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                showRefreshingProgress()
                refresh(false)
            }
        })
        _swipeRefreshLayout?.setSize(SwipeRefreshLayout.LARGE)
        _swipeRefreshLayout?.setOnChildScrollUpCallback(object : SwipeRefreshLayout.OnChildScrollUpCallback {
            override fun canChildScrollUp(parent: SwipeRefreshLayout, child: View?): Boolean {
                return _dashboardView != null && _dashboardView!!.canScrollUp()
            }

        })
        _swipeRefreshLayout?.setProgressViewOffset(false, 0,
                resources.getDimensionPixelSize(R.dimen.swipe_to_refresh_spinner_ending_position_offset))
    }

    /**
     * Enabled scrolling lets the toolbar scroll away, re-enter on any upward scroll and snap.
     * Flags of 0 keep it pinned.
     */
    fun setToolbarScrollingState(isScrollingEnabled: Boolean) {
        if (_toolbar == null) {
            return
        }
        val params = _toolbar!!.layoutParams as AppBarLayout.LayoutParams
        params.scrollFlags = if (isScrollingEnabled)
            AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or
                    AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS or
                    AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP
        else
            0
    }

    override fun getToolbar(): Toolbar {
        // Throws NullPointerException if the layout has no toolbar.
        return _toolbar!!
    }

    /**
     * The dashboard size category is computed from the widget count, using 0 when there is no
     * content or no widgets. For example, 12 widgets give getDashboardCategory(12). The view type
     * is then attached and the trace stopped.
     */
    internal fun reportLoadSucceeded() {
        FirebaseReporter.addAttribute(UILabel.DASHBOARD_LOAD_UI_AVAILABLE, LoadResult.SUCCEEDED)

        val widgets: List<Widget>? = _content?.widgets
        val category: DashboardCategory = FirebaseMetricsUtil.getDashboardCategory(if (_content != null && widgets != null && !widgets.isEmpty()) widgets.size.toLong() else 0)
        FirebaseReporter.addAttribute(UILabel.DASHBOARD_LOAD_UI_AVAILABLE, category)

        val viewType: DashboardViewType = if (_dashboardView!!.isMobileView) DashboardViewType.MOBILE else DashboardViewType.DESKTOP
        FirebaseReporter.addAttribute(UILabel.DASHBOARD_LOAD_UI_AVAILABLE, viewType)

        reportLoadTrace()
    }

    /**
     * Marks the trace as failed and stops it. Called from both onObjectNotFound and onFailure.
     */
    internal fun reportLoadFailed() {
        FirebaseReporter.addAttribute(UILabel.DASHBOARD_LOAD_UI_AVAILABLE, LoadResult.FAILED)

        reportLoadTrace()
    }


    /**
     * The single stop point for the UI-available trace, shared by the success and failure paths.
     */
    private fun reportLoadTrace() {
        FirebaseReporter.stopTrace(UILabel.DASHBOARD_LOAD_UI_AVAILABLE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

    }

    /**
     * Every visit sets result to false, so a subclass that overrides only the chart case gets true
     * only for a chart that passes its test. Reusing one instance never carries over a result from
     * an earlier widget.
     */
    private open class WidgetVisitor : Widget.Visitor {
        var result: Boolean = false
        override fun visit(chartWidget: ChartWidget) {
            result = false
        }

        override fun visit(metricWidget: MetricWidget) {
            result = false
        }

        override fun visit(sheetSummaryWidget: SheetSummaryWidget) {
            result = false
        }

        override fun visit(freeTextWidget: FreeTextWidget) {
            result = false
        }

        override fun visit(titleWidget: TitleWidget) {
            result = false
        }

        override fun visit(shortcutIconWidget: ShortcutIconWidget) {
            result = false
        }

        override fun visit(shortcutListWidget: ShortcutListWidget) {
            result = false
        }

        override fun visit(gridGanttWidget: GridGanttWidget) {
            result = false
        }

        override fun visit(imageWidget: ImageWidget) {
            result = false
        }

        override fun visit(iFrameWidget: IFrameWidget) {
            result = false
        }

        override fun visit(unknownWidget: UnknownWidget) {
            result = false
        }
    }



}
