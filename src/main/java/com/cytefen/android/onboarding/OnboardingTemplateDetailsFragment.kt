/*
 * Displays an onboarding template's title, description and image from navigation arguments and,
 * when the button is pressed, creates either a sheet set or a single copied sheet from that
 * template, then opens the result. Dependencies are injected in onAttach. onCreateView builds the
 * view binding and the two ConstraintSets, which must exist before onViewCreated sets up the
 * toolbar, content and button and applies the layout for the current orientation. Creation runs in
 * lifecycleScope: it shows a progress dialog, awaits the repository call, reports a metrics event
 * with the quick-access choice and starts an activity, and any exception goes to
 * SheetCreationErrorHandler.
 */
package com.cytefen.android.onboarding

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.navArgs
import androidx.navigation.ui.NavigationUI
import com.cytefen.android.framework.activity.CytefenActivity
import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.framework.providers.LicenseRequestProvider
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.framework.providers.SessionIntentProvider
import com.cytefen.android.framework.util.SheetCreationErrorHandler
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.onboarding.databinding.OnboardingTemplateDetailsFragmentBinding
import com.cytefen.android.onboarding.di.OnboardingComponentFactory
import com.cytefen.android.repositories.home.HomeRepository
import com.cytefen.android.repositories.templates.TemplatesRepository
import com.cytefen.android.util.ScreenUtil
import com.cytefen.android.util.viewBinding
import javax.inject.Inject
import kotlinx.coroutines.launch

/** Shows details about an onboarding template, and creates it on request. */
class OnboardingTemplateDetailsFragment : Fragment() {
    var binding: OnboardingTemplateDetailsFragmentBinding by viewBinding()
    val safeArgs: OnboardingTemplateDetailsFragmentArgs by navArgs()
    @Inject lateinit var templatesRepository: TemplatesRepository
    @Inject lateinit var metricsProvider: MetricsProvider
    @Inject lateinit var sessionIntentProvider: SessionIntentProvider
    @Inject lateinit var homeRepository: HomeRepository
    @Inject lateinit var licenseRequestProvider: LicenseRequestProvider

    /**
     * Both sets are filled once in onCreateView from the portrait and landscape layout resources
     * and hold only constraints; updateConstraints copies one of them onto the root view.
     */
    private val portraitConstraints = ConstraintSet()
    private val landscapeConstraints = ConstraintSet()

    /**
     * Injection must happen here, before any of the lateinit fields above is read; when
     * createOnboardingComponent returns null, the host activity is finished instead of injecting.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (requireActivity().applicationContext as OnboardingComponentFactory).createOnboardingComponent()?.inject(this)
            ?: requireActivity().finish()
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = OnboardingTemplateDetailsFragmentBinding.inflate(inflater, container, false)

        // Cloning reads the constraints out of each layout resource, and applyTo matches them to
        // child views by id, so both layouts must use the ids found in the inflated binding.
        portraitConstraints.clone(requireContext(), R.layout.onboarding_template_details_fragment)
        landscapeConstraints.clone(requireContext(), R.layout.onboarding_template_details_fragment_landscape)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        prepareToolbar()
        prepareTemplateDetails()
        prepareCreateTemplateButton()
        // Applies the constraints for the current orientation on first display;
        // onConfigurationChanged repeats this on later orientation changes.
        updateConstraints()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateConstraints()
    }

    private fun prepareToolbar() {
        NavigationUI.setupWithNavController(binding.materialToolbar, NavHostFragment.findNavController(this))
        binding.materialToolbar.setTitle(safeArgs.titleResId)
    }

    fun prepareTemplateDetails() = with(binding) {
        title.setText(safeArgs.titleResId)
        description.setText(safeArgs.descriptionResId)
        image.setImageResource(safeArgs.imageResId)
        // The quick-access checkbox label differs for sheet sets and single sheets; its checked
        // state is read again by createTemplate and by the metrics event.
        quickAccess.setText(if(safeArgs.isTemplateSet) R.string.onboarding_email_template_set else R.string.onboarding_email_template)
    }

    fun prepareCreateTemplateButton() {
        binding.createTemplate.setOnClickListener {
            // Any exception from showing progress, creating or launching is passed to
            // SheetCreationErrorHandler with an empty callback, so dismissActiveDialog is reached
            // only when creation and launch both succeed.
            lifecycleScope.launch {
                try {
                    val loadingTextId = if (safeArgs.isTemplateSet) R.string.creating_sheet_set else R.string.creating_sheet
                    (requireActivity() as CytefenActivity).showDelayedProgress(getString(loadingTextId), null)
                    launchCreatedTemplate(createTemplate())
                    (requireActivity() as CytefenActivity).dismissActiveDialog()
                } catch (e: Exception) {
                    SheetCreationErrorHandler(requireActivity() as CytefenActivity, licenseRequestProvider) {}.onError(e, null)
                }
            }
        }
    }

    /**
     * Suspends until the repository returns the new home item. A template set goes through
     * createSheetSetFromTemplate; otherwise the template is duplicated as one sheet named with the
     * template's title string and placed under HOME_ALL_ITEMS. Both paths pass the quick-access
     * checkbox state.
     */
    suspend fun createTemplate(): HomeRepository.HomeItem.Content {
        return if (safeArgs.isTemplateSet) {
            homeRepository.createSheetSetFromTemplate(safeArgs.templateId, binding.quickAccess.isChecked)
        } else {
            homeRepository.duplicateSheet(
                getString(safeArgs.titleResId),
                safeArgs.templateId,
                true,
                binding.quickAccess.isChecked,
                CytefenItemId.HOME_ALL_ITEMS
            )
        }
    }

    /**
     * Reports USE_ONBOARDING_TEMPLATE with the label and quick-access flag before navigating. A
     * sheet set returns to home, refreshed on the new item, and this activity is not finished. A
     * single sheet opens directly in the template's preferred view, and the onboarding activity is
     * finished.
     */
    fun launchCreatedTemplate(createdItem: HomeRepository.HomeItem.Content) {
        metricsProvider.reportEvent(
            MetricsEvents.makeActionWithFlag(
                Action.USE_ONBOARDING_TEMPLATE,
                safeArgs.metricsLabel,
                binding.quickAccess.isChecked
            )
        )

        if (safeArgs.isTemplateSet) {
            startActivity(sessionIntentProvider.getHomeAndRefreshIntent(
                requireContext(),
                createdItem.itemId
            ))
        } else {
            startActivity(sessionIntentProvider.getStartIntentWithViewMode(
                requireContext(),
                createdItem.itemId,
                templatesRepository.getPreferredView(safeArgs.templateId)
            ))
            requireActivity().finish()
        }
    }

    /**
     * Chooses by the orientation that ScreenUtil reads from the root view's context, not by the
     * Configuration passed to onConfigurationChanged.
     */
    private fun updateConstraints() {
        if (ScreenUtil.isLandscape(binding.root.context)) {
            landscapeConstraints.applyTo(binding.root)
        } else {
            portraitConstraints.applyTo(binding.root)
        }
    }
}
