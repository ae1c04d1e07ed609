/*
 * Runs a search screen that switches between a recent-searches view with suggestions and a results
 * list. It also runs searches as coroutines on the main scope and slides child controllers
 * (filter, barcode capture) over the search view. Editor callbacks go to runSearch or to the
 * suggestion adapter, and runSearch reads the stored filter settings, launches one job at a time
 * and fills _resultsView. The _showingRecentSearchesScreen flag decides which screen is shown, how
 * the action bar looks and what back does. When a child sits on top of _viewControllerSwitcher,
 * menu, action bar, back and metrics calls go to it first. onCreate must run before createView,
 * and onRestoreInstanceState fills the fields that onStart reads to rerun a query or restore typed
 * text.
 */
package com.cytefen.android.activity.homenew.search

import com.cytefen.smsheet.async.CallbackFuture
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.app.ActionBar
import androidx.core.content.ContextCompat

import com.google.android.gms.vision.barcode.Barcode
import com.cytefen.android.R
import com.cytefen.android.activity.barcode.BarcodeCaptureController
import com.cytefen.android.barcode.ui.LinkPromptDialog
import com.cytefen.android.activity.base.DefaultErrorHandler
import com.cytefen.android.framework.activity.CytefenActivity
import com.cytefen.android.activity.homenew.NewHomeTabController
import com.cytefen.android.activity.send.shouldStartLicenseRequestWorkflowForUser
import com.cytefen.android.activity.send.startLicenseRequiredActivityWorkflow
import com.cytefen.android.framework.legacymvc.ViewControllerSwitcherBase
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.ApptentiveEngagement
import com.cytefen.android.metrics.Label
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.metrics.MetricsScreen
import com.cytefen.android.metrics.firebase.FirebaseReporter
import com.cytefen.android.metrics.firebase.LoadResult
import com.cytefen.android.metrics.firebase.UILabel
import com.cytefen.android.model.Home
import com.cytefen.android.model.LocalAccountSettings
import com.cytefen.android.model.Search
import com.cytefen.android.model.Searchable
import com.cytefen.android.model.Session
import com.cytefen.android.model.Sheet
import com.cytefen.android.model.SheetGrid
import com.cytefen.android.framework.legacymvc.ActionBarState
import com.cytefen.android.framework.legacymvc.PersistentViewController
import com.cytefen.android.framework.legacymvc.ViewController
import com.cytefen.android.framework.legacymvc.ViewControllerHost
import com.cytefen.android.framework.legacymvc.ViewControllerWithMenuDelegate
import com.cytefen.android.framework.legacymvc.ViewControllerWithPermissionsDelegate
import com.cytefen.android.util.StringUtil
import com.cytefen.android.util.UriUtil
import com.cytefen.android.util.UrlUtil
import com.cytefen.android.util.await

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

import org.joda.time.DateTime
import org.joda.time.Instant

/**
 * Controller for the search functionality in the app.
 */
