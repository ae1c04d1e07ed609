/*
 * Lets the user pick a template category from a spinner, scroll a horizontal list of templates,
 * name the new sheet and create it, either in the workspace given by the navigation arguments or
 * in a new workspace named through a dialog. The view model supplies categories, templates,
 * refresh, progress and error state, and the created item. The fragment keeps the chosen template
 * in its own LiveData, which drives the detail views and the create button. Saved category,
 * template id and sheet name are read into restore fields and applied once by the first observer
 * callback that can use them. After creation it reports a metric, starts a session activity and
 * finishes the host activity.
 */
package com.cytefen.android.templategallery

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.navigation.ui.NavigationUI
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.ListPreloader
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader
import com.bumptech.glide.util.FixedPreloadSizeProvider
import com.cytefen.android.framework.activity.CytefenActivity
import com.cytefen.android.framework.di.ViewModelFactory
import com.cytefen.android.framework.glide.GlideApp
import com.cytefen.android.framework.providers.LicenseRequestProvider
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.framework.providers.SessionIntentProvider
import com.cytefen.android.framework.util.DefaultErrorHandler
import com.cytefen.android.framework.util.SheetCreationErrorHandler
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.metrics.MetricsScreen
import com.cytefen.android.metrics.firebase.FirebaseReporter
import com.cytefen.android.metrics.firebase.UILabel
import com.cytefen.android.repositories.home.HomeRepository
import com.cytefen.android.repositories.templates.TemplatesRepository
import com.cytefen.android.templategallery.databinding.TemplateGalleryFragmentBinding
import com.cytefen.android.templategallery.di.TemplateGalleryComponentFactory
import com.cytefen.android.util.viewBinding
import com.cytefen.android.ux.NameChangeDialogFragment
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TemplateGalleryFragment : Fragment() {
    private val safeArgs: TemplateGalleryFragmentArgs by navArgs()
    /**
     * Current template choice. It is set only by the template adapter's selection callback, read
     * by the create button and written out in onSaveInstanceState.
     */
    private val selectedTemplateLiveData = MutableLiveData<TemplateGalleryViewModel.Template>()

    /**
     * Filled by getThumbnailDimens. Until then they are 0, so it must run before
     * prepareRecyclerView hands them to the preloader.
     */
    private var templateThumbnailWidthPx = 0
    private var templateThumbnailHeightPx = 0

    private lateinit var categoryAdapter: TemplateGalleryCategoryAdapter
    /**
     * One-shot restore values. Each observer that applies one sets it back to null, so later
     * LiveData emissions keep the user's current choice instead.
     */
    private var selectedCategoryToRestore: TemplateGalleryViewModel.Category? = null
    private var selectedTemplateIdToRestore: Long? = null
    private var newSheetNameToRestore: String? = null
    private var binding: TemplateGalleryFragmentBinding by viewBinding()

    /**
     * Builds the view model from a component the application creates, passing the
     * SavedStateHandle. The `!!` throws if the application returns no component.
     */
    private val viewModel: TemplateGalleryViewModel by viewModels {
        ViewModelFactory(this) { stateHandle ->
            val component = (requireActivity().applicationContext as TemplateGalleryComponentFactory)
                .createTemplateGalleryComponent()
            component!!.templateGalleryViewModelFactory().create(stateHandle)
        }
    }

    @Inject
    lateinit var homeRepository: HomeRepository

    @Inject
    lateinit var templatesRepository: TemplatesRepository

    @Inject
    lateinit var metricsProvider: MetricsProvider

    @Inject
    lateinit var licenseRequestProvider: LicenseRequestProvider

    @Inject
    lateinit var sessionIntentProvider: SessionIntentProvider

    /**
     * The application context must implement TemplateGalleryComponentFactory or the cast throws.
     * With a null component nothing is injected and the host activity is finished, leaving the
     * lateinit fields unset.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        val appContext = requireActivity().applicationContext
        val component = (appContext as TemplateGalleryComponentFactory).createTemplateGalleryComponent()

        if (component != null) {
            component.inject(this)
        } else {
            requireActivity().finish()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = TemplateGalleryFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        FirebaseReporter.stopTrace(UILabel.HOME_LOAD_UI_AVAILABLE)

        NavigationUI.setupWithNavController(binding.materialToolbar, NavHostFragment.findNavController(this))
        metricsProvider.reportScreen(MetricsScreen.SHEET_TEMPLATE_PICKER)
        setHasOptionsMenu(true)

        // Order matters: thumbnail sizes feed the preloader, and categoryAdapter (lateinit) must
        // exist before the categories observer can run.
        getThumbnailDimens()
        prepareCategorySpinner()
        prepareClickListeners()
        prepareRecyclerView()
        prepareEditText()
        observeLiveData()

        // These can be read after the observers are registered because LiveData only delivers to
        // viewLifecycleOwner observers once the view lifecycle is started, which is later than
        // onViewCreated.
        selectedCategoryToRestore = savedInstanceState?.getParcelable(KEY_CATEGORY)
        selectedTemplateIdToRestore = savedInstanceState?.getLong(KEY_TEMPLATE)
        newSheetNameToRestore = savedInstanceState?.getString(KEY_NEW_SHEET_NAME)
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume. If the refresh fails, the default handler reports the error and
        // its callback pops this screen off the back stack. The cast assumes the host is a
        // CytefenActivity.
        lifecycleScope.launch {
            try {
                viewModel.refreshIfStale()
            } catch (ex: Exception) {
                activity?.let { DefaultErrorHandler(it as CytefenActivity).onError(ex) { findNavController().popBackStack() } }
            }
        }
    }

    /**
     * The spinner's selectedItem is null while its adapter is empty, and a template id is stored
     * only once one is chosen. The sheet name is always stored, even when empty.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val bundle = Bundle()

        (binding.categorySpinner.selectedItem as TemplateGalleryViewModel.Category?)
            ?.let { outState.putParcelable(KEY_CATEGORY, it) }
        selectedTemplateLiveData.value
            ?.let { outState.putLong(KEY_TEMPLATE, it.id) }

        outState.putString(KEY_NEW_SHEET_NAME, binding.newSheetName.text.toString())
    }

    private fun getThumbnailDimens() {
        templateThumbnailWidthPx = resources.getDimensionPixelSize(R.dimen.templategallery_thumbnail_width)
        templateThumbnailHeightPx = resources.getDimensionPixelSize(R.dimen.templategallery_thumbnail_height)
    }

    /**
     * Selections the observer makes with setSelection reach onItemSelected too, so restored and
     * default categories go to the view model the same way user picks do. The suspend call is
     * launched on lifecycleScope.
     */
    private fun prepareCategorySpinner() {
        val context = requireContext()
        categoryAdapter = TemplateGalleryCategoryAdapter(context)
        binding.categorySpinner.adapter = categoryAdapter
        binding.categorySpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                lifecycleScope.launch {
                    viewModel.setCategorySelection(binding.categorySpinner.getItemAtPosition(position) as TemplateGalleryViewModel.Category)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }

    /**
     * Does nothing until a template is selected. The name is read from the edit text at click
     * time.
     */
    private fun prepareClickListeners() {
        binding.createSheet.setOnClickListener {
            val selectedTemplate = selectedTemplateLiveData.value
            if (selectedTemplate != null) {
                val destinationItemId = safeArgs.destinationItemId
                // Both conditions are required. A missing destination id, or a destination outside
                // a workspace, falls through to the new-workspace dialog.
                if (safeArgs.destinationIsInWorkspace && destinationItemId != null) {
                    // Create the sheet from the specified template within the requested workspace.
                    viewLifecycleOwner.lifecycleScope.launch {
                        viewModel.createSheetFromTemplate(
                            selectedTemplate,
                            binding.newSheetName.text.toString(),
                            includeData = binding.includeData.isChecked,
                            destinationItemId = destinationItemId
                        )
                    }
                } else {
                    // Prompt the user for the name of the workspace they'd like to create
                    // and then create the sheet within the newly created workspace.
                    NameChangeDialogFragment.newInstance(
                        titleTextResId = R.string.title_create_workspace_dialog,
                        messageTextResId = R.string.description_create_workspace_dialog,
                        defaultValue = getString(R.string.hint_create_workspace_dialog),
                        checkboxDefaultValue = binding.includeData.isChecked,
                        positiveButtonTextResId = R.string.button_create_workspace_dialog
                    ) { workspaceName, includeData ->
                        viewLifecycleOwner.lifecycleScope.launch {
                            // The dialog's checkbox, seeded from includeData, decides includeData
                            // here. The sheet name is read when the dialog confirms, not when the
                            // button was clicked.
                            viewModel.createSheetFromTemplate(
                                selectedTemplate,
                                binding.newSheetName.text.toString(),
                                includeData = includeData,
                                newWorkspaceName = workspaceName
                            )
                        }
                    }
                        .show(parentFragmentManager, "NameChangeDialogFragment")
                }
            }
        }
    }

    /**
     * While scrolling, the preloader asks TemplateGalleryPreloadModelProvider for image URLs up to
     * TEMPLATE_PRELOAD_MAX_COUNT positions ahead and requests them at the fixed thumbnail size.
     */
    private fun prepareRecyclerView() {
        binding.recyclerView.let {
            it.addOnScrollListener(
                RecyclerViewPreloader(
                    requireActivity(),
                    TemplateGalleryPreloadModelProvider(),
                    FixedPreloadSizeProvider(templateThumbnailWidthPx, templateThumbnailHeightPx),
                    TEMPLATE_PRELOAD_MAX_COUNT
                )
            )
            it.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
            // The selection callback records the template, which updates the detail views, then
            // scrolls that position into view, smoothly only when asked to.
            it.adapter = TemplateGalleryTemplateAdapter(requireContext()) { position, template, smoothScroll ->
                selectedTemplateLiveData.value = template
                if (smoothScroll) {
                    binding.recyclerView.smoothScrollToPosition(position)
                } else {
                    binding.recyclerView.scrollToPosition(position)
                }
            }
        }
    }

    /**
     * The create button is enabled only for a non-empty name; a null Editable counts as empty.
     * Setting a template's default name in the template observer also passes through here.
     */
    private fun prepareEditText() {
        binding.newSheetName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                binding.createSheet.isEnabled = s?.toString()?.isNotEmpty() ?: false
            }
        })
    }

    private fun observeLiveData() {
        // When the adapter already holds exactly this list, the update is skipped so repeated
        // emissions don't reset the spinner.
        viewModel.categoriesLiveData.observe(viewLifecycleOwner) { categories ->
            val currentAdapter = categoryAdapter

            if (!currentAdapter.containsExactly(categories)) {
                // A saved category takes priority over the spinner's current item. It is captured
                // before clear() empties the adapter.
                val latestCategorySelection =
                    selectedCategoryToRestore ?: binding.categorySpinner.selectedItem as TemplateGalleryViewModel.Category?
                selectedCategoryToRestore = null
                currentAdapter.clear()
                currentAdapter.addAll(categories)

                if (latestCategorySelection == null) {
                    binding.categorySpinner.setSelection(0)
                } else {
                    // Found by equals on Category. For example, a selection that sat at index 2 of
                    // the old list and appears at index 4 of the new one becomes 4; a selection no
                    // longer present falls back to 0.
                    val selectionIndex = categories.indexOf(latestCategorySelection)
                    binding.categorySpinner.setSelection(if (selectionIndex == -1) 0 else selectionIndex)
                }
            }
        }

        // The same exact-contents check prevents repeated emissions from resetting the user's
        // template.
        viewModel.templatesLiveData.observe(viewLifecycleOwner) { templates ->
            val currentAdapter = binding.recyclerView.adapter as TemplateGalleryTemplateAdapter

            if (!currentAdapter.containsExactly(templates)) {
                // Captured before setItems replaces the list, so the current choice can be found
                // again in the new list.
                var newTemplateIdToSelect: Long? = selectedTemplateLiveData.value?.id
                currentAdapter.setItems(templates)
                if (templates.isNotEmpty()) {
                    // A saved id wins over the current one. With ids [7, 9, 12], a preferred id of
                    // 9 selects index 1, and an id of 30 or no id selects index 0.
                    newTemplateIdToSelect = selectedTemplateIdToRestore ?: newTemplateIdToSelect
                    val index = templates.indexOfFirst { newTemplateIdToSelect == it.id }

                    if (index != -1) {
                        currentAdapter.setSelectedItem(index, false)
                    } else {
                        currentAdapter.setSelectedItem(0, false)
                    }

                    // Cleared only when the list is non-empty, so an empty first load keeps the
                    // saved id for the next emission.
                    selectedTemplateIdToRestore = null
                }
            }
        }

        viewModel.refreshingLiveData.observe(viewLifecycleOwner) { refreshing ->
            with(binding.refreshingProgressBar) {
                // INVISIBLE rather than GONE keeps the bar's space, so the layout doesn't shift
                // while refreshing.
                visibility = if (refreshing) View.VISIBLE else View.INVISIBLE
            }
        }

        // Each newly selected template resets the detail views. A blank template hides the
        // include-data checkbox and unchecks it, so creation then passes false.
        selectedTemplateLiveData.observe(viewLifecycleOwner) { template ->
            with(binding) {
                templateTitle.text = template.name
                templateDescription.text = template.description
                includeData.visibility = if (template.isBlank) View.GONE else View.VISIBLE
                includeData.isChecked = !template.isBlank
                // A restored name wins once and is then cleared, so later template changes show
                // that template's default name.
                newSheetName.setText(newSheetNameToRestore ?: template.newSheetDefaultName)
            }

            newSheetNameToRestore = null
        }

        // Progress is shown and dismissed through the host activity, using the string resource
        // carried by the event.
        viewModel.showProgressLiveData.observe(viewLifecycleOwner) {
            if (it.show) {
                with(requireActivity() as CytefenActivity) {
                    showProgress(this@TemplateGalleryFragment.getString(it.progressString), null)
                }
            } else {
                with(requireActivity() as CytefenActivity) {
                    dismissActiveDialog()
                }
            }
        }

        // Any progress dialog is dismissed before the error is handled. The handler's callback
        // marks the home data stale and leaves this screen.
        viewModel.errorLiveData.observe(viewLifecycleOwner) {
            lifecycleScope.launch(Dispatchers.Main) {
                val activity = requireActivity() as CytefenActivity
                activity.dismissActiveDialog()
                SheetCreationErrorHandler(activity, licenseRequestProvider) {
                    homeRepository.markAsStale()
                    findNavController().popBackStack()
                }.onError(it, null)
            }
        }

        // Reports the creation with the template name, then opens the new item in the view mode
        // the templates repository prefers for that template id.
        viewModel.newItemLiveData.observe(viewLifecycleOwner) {
            val action = MetricsEvents.makeUIAction(Action.CREATE_SHEET, it.template.name)
            metricsProvider.reportEvent(action)

            startActivity(
                sessionIntentProvider.getStartIntentWithViewMode(
                    requireContext(),
                    it.itemId,
                    templatesRepository.getPreferredView(it.template.id)
                )
            )

            // Finishes the host activity after starting the session.
            requireActivity().finish()
        }
    }

    /**
     * Supplies one image URL per position. A missing template list or a null imageUrl makes `!!`
     * throw NullPointerException, which is caught, so that position preloads nothing.
     */
    private inner class TemplateGalleryPreloadModelProvider : ListPreloader.PreloadModelProvider<String> {
        override fun getPreloadItems(position: Int): List<String> {
            return try {
                val item = viewModel.templatesLiveData.value!![position].imageUrl!!
                return listOf(item)
            } catch (e: NullPointerException) {
                emptyList()
            }
        }

        /**
         * Uses the same width and height as the FixedPreloadSizeProvider given to
         * RecyclerViewPreloader.
         */
        override fun getPreloadRequestBuilder(item: String): RequestBuilder<*> {
            return GlideApp.with(this@TemplateGalleryFragment)
                .load(item)
                .override(templateThumbnailWidthPx, templateThumbnailHeightPx)
        }
    }

    /**
     * These are the Bundle keys for the three restore values. The preload count is how many
     * positions ahead the preloader fetches.
     */
    companion object {
        private const val KEY_CATEGORY = "category_to_restore"
        private const val KEY_TEMPLATE = "template_id_to_restore"
        private const val KEY_NEW_SHEET_NAME = "new_sheet_name_to_restore"
        private const val TEMPLATE_PRELOAD_MAX_COUNT = 10
    }
}
