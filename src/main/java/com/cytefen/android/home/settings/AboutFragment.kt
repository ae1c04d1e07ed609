/*
 * Runs the About screen: onAttach pulls the three providers from the hosting HomeActivity's
 * component, and onCreateView inflates the view binding. onViewCreated then wires the toolbar to
 * navigation, reports the screen, fills in the app name, version and build, and attaches the click
 * handlers. Two handlers open web documents through intents built by the session intent provider,
 * and the third launches the AboutLibraries acknowledgements screen. Injection in onAttach has to
 * run before onViewCreated, because onViewCreated reads every injected provider.
 */
package com.cytefen.android.home.settings

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.NavigationUI

import com.mikepenz.aboutlibraries.Libs
import com.mikepenz.aboutlibraries.LibsBuilder
import com.mikepenz.aboutlibraries.util.withContext
import com.cytefen.android.framework.providers.AppSettingsProvider
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.framework.providers.SessionIntentProvider
import com.cytefen.android.home.HomeActivity
import com.cytefen.android.home.R
import com.cytefen.android.home.databinding.HomeAboutFragmentBinding
import com.cytefen.android.metrics.MetricsScreen
import com.cytefen.android.util.viewBinding

import javax.inject.Inject

class AboutFragment : Fragment() {

    @Inject
    lateinit var metricsProvider: MetricsProvider

    @Inject
    lateinit var appSettingsProvider: AppSettingsProvider

    @Inject
    lateinit var sessionIntentProvider: SessionIntentProvider

    var binding: HomeAboutFragmentBinding by viewBinding()

    /**
     * The cast throws ClassCastException if the host activity is not a HomeActivity.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (requireActivity() as HomeActivity).homeComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        binding = HomeAboutFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Builds the AboutLibraries screen configuration and starts it as its own activity;
     * requireContext throws if the fragment is not attached when this runs.
     */
    fun startAboutLibrariesActivity() {

        val libsBuilder = LibsBuilder().apply {
            aboutAppName = getString(R.string.app_name)
            aboutShowIcon = true
            aboutShowVersionName = true
            activityTitle = getString(R.string.webdoc_title_acknowledgements)
            aboutDescription = getString(R.string.home_about_acknowledgements_subtext)

            // Library metadata is loaded with the application context rather than the activity
            // context.
            val libsResult = Libs.Builder()
                .withContext(requireContext().getApplicationContext())
                .build()

            libs = libsResult
            aboutMinimalDesign = true

        }
        libsBuilder.start(requireContext())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        with(binding) {
            NavigationUI.setupWithNavController(materialToolbar, NavHostFragment.findNavController(this@AboutFragment))
        }

        metricsProvider.reportScreen(MetricsScreen.ABOUT)

        binding.appNameContent.setText(R.string.app_name_long)
        // A missing version is reported as a non-fatal error and the field is shown empty, so the
        // screen still opens.
        binding.versionContent.text = appSettingsProvider.buildVersion ?: run {
            metricsProvider.reportNonFatal(IllegalStateException(), "missing version value in about")
            ""
        }
        // Same fallback for the build number, with its own message so the two cases stay distinct
        // in reports.
        binding.buildContent.text = appSettingsProvider.buildNumber ?: run {
            metricsProvider.reportNonFatal(IllegalStateException(), "missing build value in about")
            ""
        }

        // URL, title and description strings are resolved at click time and passed with the
        // metrics screen, so the opened page is tracked under TERMS_OF_SERVICE.
        binding.userAgreement.setOnClickListener {
            startActivity(
                sessionIntentProvider.getStartIntent(
                    requireContext(),
                    Uri.parse(getString(R.string.terms_of_service_url)),
                    getString(R.string.webdoc_title_user_agreement),
                    MetricsScreen.TERMS_OF_SERVICE,
                    getString(R.string.user_agreement_web_page_content_description)
                )
            )
        }

        binding.privacyPolicy.setOnClickListener {
            startActivity(
                sessionIntentProvider.getStartIntent(
                    requireContext(),
                    Uri.parse(getString(R.string.privacy_policy_url)),
                    getString(R.string.webdoc_title_privacy_policy),
                    MetricsScreen.PRIVACY_POLICY,
                    getString(R.string.privacy_policy_web_page_content_description)
                )
            )
        }

        // Acknowledgements use the library screen rather than a web document.
        binding.acknowledgements.setOnClickListener {
            startAboutLibrariesActivity()
        }
    }
}