class SearchController(
    private val _session: Session,
    private val _persistentId: String,
    private val _bottomBarController: NewHomeTabController.BottomBarController) : ViewController, ViewControllerWithMenuDelegate,
    PersistentViewController, ViewControllerWithPermissionsDelegate, CoroutineScope by MainScope() {

    /**
     * Set in onCreate and read by the context getter, so any use of context before onCreate throws
     * UninitializedPropertyAccessException.
     */
    lateinit var _owner: CytefenActivity
    private lateinit var _actionsController: ViewControllerHost

    /**
     * Bound in createView. Its visibility is read as state: VISIBLE means a search was started
     * since the recent-searches screen last hid it.
     */
    lateinit var _resultsView: SearchResultsView
    /**
     * Stack of child controllers. While its controller is non-null, that child gets menu, action
     * bar, back and metrics calls first.
     */
    private lateinit var _viewControllerSwitcher: ViewControllerSwitcherBase

    lateinit var _searchView: ViewGroup
    lateinit var _rootView: ViewGroup

    /**
     * Created in onCreate. _suggestExecutor feeds it the query constraint, and onDestroy closes
     * it.
     */
    private lateinit var _suggestionsAdapter: SearchSuggestionsListAdapter
    /**
     * Set to the session home in onCreate. It builds every Search in runSearch, and its visitor
     * picks the editor hint.
     */
    private lateinit var _searchable: Searchable
    /**
     * Strip shown only while hasFilter is true; tapping it resets the filter through clearFilter.
     */
    private lateinit var _filterDismissView: View
    /**
     * Assigned only after a search finishes without failure or cancellation, so a saved query is
     * one that produced results.
     */
    private var _latestSearchQuery: String? = null
    /**
     * Only ever filled from restored state; onStart puts it back into the editor.
     */
    private var _latestEditorText: String? = null
    /**
     * Handle of the running search; runSearch cancels it before launching a new one.
     */
    private var _searchJob: Job? = null

    private lateinit var _searchEditor: SearchEditor
    private lateinit var _suggestions: SearchSuggestions
    /**
     * Read by the delayed keyboard callback so that it does not reopen the keyboard on an editor
     * that onDestroy already closed.
     */
    var _isDestroyed = false

    /**
     * Starts false, so the first showRecentSearchesScreen call in onStart does its full setup,
     * while showSearchScreen returns early until that has happened.
     */
    private var _showingRecentSearchesScreen = false

    /**
     * Read from the session on every access instead of being cached.
     */
    private val home: Home
        @Suppress("DEPRECATION")
        get() = _session.home

    /**
     * Resolved through _owner on each access, so it is valid only after onCreate.
     */
    private val context: Context
        @Suppress("DEPRECATION")
        get() = _owner.activity

    /**
     * Reports the child's screen when one is on top, otherwise the search screen.
     */
    override fun reportMetricsScreen() {
        if (_viewControllerSwitcher.controller != null) {
            _viewControllerSwitcher.reportMetricsScreen()
        } else {
            MetricsScreen.SEARCH.report()
        }
    }

    /**
     * _owner is stored first because the context getter, used to build the adapter, depends on it.
     */
    override fun onCreate(owner: CytefenActivity, actionsController: ViewControllerHost) {
        _owner = owner
        _actionsController = actionsController

        _searchResultBehavior.onCreate(owner, actionsController)
        _suggestionsAdapter = SearchSuggestionsListAdapter(context, _suggestionListener)
        _viewControllerSwitcher = ViewControllerSwitcherBase(owner, actionsController)
        _searchable = home
    }

    /**
     * cancel() ends the MainScope, so a pending search job cannot update views after teardown. The
     * closes below assume createView ran, because _suggestions and _searchEditor are lateinit.
     */
    override fun onDestroy(isResumable: Boolean) {
        cancel()
        _viewControllerSwitcher.clearAll()
        _searchResultBehavior.onDestroy()
        _suggestionsAdapter.close()
        _suggestions.close()
        _searchEditor.hideKeyboard()
        _searchEditor.close()
        _isDestroyed = true
    }

    /**
     * Inflates the layout and wires the editor, suggestions and results list. It must follow
     * onCreate, because it uses context and _suggestionsAdapter.
     */
    override fun createView(parent: ViewGroup): View {
        val layoutInflater = LayoutInflater.from(context)
        _rootView = layoutInflater.inflate(R.layout.controller_search, parent, false) as ViewGroup

        _searchView = _rootView.findViewById(R.id.parentSearch)
        with(_searchView) {
            // The editor is inflated without a parent because onActionBarUpdate places it in the
            // action bar as a custom view, not inside _searchView.
            _searchEditor = (View.inflate(this@SearchController.context, R.layout.view_search_editor, null) as SearchEditor).apply {
                setQueryHint(createHint())
                setSuggester(_suggestExecutor)
                setSearcher(_searchExecutor)
                setListener(_searchEditorListener)
                addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                    override fun onViewAttachedToWindow(view: View) {
                        // The keyboard is requested 200 ms after attach. The _isDestroyed check
                        // skips it if the controller was torn down during that delay.
                        view.postDelayed({
                            if (!_isDestroyed) {
                                _searchEditor.showKeyboard()
                            }
                        }, 200)
                    }

                    override fun onViewDetachedFromWindow(view: View) {}
                })

                // don't save the state of the UI. controller keeps track if to show recents view or the searched list
                // additionally we will save the query to search again upon restore.
                isSaveEnabled = false

            }

            //suggestions view init
            val suggestionsUnavailableView = findViewById<View>(R.id.searchSuggestionsUnavailable)
            // Fills the placeholder shown when no suggestions are available with its icon and
            // texts.
            configureSuggestionsUnavailableView(suggestionsUnavailableView)

            val suggestionsView = findViewById<View>(R.id.searchSuggestionsListView)
            // Passed to SearchSuggestions as a click listener. When it fires, makeResultsClickable
            // hides the keyboard and suggestions so the list underneath can be tapped.
            val makeResultsClickable = View.OnClickListener { makeResultsClickable() }
            _suggestions = SearchSuggestions(this@SearchController.context, _suggestionsAdapter, suggestionsUnavailableView, suggestionsView,
                makeResultsClickable)

            //the results list
            _resultsView = findViewById(R.id.results)
            with(_resultsView) {
                // Progress stays hidden until runSearch starts a search.
                setProgressShown(false)
            }
        }

        _filterDismissView = _rootView.findViewById(R.id.filter_dismiss_area)
        _filterDismissView.setOnClickListener { clearFilter() }
        // Initial visibility comes from the stored filter; updateFilter keeps it in sync
        // afterwards.
        _filterDismissView.visibility = if (hasFilter()) View.VISIBLE else View.GONE

        initClickListener()
        initLongClickListener()

        return _rootView
    }

    /**
     * Both screens put the editor in the action bar at full width. The recent-searches screen
     * shows a home button with a clear icon, and the results screen shows an up button.
     */
    override fun onActionBarUpdate(): ActionBarState {
        return if (_viewControllerSwitcher.controller != null) {
            _viewControllerSwitcher.onActionBarUpdate()
        } else {
            val layoutParams = ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT)
            val builder = ActionBarState.Builder()
            if (_showingRecentSearchesScreen) {
                builder.showHomeEnabled(true)
                builder.setIcon(R.drawable.ic_clear_white_24dp)
                builder.setCustomView(_searchEditor, layoutParams)
                builder.showCustomViewEnabled(true)

            } else {
                builder.showUpEnabled(true)
                builder.setCustomView(_searchEditor, layoutParams)
                builder.showCustomViewEnabled(true)
            }
            builder.create()
        }
    }

    /**
     * A child on top gets the menu first. Only if it declines are the search items added to the
     * same menu.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (_viewControllerSwitcher.controller != null) {
            if (_viewControllerSwitcher.onCreateOptionsMenu(menu)) {
                return true
            }
        }

        // The clear item exists only while the editor has text. onTextAppearanceChanged
        // invalidates the menu so this branch runs again when text appears or disappears.
        if (_searchEditor.hasText()) {
            val clearMenuItem = menu.add(Menu.NONE, R.id.menu_clear, 0, R.string.menu_clear)
            clearMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            val clearDrawable = ContextCompat.getDrawable(context, R.drawable.ic_notifications_clear)!!
            clearDrawable.setTint(Color.WHITE)
            clearMenuItem.icon = clearDrawable

        }

        val barcodeMenuItem = menu.add(Menu.NONE, R.id.menu_barcode, 0, R.string.menu_barcode)
        barcodeMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        val barcodeDrawable = ContextCompat.getDrawable(context, R.drawable.ic_barocde_white_24dp)
        barcodeMenuItem.icon = barcodeDrawable

        val filterMenuItem = menu.add(Menu.NONE, R.id.menu_filter, 0, R.string.menu_filter)
        filterMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        val filterDrawable = ContextCompat.getDrawable(context, R.drawable.ic_filter_list_white_24dp)
        filterMenuItem.icon = filterDrawable

        return true
    }

    /**
     * Swaps only the filter icon so that it shows whether a filter is active; the item was added
     * in onCreateOptionsMenu.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        if (_viewControllerSwitcher.controller != null) {
            if (_viewControllerSwitcher.onPrepareOptionsMenu(menu)) {
                return true
            }
        }

        val filterMenuItem = menu.findItem(R.id.menu_filter)
        if (hasFilter()) {
            filterMenuItem.setIcon(R.drawable.ic_filter_filtered_24dp)
        } else {
            filterMenuItem.setIcon(R.drawable.ic_filter_list_white_24dp)
        }

        return true
    }

    /**
     * True when any scope is enabled, when the location is not EVERYWHERE, or when a
     * modified-since duration is set.
     */
    private fun hasFilter(): Boolean {
        val settings = _session.localAccountSettings
        val filterSettings = settings.searchFilterSettings
        for (scope in Search.Scope.values()) {
            if (filterSettings.isScopeEnabled(scope)) {
                return true
            }
        }
        return (filterSettings.location != Search.Location.EVERYWHERE
                || filterSettings.modifiedSinceDuration != null)
    }

    /**
     * After a child on top declines, this handles the three search items and returns false for
     * anything else.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (_viewControllerSwitcher.controller != null) {
            if (_viewControllerSwitcher.onOptionsItemSelected(item)) {
                return true
            }
        }

        when (item.itemId) {
            R.id.menu_barcode -> {
                showBarcodeCapture()
                return true
            }
            R.id.menu_clear -> {
                // Empties the editor and reopens the keyboard; the screen does not change.
                _searchEditor.setText("")
                _searchEditor.showKeyboard()
                return true
            }
            R.id.menu_filter -> {
                // The filter screen is pushed as a child, and its callback runs updateFilter when
                // the filter is saved.
                installChildController(SearchFilterController(_session, _filterCallback))
                return true
            }
        }
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        //empty
    }

    /**
     * Three cases. A restored query such as "budget" switches to the search screen and searches
     * again; the early return skips the load trace and the suggestion check. Restored editor text
     * alone first sets up the recent-searches screen, then switches to the search screen and puts
     * the text back. With neither, only the recent-searches screen is shown.
     */
    override fun onStart() {
        // latest search query and latest search editor will be null on the first launch.
        if (!StringUtil.isEmpty(_latestSearchQuery)) {
            showSearchScreen()
            _searchEditor.searchForText(_latestSearchQuery!!)
            return
        } else {
            // Load recent searches screen if it is the first launch, and the previous state was not saved.

            showRecentSearchesScreen()
            if (!StringUtil.isEmpty(_latestEditorText)) {
                showSearchScreen()
                // Set after showSearchScreen because showRecentSearchesScreen above had emptied
                // the editor.
                _searchEditor.setText(_latestEditorText!!)
            }
            // The load trace is closed only on the paths that do not rerun a query.
            FirebaseReporter.addAttribute(UILabel.SEARCH_LOAD_UI_AVAILABLE, LoadResult.SUCCEEDED)
            FirebaseReporter.stopTrace(UILabel.SEARCH_LOAD_UI_AVAILABLE)
        }

        // Reached only when no saved query was rerun.
        _suggestions.updateSuggestionsAvailability()
    }

    /**
     * A child on top always consumes back: if it does not handle back itself, it is removed.
     * Without a child, back goes from results to recent searches, and from recent searches it
     * returns false so the host handles it.
     */
    override fun onBackPressed(): Boolean {
        if (_viewControllerSwitcher.controller != null) {
            if (!_viewControllerSwitcher.onBackPressed()) {
                uninstallChildController()
            }
            return true
        }

        // The back metric is reported only when no child is on top.
        MetricsEvents.makeBack().report()

        // let the caller handle back when already on the recents view
        if (_showingRecentSearchesScreen) {
            return false
        }

        // On back show the recent searches view
        showRecentSearchesScreen()
        return true
    }

    override fun getController(): ViewController? {
        return _viewControllerSwitcher.controller
    }

    override fun getPersistenceId(): String {
        return _persistentId
    }

    /**
     * Saves exactly one key. The query is saved for rerun only if it is non-empty, results are
     * visible and suggestions are hidden. For example, after searching "plan" the user types more
     * and suggestions appear, so the editor text is saved instead.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        when {
            StringUtil.isEmpty(_latestSearchQuery) ||
                _resultsView.visibility != View.VISIBLE ||
                _suggestions.isShowingSuggestions -> {
                // on rotate we will save the chosen query to research, unless an empty query or suggestion removal
                // occur after search.
                outState.putString(LATEST_EDITOR_TEXT, _searchEditor.text)
            }
            else -> {
                // save the search query so it is run again on restore
                outState.putString(LATEST_QUERY, _latestSearchQuery)
            }
        }
    }

    /**
     * getString yields null for the key that was not saved, so onStart sees only one of the two
     * values.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        // we populate the fields for onStart to work with
        _latestSearchQuery = savedInstanceState.getString(LATEST_QUERY)
        _latestEditorText = savedInstanceState.getString(LATEST_EDITOR_TEXT)
    }

    /**
     * The visitor picks the hint by searchable type: home gives the recent-searches hint, and a
     * sheet or grid gives a hint with its name. The whole hint is then tinted light gray.
     */
    private fun createHint(): Spannable {
        // hintText is lateinit, so it must be set by whichever visit runs before .hintText is
        // read.
        val hintText = _searchable.accept(object : Searchable.Visitor {
            lateinit var hintText: Spannable
                private set

            override fun visit(home: Home) {
                hintText = SpannableString(context.getString(R.string.search_hint_recent_searches))
            }

            override fun visit(sheet: Sheet) {
                hintText = SpannableString(context.getString(R.string.search_hint_sheet, sheet.name))
            }

            override fun visit(grid: SheetGrid) {
                hintText = SpannableString(context.getString(R.string.search_hint_sheet, grid.name))
            }
        }).hintText

        hintText.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(
                    context, R.color.sm_lightergray)), 0, hintText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        return hintText
    }

    /**
     * Search requests from the editor go straight to runSearch.
     */
    private val _searchExecutor: SearchEditor.ISearchExecutor = object : SearchEditor.ISearchExecutor {
        override fun search(query: String) {
            runSearch(query)
        }
    }

    /**
     * Passes the typed query to the adapter as its constraint, then lets onMadeSuggestions decide
     * whether the list is shown.
     */
    private val _suggestExecutor: SearchEditor.ISuggestExecutor = object : SearchEditor.ISuggestExecutor {
        override fun makeSuggestions(query: String?) {
            with(_suggestionsAdapter) {
                setConstraint(query)
                onMadeSuggestions()
            }
        }
    }

    private val _suggestionListener: SearchSuggestionsListAdapter.SuggestionListener =
        object : SearchSuggestionsListAdapter.SuggestionListener {
            // Leaves recent searches, reports the tapped position when known, then hands the text
            // to the editor to search.
            override fun onSuggestionClicked(suggestionString: String, index: Int?) {
                showSearchScreen()
                if (index != null) {
                    MetricsEvents.makeUIAction(Action.SEARCH_PERFORMED, index.toString()).report()
                }
                _searchEditor.searchForText(suggestionString)
            }

            // Reports the removed position when known and rechecks whether any suggestions remain
            // available.
            override fun onRecentSearchDeleted(index: Int?) {
                if (index != null) {
                    MetricsEvents.makeUIAction(Action.RECENT_SEARCH_ITEM_DELETED, index.toString()).report()
                }
                _suggestions.updateSuggestionsAvailability()
            }
        }

    /**
     * Builds search parameters from the filter settings, shows progress and launches a coroutine
     * that fetches and then fills the results list.
     */
    private fun runSearch(query: String) {
        // Don't allow empty searches
        if (StringUtil.isEmpty(query)) {
            return
        }

        FirebaseReporter.startTrace(UILabel.SEARCH_RESULTS_UI_AVAILABLE)

        val searchFilterSettings = _session.localAccountSettings.searchFilterSettings
        // No selected scope means every scope is searched, not none.
        val scopes: List<Search.Scope> = if (searchFilterSettings.isAnyScopeSelected) {
            getEnabledScopesList(searchFilterSettings)
        } else {
            Search.Scope.values().toList()
        }

        // The cutoff is computed once per search from the current time.
        val modifiedSince: Instant? = getModifiedSince(searchFilterSettings)

        onSearchStarted()

        _resultsView.showResultsCount(false)
        _resultsView.setProgressShown(true)

        // A new Search is created for each call; its results are read from the same object after
        // the fetch completes.
        val search = _searchable.createSearch()
        // The previous job is cancelled so that an older, slower search cannot replace the results
        // of a newer one.
        _searchJob?.cancel()
        // Runs only on failure: it hides progress, shows the error and records the trace as
        // failed. Cancellation exceptions do not reach a CoroutineExceptionHandler, so a cancelled
        // search ends silently.
        _searchJob = launch(CoroutineExceptionHandler { _, throwable ->
            // Hide the progress indicator
            _resultsView.setProgressShown(false)
            // Show an error and log details
            DefaultErrorHandler(_owner).onError(throwable, null)
            FirebaseReporter.let {
                it.addAttribute(UILabel.SEARCH_RESULTS_UI_AVAILABLE, LoadResult.FAILED)
                it.stopTrace(UILabel.SEARCH_RESULTS_UI_AVAILABLE)
            }
        }) {
            // The future is awaited without blocking the main thread.
            val searchFuture = search.fetch(query, scopes, searchFilterSettings.location, modifiedSince)
            (searchFuture as CallbackFuture<Any?>).await()
            // Throws if the job was cancelled during the await, for example by a newer runSearch
            // or by onDestroy, so stale results are never shown.
            ensureActive()

            _resultsView.setProgressShown(false)
            _suggestions.assumeSuggestionsAvailable()
            _resultsView.setItems(
                search.results,
                search.resultCount,
                search.totalCount,
                query)
            _resultsView.showResultsCount(true)
            // Stored only here, after success, so onSaveInstanceState never saves a failed or
            // cancelled query.
            _latestSearchQuery = query
            FirebaseReporter.let {
                it.addAttribute(UILabel.SEARCH_RESULTS_UI_AVAILABLE, LoadResult.SUCCEEDED)
                it.stopTrace(UILabel.SEARCH_RESULTS_UI_AVAILABLE)
            }
        }
    }

    /**
     * Turns the relative filter into an absolute cutoff; for example, a seven-day duration gives
     * now minus seven days. With no duration, the result is null.
     */
    private fun getModifiedSince(searchFilterSettings: LocalAccountSettings.SearchFilterSettings): Instant? {
        return when {
            searchFilterSettings.modifiedSinceDuration != null -> {
                DateTime.now().minus(searchFilterSettings.modifiedSinceDuration).toInstant()
            }
            else -> null
        }
    }

    /**
     * Collects the enabled scopes in Search.Scope declaration order.
     */
    private fun getEnabledScopesList(searchFilterSettings: LocalAccountSettings.SearchFilterSettings):
        MutableList<Search.Scope> {

        val enabledScopes = mutableListOf<Search.Scope>()
        for (scope in Search.Scope.values()) {
            if (searchFilterSettings.isScopeEnabled(scope)) {
                enabledScopes += scope
            }
        }
        return enabledScopes
    }

    /**
     * Connects editor events to the menu and to screen switching.
     */
    private val _searchEditorListener: SearchEditor.Listener = object : SearchEditor.Listener {
        override fun onTextAppearanceChanged(textAppeared: Boolean) {
            // Rebuilds the menu so that the clear item follows whether the editor has text.
            _actionsController.invalidateOptionsMenu()
        }

        override fun onFocusChange(hasFocus: Boolean) {
            // Gaining focus leaves the recent-searches screen; losing focus changes nothing.
            if (hasFocus) {
                showSearchScreen()
            }
        }
    }

    /**
     * A tap first clears any checked rows and ends action mode, then records metrics and opens the
     * tapped result. The cast relies on _searchResultBehavior being built as a
     * HomeSearchResultBehavior.
     */
    private fun initClickListener() {
        _resultsView.setOnItemClickListener { _, _, position, _ ->
            _resultsView.deselectAllItems()
            _resultsView.onItemsChanged()
            (_searchResultBehavior as HomeSearchResultBehavior).finishActionMode()

            MetricsEvents.makeUIAction(Action.SEARCH_RESULT_SELECTED, position.toLong()).report()

            val result = _resultsView.getItem(position)
            recordOpenedItem(result)

            _searchResultBehavior.loadResult(result)
        }
    }

    /**
     * A long press checks the row only if the behavior enters action mode for it. It always
     * returns true, which consumes the press so the tap listener does not also fire.
     */
    private fun initLongClickListener() {
        _resultsView.setOnItemLongClickListener { parent, _, position, _ ->
            val result = _resultsView.getItem(position)
            if (_searchResultBehavior.onEnterActionModeForSearchResult(result)) {
                val listView = parent as ListView
                listView.setItemChecked(position, true)

                // If there was an item selected before this one
                if (_selectedItemIndex > -1) {
                    // Ignore the next call to onDestroyActionMode so it does not uncheck
                    _isChangingIndex = true
                }

                // Remembered so that a later long press can tell that a row was already checked.
                _selectedItemIndex = position
                _searchEditor.hideKeyboard()
            }
            true
        }
    }

    /**
     * -1 means no row is checked. For example, long-pressing row 2 and then row 5 sets
     * _isChangingIndex, so the next onActionModeDestroyed only clears the flag instead of
     * unchecking all rows and resetting this index.
     */
    private var _selectedItemIndex = -1
    private var _isChangingIndex = false

    /**
     * Only template, sheet, report and dashboard results report metrics; every other result type
     * reports nothing.
     */
    private fun recordOpenedItem(result: Search.Result) {
        result.accept(object : Search.ResultVisitor {
            override fun visit(template: Search.TemplateResult) {
                MetricsEvents.makeUIAction(Action.TEMPLATED_TAPPED).report()
            }

            override fun visit(result: Search.SheetResult) {
                ApptentiveEngagement.OPEN_SHEET_FROM_SEARCH.report()
                MetricsEvents.makeUIAction(Action.OPENED_SHEET).report()
            }

            override fun visit(result: Search.ReportResult) {
                ApptentiveEngagement.OPEN_REPORT_FROM_SEARCH.report()
                MetricsEvents.makeUIAction(Action.OPENED_REPORT).report()
            }

            override fun visit(result: Search.WorkspaceResult) {}

            override fun visit(result: Search.RowResult) {}

            override fun visit(result: Search.SheetSummaryFieldResult) {}

            override fun visit(result: Search.CommentThreadResult) {}

            override fun visit(result: Search.FolderResult) {}

            override fun visit(result: Search.AttachmentResult) {}

            override fun visit(templateAttachmentResult: Search.TemplateAttachmentResult) {}

            override fun visit(templateCommentThreadResult: Search.TemplateCommentThreadResult) {}

            override fun visit(templateRowResult: Search.TemplateRowResult) {}

            override fun visit(result: Search.TemplateSheetSummaryFieldsResult) {}

            override fun visit(dashboardResult: Search.DashboardResult) {
                MetricsEvents.makeUIAction(Action.OPENED_SIGHT).report()
            }
        })
    }

    /**
     * Does nothing if the screen is already shown. Clearing focus lets a later tap that focuses
     * the editor trigger onFocusChange and return to the search screen. Invalidating the action
     * bar switches it to the clear-icon layout.
     */
    private fun showRecentSearchesScreen() {
        if (_showingRecentSearchesScreen) {
            return
        }

        _showingRecentSearchesScreen = true

        _searchEditor.setText("")
        _searchEditor.hideKeyboard()
        _searchEditor.clearFocus()
        _suggestions.showSuggestions(false)
        _resultsView.visibility = View.GONE
        _actionsController.invalidateActionBar()
    }

    /**
     * Does nothing unless recent searches are showing. It empties old results and shows
     * suggestions according to whether the results list is visible.
     */
    private fun showSearchScreen() {
        if (!_showingRecentSearchesScreen) {
            return
        }

        _showingRecentSearchesScreen = false

        _resultsView.clear()
        _suggestions.showSuggestions(_resultsView.visibility == View.VISIBLE)
        _actionsController.invalidateActionBar()
    }

    /**
     * The bottom bar stays hidden while the capture child is on top; the listener's finish removes
     * the child and shows the bar again.
     */
    private fun showBarcodeCapture() {
        _searchEditor.hideKeyboard()
        _actionsController.invalidateActionBar()

        _bottomBarController.hideBottomBar()

        val barcodeCaptureController = BarcodeCaptureController(object : BarcodeCaptureController.Listener {
            override fun onCaptureSucceeded(barcode: Barcode) {
                handleBarcodeQuery(barcode)
            }

            override fun finish() {
                uninstallChildController()
                _bottomBarController.showBottomBar()
            }
        })

        installChildController(barcodeCaptureController)
    }

    /**
     * A value that is a valid URL opens a prompt; any other value is searched as plain text.
     */
    private fun handleBarcodeQuery(barcode: Barcode) {
        if (UrlUtil.isValidUrl(barcode.rawValue)) {
            val rawValue = barcode.rawValue
            showLinkPrompt(rawValue)
        } else {
            _searchEditor.searchForText(barcode.rawValue)
        }
    }

    /**
     * The prompt shows the link with an http scheme added by UriUtil, but choosing search uses the
     * raw text as scanned.
     */
    private fun showLinkPrompt(link: String) {
        LinkPromptDialog(context,
            UriUtil.getUriWithHttpScheme(link),
            context.getString(R.string.search),
            object : LinkPromptDialog.Listener {
                override fun onSearchClicked() = _searchEditor.searchForText(link)

                override fun onLinkLaunched() {}
            })
            .show()
    }

    /**
     * New suggestions are not shown on the recent-searches screen.
     */
    private fun onMadeSuggestions() {
        if (_showingRecentSearchesScreen) {
            return
        }
        val resultsVisible = _resultsView.visibility == View.VISIBLE
        _suggestions.showSuggestions(resultsVisible)
    }

    /**
     * Making the list visible here is the state that onSaveInstanceState and onMadeSuggestions
     * read.
     */
    private fun onSearchStarted() {
        _suggestions.hideSuggestions()
        _resultsView.clear()
        _resultsView.visibility = View.VISIBLE
    }

    /**
     * Hides the keyboard and suggestions so the results underneath can receive taps.
     */
    private fun makeResultsClickable() {
        _searchEditor.hideKeyboard()
        _suggestions.hideSuggestions()
    }

    /**
     * Sets the icon, header and subheader of the placeholder shown when no suggestions are
     * available.
     */
    private fun configureSuggestionsUnavailableView(view: View) {
        val headerIcon = view.findViewById<ImageView>(R.id.headerIcon)
        headerIcon.setImageDrawable(view.resources.getDrawable(R.drawable.grd_icon_greenhorizontalbars64x64, null))

        val header = view.findViewById<TextView>(R.id.educationalHeader)
        header.setText(R.string.search_suggestions_missing_header)

        val subHeader = view.findViewById<TextView>(R.id.educationalSubheader)
        subHeader.setText(R.string.search_suggestions_missing_subheader)
    }

    /**
     * Hides the keyboard, then pushes the child. Its view is added to _rootView at the parent's
     * bottom edge and slid up to its place, and _searchView is hidden only after the slide ends.
     */
    fun installChildController(childController: ViewController) {
        _searchEditor.hideKeyboard()

        val viewPresenter: ViewControllerSwitcherBase.ViewPresenter = object : ViewControllerSwitcherBase.ViewPresenter {
            override fun getParentViewGroup(): ViewGroup {
                return _rootView
            }

            override fun installView(newView: View, oldView: View?) {
                val parent = _rootView
                parent.addView(newView)
                newView.y = parent.height.toFloat()
                val animator = newView.animate()
                animator.setInterpolator(AccelerateDecelerateInterpolator())
                animator.translationY(0f)
                animator.withEndAction { _searchView.visibility = View.GONE }
            }

            // _searchView is made visible first so that it appears behind the outgoing view. The
            // view is removed and the switcher notified only after it has slid down by its own
            // height.
            override fun uninstallView(
                viewToRemove: View,
                viewToInsert: View?,
                uninstallViewListener: ViewControllerSwitcherBase.UninstallViewListener) {
                _searchView.visibility = View.VISIBLE
                val animator = viewToRemove.animate()
                animator.setInterpolator(AccelerateDecelerateInterpolator())
                animator.translationY(viewToRemove.height.toFloat())
                animator.withEndAction {
                    _rootView.removeView(viewToRemove)
                    uninstallViewListener.onDone()
                }
            }
        }
        _viewControllerSwitcher.addOnTop(childController, viewPresenter)
    }

    /**
     * Pops the top child and reports the search screen again.
     */
    fun uninstallChildController() {
        _viewControllerSwitcher.removeTop()
        MetricsScreen.SEARCH.report()
    }

    /**
     * Built at construction and started in onCreate. Its listener refreshes the list, clears row
     * selection when action mode ends and starts the license workflow when needed.
     */
    private val _searchResultBehavior: ISearchResultBehavior = HomeSearchResultBehavior(_session, object : HomeSearchResultBehavior.Listener {
        override fun onResultsChanged() {
            _resultsView.onItemsChanged()
        }

        override fun onActionModeDestroyed() {
            // A set flag means a new row was just long-pressed, so only this one destroy call is
            // ignored to keep that row checked.
            if (_isChangingIndex) {
                _isChangingIndex = false
            } else {
                _resultsView.deselectAllItems()
                _selectedItemIndex = -1
            }
        }

        // Returns true only when it started the license workflow.
        override fun onLicenseRequired(): Boolean {
            if (shouldStartLicenseRequestWorkflowForUser(_session)) {
                startLicenseRequiredActivityWorkflow(_owner, Label.CREATE_SHEET)
                return true
            }

            return false
        }
    })

    /**
     * Syncs the dismiss strip and the menu icon, then reruns the current editor text. Empty text
     * makes runSearch return without searching.
     */
    private fun updateFilter() {
        if (hasFilter()) {
            _filterDismissView.visibility = View.VISIBLE
        } else {
            _filterDismissView.visibility = View.GONE
        }
        _actionsController.invalidateOptionsMenu()
        val query = _searchEditor.text
        runSearch(query)
    }

    private val _filterCallback: SearchFilterController.Callback = object : SearchFilterController.Callback {
        override fun onFilterSaved() {
            updateFilter()
        }
    }

    /**
     * Replaces the filter with the values built below, assigns the settings object back to the
     * session, then refreshes through updateFilter.
     */
    private fun clearFilter() {
        val localAccountSettings: LocalAccountSettings = _session.localAccountSettings
        val filterSettings = LocalAccountSettings.SearchFilterSettings(
            0,
            Search.Location.EVERYWHERE,
            null)
        localAccountSettings.searchFilterSettings = filterSettings
        _session.localAccountSettings = localAccountSettings
        updateFilter()
    }

    /**
     * Bundle keys used in onSaveInstanceState and onRestoreInstanceState; only one of them is
     * written on each save.
     */
    companion object {
        private const val LATEST_QUERY = "LATEST_QUERY"
        private const val LATEST_EDITOR_TEXT = "LATEST_EDITOR_TEXT"
    }
}
