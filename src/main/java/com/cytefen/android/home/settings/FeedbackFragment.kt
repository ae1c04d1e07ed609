/*
 * Hosts a web feedback form inside a WebFormView. After injection in onAttach, the fragment
 * creates its SettingsApiService from the authenticated Retrofit instance. onCreate registers a
 * back handler that lets the form step back first. onViewCreated configures the form view and
 * loads a URL prefilled with region, app version and the user's name and email. File picking goes
 * out through startActivityForResult with REQUEST_WEBVIEW_SELECT_FILE, and the picked Uri comes
 * back through onActivityResult to the form view. The inner listeners turn load errors into a
 * toast.
 */
package com.cytefen.android.home.settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.ui.NavigationUI

import com.cytefen.android.framework.model.ServerRegion
import com.cytefen.android.framework.providers.AppSettingsProvider
import com.cytefen.android.framework.providers.EnvironmentSettingsProvider
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.framework.providers.UserSettingsProvider
import com.cytefen.android.home.HomeActivity
import com.cytefen.android.home.R
import com.cytefen.android.home.databinding.HomeFeedbackFragmentBinding
import com.cytefen.android.home.settings.network.SettingsApiService
import com.cytefen.android.metrics.MetricsScreen
import com.cytefen.android.util.viewBinding
import com.cytefen.android.webview.view.WebDocView
import com.cytefen.android.webview.view.WebFormView

import javax.inject.Inject

import retrofit2.Retrofit

class FeedbackFragment : Fragment() {

    @Inject
    lateinit var metricsProvider: MetricsProvider

    @Inject
    lateinit var userSettingsProvider: UserSettingsProvider

    @Inject
    lateinit var appSettingsProvider: AppSettingsProvider

    @Inject
    lateinit var environmentSettingsProvider: EnvironmentSettingsProvider

    @Inject
    lateinit var authenticatedRetrofit: Retrofit

    lateinit var settingsApiService: SettingsApiService

    var binding: HomeFeedbackFragmentBinding by viewBinding()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (requireActivity() as HomeActivity).homeComponent.inject(this)
        // Must follow inject, since authenticatedRetrofit is only set by that call.
        settingsApiService = authenticatedRetrofit.create(SettingsApiService::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Tied to this fragment as lifecycle owner, so the callback only intercepts back presses
        // while the fragment is at least started and is removed when it is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            // When the form cannot go back any further, the fragment itself is popped from the
            // navigation stack.
            if (!binding.webFormView.attemptBackwardNavigation())
                findNavController().popBackStack()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = HomeFeedbackFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        with(binding) {
            NavigationUI.setupWithNavController(materialToolbar, NavHostFragment.findNavController(this@FeedbackFragment))
        }

        metricsProvider.reportScreen(MetricsScreen.FEEDBACK)
        initFeedbackWebForm()

    }

    fun initFeedbackWebForm() {
        with(binding) {

            webFormView.apply {
                // No zoom; links open with an intent, as in the other web forms.
                initSettings(false, true, null)
                setWebFormViewListener(WebFormListener())
                setWebViewListener(WebViewListener())
                enableFileUpload()
                setShowLoading(true)
                // Null version or profile fields are passed as empty strings, so the URL builder
                // never receives null.
                val originValue = getOriginValueForUrl()
                val appVersion = appSettingsProvider.buildVersion ?: ""
                val userFirstName = userSettingsProvider.firstName ?: ""
                val userLastName = userSettingsProvider.lastName ?: ""
                val userEmail = userSettingsProvider.emailAddress ?: ""
                loadUrl(
                    buildFeedbackFormUrl(
                        origin = originValue,
                        mobileAppVersion = appVersion,
                        firstName = userFirstName,
                        lastName = userLastName,
                        workEmail = userEmail
                    )
                )
            }
        }
    }

    // Supports only two hosts
    fun getOriginValueForUrl(): String {
        // COMMERCIAL_US maps to com-us and EUROPE to com-eu; every other region value yields
        // unknown.
        return when (environmentSettingsProvider.getServerRegion()) {
            ServerRegion.COMMERCIAL_US -> "com-us"
            ServerRegion.EUROPE -> "com-eu"
            else -> "unknown"
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results with any other request code are ignored.
        if (requestCode == REQUEST_WEBVIEW_SELECT_FILE) {
            // Only a successful pick yields a Uri; for example, RESULT_CANCELED gives null even
            // when data is present, and the form view still receives that null.
            val intentData: Uri? =
                if (resultCode == Activity.RESULT_OK && data != null) {
                    data.data
                } else {
                    null
                }
            binding.webFormView.handleFileUpload(intentData)
        }
    }

    // region WebViewListeners

    inner class WebFormListener : WebFormView.WebFormViewListener {

        override fun startSelectFile(chooserIntent: Intent) {
            // The result returns through onActivityResult under this same request code.
            startActivityForResult(chooserIntent, REQUEST_WEBVIEW_SELECT_FILE)
        }

        override fun finishWebDoc() {
            // Do nothing
        }

        override fun onLoginRedirect() {
            // Do nothing
        }
    }

    inner class WebViewListener : WebDocView.WebViewListener {

        /**
         * A new listener is created on each initFeedbackWebForm call, so this flag limits the
         * no-connection toast to once per form load.
         */
        var noConnectionErrorShown: Boolean = false

        override fun onReceivedError() {
            // The toast is skipped unless the fragment is at least STARTED, so errors arriving
            // while it is in the background show nothing.
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                Toast.makeText(requireContext(), R.string.error_generic_server_message, Toast.LENGTH_LONG).show()
            }
        }

        override fun onPrivacyPolicyClicked(): Boolean {
            // Loads the privacy policy into this same form view instead of leaving the screen,
            // then returns true.
            binding.webFormView.loadUrl(getString(R.string.privacy_policy_url))
            return true
        }

        override fun onNoConnection(hasPageFinished: Boolean) {

            // Only the first no-connection event shows the generic error toast, and
            // hasPageFinished plays no part in that choice.
            if (!noConnectionErrorShown) {
                onReceivedError()
            }
            noConnectionErrorShown = true
        }
    }
    // endregion

    companion object {
        /**
         * Shared by startSelectFile and onActivityResult to match the file chooser's result to its
         * request.
         */
        const val REQUEST_WEBVIEW_SELECT_FILE: Int = 701
    }
}
