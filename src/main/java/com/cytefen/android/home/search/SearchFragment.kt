/*
 * Runs a search screen: the host activity's component injects the fragment's dependencies, then
 * onViewCreated builds the search box, filter chips, filter badge, suggestion list and result
 * list, and binds SearchViewModel LiveData to view visibility and content. Every query passes
 * through onSearch, whether it comes from the keyboard, navigation arguments, saved state, a
 * suggestion tap or a barcode scan. onSearch trims and truncates the text and calls the view model
 * in a lifecycle coroutine. Result taps go either to work-apps page intents or to
 * NavigateToSearchItemAction. Injection in onAttach must happen before onViewCreated, and the
 * adapters and badge must exist before observeLiveData registers observers that use them.
 */
package com.cytefen.android.home.search

import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.navigation.ui.setupWithNavController
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.badge.BadgeDrawable
import com.google.android.material.badge.BadgeUtils
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.chip.Chip
import com.cytefen.android.framework.activity.CytefenActivity
import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.framework.model.CytefenItemType
import com.cytefen.android.framework.providers.EnvironmentSettingsProvider
import com.cytefen.android.framework.providers.GridCacheProvider
import com.cytefen.android.framework.providers.LicenseRequestProvider
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.framework.providers.OverrideProvider
import com.cytefen.android.framework.providers.SessionIntentProvider
import com.cytefen.android.framework.util.DefaultErrorHandler
import com.cytefen.android.framework.util.ErrorHandler
import com.cytefen.android.home.HomeActivity
import com.cytefen.android.home.R
import com.cytefen.android.home.common.HomeErrorHandler
import com.cytefen.android.home.common.SearchBottomSheetTimeItem
import com.cytefen.android.home.common.SearchBottomSheetTypeItem
import com.cytefen.android.home.common.SearchTypeAction
import com.cytefen.android.home.common.launchUserTemplate
import com.cytefen.android.home.databinding.HomeSearchFilterChipBinding
import com.cytefen.android.home.databinding.HomeSearchFragmentBinding
import com.cytefen.android.home.di.HomeComponentProvider
import com.cytefen.android.home.search.SearchResultsAdapter.ResultClickListener
import com.cytefen.android.home.search.SearchSuggestionAdapter.SuggestionItemClickListener
import com.cytefen.android.home.search.SearchViewModel.SearchResultViewModelItem
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.metrics.MetricsScreen
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository
import com.cytefen.android.repositories.attachmentmap.AttachmentMapRepository
import com.cytefen.android.repositories.home.HomeRepository
import com.cytefen.android.repositories.searchhistory.SearchHistoryRepository
import com.cytefen.android.repositories.searchhistory.SearchHistoryRepository.SearchHistoryRepositoryItem
import com.cytefen.android.util.HtmlUtil
import com.cytefen.android.util.KeyboardUtil
import com.cytefen.android.util.StringUtil
import com.cytefen.android.util.navigateFrom
import com.cytefen.android.util.viewBinding
import com.cytefen.android.ux.ChoiceBottomSheetDialogFragment
import javax.inject.Inject
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class SearchFragment : Fragment() {
    @Inject
    lateinit var searchViewModel: SearchViewModel

    /**
     * Assigned in onCreateView through the viewBinding delegate and read by every prepare method
     * and observer, so it is only used while a view exists.
     */
    var binding: HomeSearchFragmentBinding by viewBinding()
    val safeArgs by navArgs<SearchFragmentArgs>()
    /**
     * Lives on the fragment instance, not the view, so it stays true when only the view is
     * recreated; the navigation-argument query is therefore applied once.
     */
    private var hasBeenInitialized = false

    @Inject
    lateinit var metricsProvider: MetricsProvider

    /**
     * Not injected; prepareErrorHandler fills it during onViewCreated.
     */
    internal lateinit var errorHandler: ErrorHandler

    @Inject
    lateinit var sessionIntentProvider: SessionIntentProvider

    @Inject
    lateinit var homeRepository: HomeRepository

    @Inject
    lateinit var gridCacheProvider: GridCacheProvider

    @Inject
    lateinit var searchHistoryRepository: SearchHistoryRepository

    @Inject
    lateinit var accountInfoRepository: AccountInfoRepository

    @Inject
    lateinit var environmentSettingsProvider: EnvironmentSettingsProvider

    @Inject
    lateinit var licenseRequestProvider: LicenseRequestProvider

    @Inject
    lateinit var attachmentMapRepository: AttachmentMapRepository

    @Inject
    lateinit var overrideProvider: OverrideProvider

    private lateinit var resultsAdapter: SearchResultsAdapter
    private lateinit var suggestionsAdapter: SearchSuggestionAdapter
    private lateinit var filterBadge: BadgeDrawable
    /**
     * Copy of the latest suggestionsLiveData value, kept so the swipe callback can look up a
     * suggestion's targetObjectId by adapter position.
     */
    private var searchSuggestions: List<SearchHistoryRepositoryItem>? = null
    /**
     * Set just before navigating to the barcode scanner and cleared in onResume, so the scanner's
     * result is read only once after that trip.
     */
    private var expectingBarcode = false
    /**
     * Null until onAttach runs; callers compare with == true, so null acts as false.
     */
    private var isCalledFromWorkApps: Boolean? = null

    /**
     * Adds the text watcher and the editor action listener; returning true from the listener
     * consumes the key or IME action, and returning false leaves it to default handling.
     */
    fun prepareSearchBox() {
        binding.searchInput.editText?.addTextChangedListener(SearchBoxTextWatcher(binding.searchInput, this));

        // search on a hardware enter key press or the keyboard's search action
        binding.searchInput.editText?.setOnEditorActionListener { editTextView, actionId, event ->
            val enterPressedEvent = (event != null && event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_ENTER) ||
                (event == null && actionId == EditorInfo.IME_ACTION_SEARCH)

            // A hardware Enter key counts only on ACTION_DOWN, so its matching ACTION_UP does not
            // start a second search; the soft keyboard's search action arrives with a null event
            // and IME_ACTION_SEARCH.
            if (enterPressedEvent) {
                // The search-performed metric is sent with the value "-1" before the query runs.
                val searchMetric = MetricsEvents.makeUIAction(Action.SEARCH_PERFORMED, "-1")
                metricsProvider.reportEvent(searchMetric)
                onSearch(editTextView.text.toString())
                true
            } else {
                false
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Whether workappScope was passed decides which injection component is used, for both this
        // method and later navigation.
        isCalledFromWorkApps = safeArgs.workappScope != null
        // The host activity must implement HomeComponentProvider, or this cast throws.
        val appComponent = (requireActivity() as HomeComponentProvider).homeComponent

        if (isCalledFromWorkApps == true) {
            val workappScope = safeArgs.workappScope
            // The work-apps component is bound to the scope's manifest, page and persona before
            // injection, so search runs within that app.
            appComponent
                .newWorkAppsSearchComponent()
                .bindManifest(workappScope!!.manifest)
                .bindPage(workappScope.page)
                .bindPersona(workappScope.persona)
                .build()
                .inject(this)
        } else {
            // When hosted by SearchActivity the in-sheet component injects; any other host uses
            // the plain search component.
            if (activity is SearchActivity) {
                appComponent.newInSheetSearchComponent().inject(this)
            } else {
                appComponent.newSearchComponent().inject(this)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Only the last executed query is saved, not the text currently typed in the box.
        val lastQuery = searchViewModel.lastExecutedQueryLiveData.value

        // A null or empty query writes no key, so restoring from this state falls through to the
        // navigation-argument branch in onViewCreated.
        if (lastQuery?.isNotEmpty() == true) {
            outState.putString(SAVED_STATE_QUERY_KEY, lastQuery)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without attaching to the container; the fragment manager attaches the returned
        // root.
        binding = HomeSearchFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // track screen view
        metricsProvider.reportScreen(MetricsScreen.SEARCH)
        // Order matters: the adapters and filterBadge are lateinit and are used inside
        // observeLiveData, so the prepare steps and setupFilterBadge must run before it.
        prepareToolbar()
        prepareSearchBox()
        prepareFilterChips()
        prepareClickListeners()
        prepareRecyclerViews()
        prepareErrorHandler()
        setupFilterBadge()
        observeLiveData()

        val lastQuery = savedInstanceState?.getString(SAVED_STATE_QUERY_KEY)

        // A saved query always wins; otherwise, only on first view creation, the navigation query
        // runs, or an empty box is shown with the keyboard up. For example, after a rotation with
        // "budget" saved, "budget" is searched again. A view recreated from the back stack without
        // saved state runs neither branch and keeps whatever the view model holds.
        when {
            lastQuery != null -> {
                onSearch(lastQuery)
            }

            !hasBeenInitialized -> {
                safeArgs.query?.let {
                    onSearch(it)
                } ?: run {
                    setSearchText("", true)
                }
            }
        }

        hasBeenInitialized = true
    }

    override fun onResume() {
        super.onResume()

        // The scanner passes its result through this destination's savedStateHandle under
        // "barcode_scanned_query"; remove both reads and clears it, and returns null when nothing
        // was scanned.
        if (expectingBarcode) {
            expectingBarcode = false

            val el = findNavController().getBackStackEntry(R.id.search_dest)
                .savedStateHandle
                .remove<String>("barcode_scanned_query")

            if (el != null) {
                onSearch(el)
            }
        }
    }

    fun onSearch(query: String) {
        // Blank input, such as "   ", is ignored without changing the box or calling the view
        // model.
        if (query.isBlank()) {
            return
        }

        // Trims, then truncates to the max_search_length resource with unicodeSafeTruncate; "
        // tasks  " becomes "tasks", and over-long input is cut to that limit.
        val trimmedQuery = StringUtil.unicodeSafeTruncate(query.trim(), resources.getInteger(R.integer.max_search_length))
        // Shows the normalized text and hides the keyboard before the search starts.
        setSearchText(trimmedQuery, false)

        lifecycleScope.launch {
            try {
                // Exceptions from the view model are routed to a fresh DefaultErrorHandler, not to
                // the errorHandler field; if the fragment is detached, activity is null and the
                // error is dropped.
                searchViewModel.onSearch(safeArgs.item, trimmedQuery)
            } catch (throwable: Exception) {
                activity?.let {
                    val errorHandler = DefaultErrorHandler(it as CytefenActivity)
                    errorHandler.onError(throwable, null)
                }
            }
        }

        // Runs right after launching the coroutine, before results arrive, so the list goes back
        // to the top for the new query.
        binding.resultsRecyclerView.scrollToPosition(0)
    }

    /**
     * Selecting all text means the next keystroke replaces the whole query instead of adding to
     * it.
     */
    fun setSearchText(text: String, showKeyboard: Boolean) {
        binding.searchInput.editText?.run {
            setText(text)
            selectAll()
            requestFocus()

            if (showKeyboard) {
                KeyboardUtil.showKeyboardForView(this)
            } else {
                KeyboardUtil.hideKeyboardFromView(this)
            }
        }
    }

    private fun prepareToolbar() {
        // The toolbar is wired to the nav controller first and then replaces its navigation icon
        // with the theme's homeAsUpIndicator; resolveAttribute with resolveRefs true puts the
        // drawable id into resourceId.
        binding.materialToolbar.setupWithNavController(NavHostFragment.findNavController(this))
        (requireActivity() as AppCompatActivity).setSupportActionBar(binding.materialToolbar)
        val outValue = TypedValue()
        this.requireContext().theme.resolveAttribute(R.attr.homeAsUpIndicator, outValue, true);
        binding.materialToolbar.setNavigationIcon(outValue.resourceId)
    }

    private fun prepareClickListeners() {
        // The end icon has two jobs: with text present it clears the box and shows the keyboard;
        // with an empty box it opens the barcode scanner, passing the current item argument along.
        binding.searchInput.setEndIconOnClickListener {
            binding.searchInput.editText?.let {
                it.text?.let { text ->
                    if (text.isNotEmpty()) {
                        setSearchText("", true)
                    } else {
                        // Set before navigating, so the onResume that follows the scanner's return
                        // knows to read the scanned query.
                        expectingBarcode = true
                        findNavController().navigateFrom(
                            R.id.search_dest,
                            R.id.barcode_search_action,
                            Bundle().apply { putParcelable("item", safeArgs.item) }
                        )
                    }
                }
            }
        }

        binding.clearHistory.setOnClickListener {
            lifecycleScope.launch {
                // ClearSearchHistoryAction is built with this fragment and invoked as a function
                // inside the coroutine.
                ClearSearchHistoryAction(this@SearchFragment)()
            }
        }

        binding.filters.setOnClickListener {
            // The bottom-sheet metric is reported before the sheet is shown.
            searchViewModel.reportShowBottomSheet()
            showFilterBottomSheet()
        }
    }

    fun prepareRecyclerViews() {
        // Suggestions List
        suggestionsAdapter = SearchSuggestionAdapter(object : SuggestionItemClickListener {
            // A suggestion with a real target (id not -1 and a type) navigates straight to that
            // object through a result item that carries only the query and id; any other
            // suggestion reruns its query text.
            override fun onItemClick(position: Int, item: SearchHistoryRepositoryItem) {
                searchViewModel.reportSearchSuggestionClicked(position, item)
                val type = item.itemType
                val id = item.targetObjectId
                if ((id != -1L) && type != null) {
                    val cytefenItemId = CytefenItemId(id, type)
                    val query = item.query
                    val entity = SearchResultViewModelItem(query, false, cytefenItemId, null, null, null, null, null)

                    navigateToSearchItem(entity)
                } else {
                    onSearch(item.query)
                }
            }
        })

        binding.suggestionsRecyclerView.apply {
            adapter = suggestionsAdapter
            layoutManager = LinearLayoutManager(this@SearchFragment.requireContext())
        }

        // Swiping a suggestion reports its position, then reads the target id from the cached list
        // at that position; when the cache is null or empty, -1 is passed.
        val itemTouchHelper = ItemTouchHelper(SearchSuggestionSwipeCallback { position, suggestion ->
            metricsProvider.reportEvent(MetricsEvents.makeUIAction(Action.RECENT_SEARCH_ITEM_DELETED, position.toString()))

            val targetId = if (!searchSuggestions.isNullOrEmpty()) {
                searchSuggestions!![position].targetObjectId
            } else {
                -1L
            }

            lifecycleScope.launch {
                clearSearchHistoryAction(suggestion, targetId)
            }
        })

        itemTouchHelper.attachToRecyclerView(binding.suggestionsRecyclerView)

        // Results List
        resultsAdapter = SearchResultsAdapter(
            metricsProvider = metricsProvider,
            _clickListener = object : ResultClickListener {
                // The view model is told about the selection before navigation starts.
                override fun onResultClick(item: SearchResultViewModelItem) {
                    searchViewModel.onItemSelected()
                    navigateToSearchItem(item)
                }
            },
        )

        binding.resultsRecyclerView.apply {
            adapter = resultsAdapter
            layoutManager = LinearLayoutManager(this@SearchFragment.requireContext())
        }
    }

    /**
     * Work-apps searches open pages through their own intents and skip NavigateToSearchItemAction
     * entirely.
     */
    fun navigateToSearchItem(item: SearchResultViewModelItem) {
        // handle workapps navigation
        if (isCalledFromWorkApps == true) {
            onWorkAppsResultClick(item)
            return
        }

        // handle all other search types
        lifecycleScope.launch {
            // The action is created with the item and this fragment, then invoked with the
            // launching coroutine scope.
            NavigateToSearchItemAction(item, this@SearchFragment)(this)
        }
    }

    /**
     * Every observer is tied to viewLifecycleOwner, so observers stop when the view is destroyed
     * and are registered again on each onViewCreated.
     */
    private fun observeLiveData() {
        searchViewModel.showProgressBarLiveData.observe(viewLifecycleOwner) {
            binding.progressBar.visibility = if (it) View.VISIBLE else View.GONE
        }

        searchViewModel.showSuggestionsLiveData.observe(viewLifecycleOwner) {
            binding.suggestionsRecyclerView.visibility = if (it) View.VISIBLE else View.GONE
        }

        searchViewModel.showResultsLiveData.observe(viewLifecycleOwner) {
            binding.resultsRecyclerView.visibility = if (it) View.VISIBLE else View.GONE
        }

        searchViewModel.showResultCountLiveData.observe(viewLifecycleOwner) {
            binding.searchResultCount.visibility = if (it) View.VISIBLE else View.GONE
        }

        searchViewModel.showEmptyStateLiveData.observe(viewLifecycleOwner) {
            binding.emptystateGroup.visibility = if (it) View.VISIBLE else View.GONE
        }

        // The filters button and the chip group share one visibility flag.
        searchViewModel.showFiltersLiveData.observe(viewLifecycleOwner) {
            binding.filters.visibility = if (it) View.VISIBLE else View.GONE
            binding.searchFilterChipgroup.visibility = if (it) View.VISIBLE else View.GONE
        }

        // The recent-searches label, clear button and separator are always shown or hidden
        // together.
        searchViewModel.showClearHistoryLiveData.observe(viewLifecycleOwner) {
            binding.recentSearches.visibility = if (it) View.VISIBLE else View.GONE
            binding.clearHistory.visibility = if (it) View.VISIBLE else View.GONE
            binding.separator.visibility = if (it) View.VISIBLE else View.GONE
        }

        searchViewModel.searchResultsLiveData.observe(viewLifecycleOwner) { items ->
            resultsAdapter.setItems(items)
        }

        searchViewModel.suggestionsLiveData.observe(viewLifecycleOwner) { suggestions ->
            searchSuggestions = suggestions
            suggestionsAdapter.setItems(suggestions)
        }

        searchViewModel.lastExecutedQueryLiveData.observe(viewLifecycleOwner) { searchQuery ->
            if (searchQuery?.isNotEmpty() == true) {
                binding.emptystateIcon.setImageResource(R.drawable.ic_empty_state_no_results)
                // The query is inserted into an HTML-formatted string, and each "<" is replaced by
                // its entity first so it shows as text rather than being read as a tag.
                binding.emptystateTitle.text =
                    HtmlUtil.fromHtml(
                        getString(
                            R.string.home_empty_search_results,
                            searchQuery.replace("<", "&lt;")
                        )
                    )
                binding.emptystateText.text = getString(R.string.home_no_search_results_description)
            } else {
                binding.emptystateIcon.setImageResource(R.drawable.ic_empty_state_search)
                binding.emptystateTitle.text = getString(R.string.home_empty_search_history_title)
                binding.emptystateText.text = getString(R.string.home_empty_search_history_description)
            }
        }

        searchViewModel.searchFilterLiveData.observe(viewLifecycleOwner) { filterWrapper ->
            binding.filters.isSelected = filterWrapper?.filters?.isDefaultFilter()?.not() ?: false
            filterBadge.isVisible = filterWrapper?.isBadgeVisible ?: false

            // A null wrapper or a zero count clears the number, so a visible badge appears without
            // a number; otherwise it shows badgeCount, such as 2.
            if (filterWrapper == null || filterWrapper.badgeCount == 0) {
                filterBadge.clearNumber()
            } else {
                filterBadge.number = filterWrapper.badgeCount
            }

            // Chips were tagged with their SearchTypeAction in prepareFilterChips; each chip's
            // checked state is synced to whether the wrapper's scope includes that action.
            binding.searchFilterChipgroup.children.filterIsInstance<Chip>().forEach { chip ->
                val filterChipAction: SearchTypeAction = chip.tag as SearchTypeAction
                chip.isChecked = filterWrapper!!.hasScope(filterChipAction)
            }
        }
    }

    /**
     * Shows a progress dialog, then runs fallbackOp when the item has no proof URL getter;
     * otherwise resolves the URL and opens the proof screen titled with the bolded display name.
     */
    suspend fun handleProofOrRedirect(
        item: SearchResultViewModelItem,
        fallbackOp: suspend () -> Unit
    ) {
        (requireActivity() as CytefenActivity).showProgress(
            getString(R.string.loading_search_result),
            null
        )

        // getProofUrl is a nullable suspend-style getter, so a missing getter rather than an empty
        // URL decides the fallback path.
        if (item.getProofUrl == null) {
            fallbackOp()
            (requireActivity() as CytefenActivity).dismissActiveDialog()
            return
        }

        // A getter that returns null becomes an IllegalArgumentException; any exception is
        // reported as non-fatal and rethrown to the caller.
        val proofUrl = try {
            item.getProofUrl.invoke() ?: throw IllegalArgumentException("No proof URL found")
        } catch (ex: Exception) {
            metricsProvider.reportNonFatal(ex, "error getting proof url")
            throw ex
        }

        startActivity(
            sessionIntentProvider
                .getStartIntentForProof(
                    requireContext(),
                    boldSearchTerms(item.displayName).toString(),
                    proofUrl
                )
        )

        (requireActivity() as CytefenActivity).dismissActiveDialog()
    }

    /**
     * Every branch uses the work-app manifest's appId and the scope's preview flag. REPORT and
     * SHEET open a page by the item's own id, while ROW, ATTACHMENT, COMMENT_THREAD and
     * SUMMARY_FIELD also need parentItemId as the containing id. Other types are only reported as
     * non-fatal.
     */
    fun onWorkAppsResultClick(
        result: SearchResultViewModelItem
    ) {
        val workappScope = safeArgs.workappScope
        val id = workappScope!!.manifest.appId
        val preview = workappScope.preview

        when (result.itemId.itemType) {
            CytefenItemType.REPORT -> startActivity(
                sessionIntentProvider
                    .getStartActivityForPageIntent(
                        requireActivity(),
                        id,
                        result.itemId.numericId,
                        isPreview = preview
                    )
            )

            CytefenItemType.SHEET -> startActivity(
                sessionIntentProvider
                    .getStartActivityForPageIntent(
                        requireActivity(),
                        id,
                        result.itemId.numericId,
                        isPreview = preview
                    )
            )

            CytefenItemType.ROW -> startActivity(
                sessionIntentProvider
                    .getStartActivityForSheetPageAndSelectedRowIntent(
                        requireActivity(),
                        id,
                        result.parentItemId!!.numericId,
                        result.itemId.numericId,
                        preview
                    )
            )

            CytefenItemType.ATTACHMENT -> startActivity(
                sessionIntentProvider
                    .getStartActivityForGridWithAttachmentIntent(
                        requireActivity(),
                        id,
                        result.parentItemId!!.numericId,
                        result.itemId.numericId,
                        preview
                    )
            )

            CytefenItemType.COMMENT_THREAD -> startActivity(
                sessionIntentProvider
                    .getStartActivityForGridWithCommentThreadIntent(
                        requireActivity(),
                        id,
                        result.parentItemId!!.numericId,
                        result.itemId.numericId,
                        preview
                    )
            )

            CytefenItemType.SUMMARY_FIELD -> startActivity(
                sessionIntentProvider
                    .getStartActivityForSheetPageAndSummaryFieldIntent(
                        requireActivity(),
                        id,
                        result.parentItemId!!.numericId,
                        result.itemId.numericId,
                        preview
                    )
            )

            else -> metricsProvider.reportNonFatal(
                IllegalStateException(),
                "clicked on search result for unexpected type %s",
                result.itemId.itemType.name
            )
        }
        // The result is recorded in search history for every type, including the unexpected ones,
        // after the activity launch has been requested.
        lifecycleScope.launch {
            recordSearchHistoryItem(result)
        }
    }

    /**
     * Prefers the parent over the item itself. For a row result whose parent is a sheet, the
     * sheet's name, numeric id and dbType are stored rather than the row's. Text that is empty
     * after removeSearchTokens records nothing.
     */
    suspend fun recordSearchHistoryItem(result: SearchResultViewModelItem) {
        val text = removeSearchTokens(result.parentDisplayName ?: result.displayName)

        if (text.isEmpty()) {
            return
        }

        val timestamp = System.currentTimeMillis()
        val id = result.parentItemId ?: result.itemId
        val resultId = id.numericId
        val type = result.parentItemId?.itemType?.dbType ?: result.itemId.itemType.dbType

        searchHistoryRepository.recordSearch(text, timestamp, resultId, type)
    }

    fun prepareErrorHandler() {
        // The handler refreshes the home repository when an object is not found.
        errorHandler = HomeErrorHandler(
            cytefenActivity = (requireActivity() as CytefenActivity),
            licenseRequestProvider = licenseRequestProvider,
            onObjectNotFoundHandler = homeRepository::refresh
        )
    }

    fun setupFilterBadge() {
        // The badge starts visible, with offsets taken from dimension resources.
        filterBadge = BadgeDrawable.createFromResource(requireContext(), R.xml.search_filter_badge).apply {
            isVisible = true

            horizontalOffset = resources.getDimensionPixelOffset(R.dimen.search_filter_badge_offset_horizontal)
            verticalOffset = resources.getDimensionPixelOffset(R.dimen.search_filter_badge_offset_vertical)
        }

        // A mutable boolean holder, because the layout listener lambda must change the flag it
        // captures.
        val badgeAttached = Ref.BooleanRef()

        // The badge is attached on the first layout pass, once the button has bounds; later layout
        // changes only move it to the new coordinates.
        binding.filters.addOnLayoutChangeListener { v, _, _, _, _, _, _, _, _ ->
            when (badgeAttached.element) {
                true -> filterBadge.updateBadgeCoordinates(v)
                false -> {
                    BadgeUtils.attachBadgeDrawable(filterBadge, v)
                    badgeAttached.element = true
                }
            }
        }
    }

    /**
     * Builds one chip per action the view model supplies, tagging each chip with its action so the
     * filter observer can map chips back.
     */
    fun prepareFilterChips() {
        val layoutInflater = layoutInflater

        val chipList = binding.searchFilterChipgroup
        for (action in searchViewModel.getFilterChipActions()) {
            val filterChipBinding = HomeSearchFilterChipBinding.inflate(layoutInflater, chipList, false)
            val filterChip = filterChipBinding.root
            filterChip.setText(action.stringId)
            filterChip.tag = action
            // The listener also fires when the searchFilterLiveData observer changes isChecked,
            // not only when the user taps.
            filterChip.setOnCheckedChangeListener { _, isChecked ->
                lifecycleScope.launch {
                    setFilterChipAction(action, isChecked)
                }
            }

            chipList.addView(filterChip)
        }
    }

    /**
     * Runs in a lifecycle coroutine. If the template is not yet in the home repository, the
     * repository is refreshed first. Any exception goes to a DefaultErrorHandler while the
     * activity is attached.
     */
    fun onUserTemplateResultClick(displayName: String, itemId: CytefenItemId) {
        lifecycleScope.launch {
            try {
                val currentEntry = homeRepository.lookup(itemId)

                // the template isn't known yet, so reload the home contents first
                if (currentEntry == null) {
                    homeRepository.refresh()

                    // Stops when the coroutine was cancelled during the refresh, for example
                    // because the fragment was destroyed.
                    if (!isActive) return@launch
                }

                launchUserTemplate(
                    this@SearchFragment,
                    lifecycleScope,
                    homeRepository,
                    sessionIntentProvider,
                    licenseRequestProvider,
                    environmentSettingsProvider,
                    boldSearchTerms(displayName).toString(),
                    itemId,
                    null
                )
            } catch (throwable: Exception) {
                activity?.let {
                    val errorHandler = DefaultErrorHandler(it as CytefenActivity)
                    errorHandler.onError(throwable, null)
                }
            }
        }
    }

    fun showFilterBottomSheet() {
        // The sheet model is built from resources by the view model.
        val bottomSheetView = searchViewModel.getFilterBottomSheetViewModel(resources)
        val fragment = ChoiceBottomSheetDialogFragment.newInstance(
            model = bottomSheetView
        ) { selectedOptions ->
            val selectedSearchTypes = selectedOptions.filterIsInstance<SearchBottomSheetTypeItem>().map { it.action.itemType }
            val selectedSearchTime = selectedOptions.filterIsInstance<SearchBottomSheetTimeItem>().firstOrNull()

            lifecycleScope.launch {
                setTimeFilterAction(selectedSearchTypes, selectedSearchTime)
            }
            // The callback returns true to the bottom sheet after launching the filter update.
            true
        }

        showBottomSheet(fragment)
    }

    private fun showBottomSheet(fragment: BottomSheetDialogFragment) {
        // Requests are ignored before the fragment reaches STARTED, and also when the fragment has
        // no activity.
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            return
        }
        val activity = activity ?: return
        (activity as HomeActivity).showBottomSheet(fragment)
    }
}

/**
 * Bundle key under which onSaveInstanceState stores the last executed query and onViewCreated
 * reads it back.
 */
private const val SAVED_STATE_QUERY_KEY = "last_query"
