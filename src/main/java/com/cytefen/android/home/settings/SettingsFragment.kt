/*
 * Shows the account settings screen: the profile name, email and image, rows that depend on server
 * region and account flags, and the sheet-engine and continuous-save toggles. Each tap goes to a
 * navigation destination, a system or browser intent, or a dialog, and most taps report a metrics
 * event first. Dependencies are lateinit fields injected in onAttach, so every later lifecycle
 * step can rely on them. onViewCreated attaches the listeners, draws the screen from local
 * repository data, and then, when online, refreshes the profile and draws it again. Sign-out
 * builds a dialog that a coroutine can restyle after checking for pending items; the positive
 * button's tag carries one extra metrics action to the click handler.
 */
package com.cytefen.android.home.settings

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.net.toUri
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.ui.NavigationUI
import com.google.android.material.color.MaterialColors
import com.cytefen.android.domain.cancelaccount.IsAccountCancellableUseCase
import com.cytefen.android.domain.home.HasPendingItemsUseCase
import com.cytefen.android.framework.activity.CytefenActivity
import com.cytefen.android.framework.activity.CytefenActivityBase
import com.cytefen.android.framework.model.ServerRegion
import com.cytefen.android.framework.providers.AppSettingsProvider
import com.cytefen.android.framework.providers.AuthProvider
import com.cytefen.android.framework.providers.EnvironmentSettingsProvider
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.framework.providers.NetworkStatusProvider
import com.cytefen.android.framework.providers.SessionIntentProvider
import com.cytefen.android.framework.providers.SharedPreferencesProvider
import com.cytefen.android.framework.providers.SheetEngines
import com.cytefen.android.framework.util.DefaultErrorHandler
import com.cytefen.android.home.HomeActivity
import com.cytefen.android.home.R
import com.cytefen.android.home.common.NavAlertDialogFragmentDirections
import com.cytefen.android.home.common.createLoadProfileImageJob
import com.cytefen.android.home.databinding.HomeSettingsFragmentBinding
import com.cytefen.android.home.databinding.LogoutDialogBinding
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.metrics.MetricsScreen
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository
import com.cytefen.android.repositories.imagemap.ImageMapRepository
import com.cytefen.android.util.ContactUtil
import com.cytefen.android.util.navigateFrom
import com.cytefen.android.util.viewBinding
import com.cytefen.devtools.featureflags.SharedPreferenceHelper
import kotlinx.coroutines.launch

@Suppress("TooManyFunctions", "LargeClass")
class SettingsFragment : Fragment() {
    /**
     * The lateinit fields are filled by homeComponent.inject in onAttach; reading any of them
     * before that throws UninitializedPropertyAccessException.
     */
    lateinit var accountInfoRepository: AccountInfoRepository
    lateinit var imageMapRepository: ImageMapRepository
    lateinit var metricsProvider: MetricsProvider
    lateinit var environmentSettingsProvider: EnvironmentSettingsProvider
    lateinit var appSettingsProvider: AppSettingsProvider
    lateinit var sessionIntentProvider: SessionIntentProvider
    lateinit var networkStatusProvider: NetworkStatusProvider
    lateinit var isAccountCancellable: IsAccountCancellableUseCase
    lateinit var authProvider: AuthProvider
    lateinit var sharedPreferencesProvider: SharedPreferencesProvider
    lateinit var hasPendingItems: HasPendingItemsUseCase

    /**
     * Lazy, so the controller is looked up on first use, when the fragment already sits in its
     * navigation host.
     */
    private val navController by lazy { findNavController() }
    /**
     * Assigned in onCreateView; every method that touches views reads this, so none of them may
     * run before the view exists.
     */
    var binding by viewBinding<HomeSettingsFragmentBinding>()

    // region Lifecycle
    override fun onAttach(context: Context) {
        // Injection runs here, before onCreateView, and the cast requires the host to be a
        // HomeActivity, otherwise it throws ClassCastException.
        super.onAttach(context)
        (requireActivity() as HomeActivity).homeComponent.inject(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
        ): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        binding = HomeSettingsFragmentBinding.inflate(inflater, container, false)
        return binding.root
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Ties the toolbar to the navigation graph so its title and up button follow the current
        // destination.
        NavigationUI.setupWithNavController(binding.materialToolbar, NavHostFragment.findNavController(this))
        metricsProvider.reportScreen(MetricsScreen.SETTINGS)

        prepareClickListeners()

        // The first draw uses only what the repositories already hold, so the screen fills in
        // before any network call.
        updateViews()

        // Without connectivity the refresh is skipped and the locally cached values stay on
        // screen.
        if (networkStatusProvider.hasConnectivity) {
            lifecycleScope.launch {
                try {
                    accountInfoRepository.refreshProfileData()
                    // Redraws with the refreshed data; because updateViews runs twice, it also
                    // starts a second profile image load job.
                    updateViews()
                } catch (e: Exception) {
                    // The activity can be gone if the fragment detached while the refresh ran.
                    // When present it is assumed to be a CytefenActivity.
                    activity?.let { DefaultErrorHandler(it as CytefenActivity).onError(e, null) }
                }
            }
        }
    }

    @Suppress("ComplexMethod")
    fun updateViews() {
        // Profile
        binding.profileFullName.text = ContactUtil.makeFullName(
            accountInfoRepository.getFirstName(),
            accountInfoRepository.getLastName()
        )

        // A null email falls back to the localized unknown-email text.
        binding.profileEmail.text = accountInfoRepository.getEmail() ?: getString(R.string.home_settings_unknown_email)

        binding.rateUs.isVisible = appSettingsProvider.rateUsOnPlayStoreSupported

        // Feedback shows only for COMMERCIAL_US or EUROPE; any other region returned by
        // getServerRegion hides the row.
        binding.feedback.isVisible = when (environmentSettingsProvider.getServerRegion()) {
            ServerRegion.COMMERCIAL_US, ServerRegion.EUROPE -> true
            else -> false
        }

        // Contact us follows the same region rule as feedback.
        binding.contactUs.isVisible = when (environmentSettingsProvider.getServerRegion()) {
            ServerRegion.COMMERCIAL_US, ServerRegion.EUROPE -> true
            else -> false
        }

        // The feature-flags row is hidden here on every draw, although its click listener is still
        // attached.
        binding.featureFlags.isVisible = false

        // Profile
        createLoadProfileImageJob(lifecycleScope, imageMapRepository, metricsProvider, accountInfoRepository, binding.profileImage)

        // Continuous Save
        setSheetEngineViews(accountInfoRepository, binding, sharedPreferencesProvider)
        // Both repository flags must be true: for example, continuous save enabled but its toggle
        // disabled hides the row, the learn-more link and the switch.
        binding.continuousSave.isVisible = isContinuousSaveToggleEnabled

        binding.continuousSaveLearnMore.isVisible = isContinuousSaveToggleEnabled
        // Setting isChecked from code leaves view.isPressed false, so the continuous-save listener
        // ignores this update and saves nothing.
        binding.continuousSaveSwitch.isChecked = isContinuousSaveToggleChecked()
        binding.continuousSaveSwitch.isVisible = isContinuousSaveToggleEnabled
    }

    private fun prepareClickListeners() {
        // Each navigation tap reports its metrics action first and then navigates, passing
        // settings_dest as the origin together with the action id.
        binding.profileTextContainer.setOnClickListener {
            metricsProvider.reportEvent(MetricsEvents.makeUIAction(Action.PROFILE_TAPPED))
            navController.navigateFrom(R.id.settings_dest, R.id.profile_action)
        }

        binding.pushNotifications.setOnClickListener {
            metricsProvider.reportEvent(MetricsEvents.makeUIAction(Action.PUSH_NOTIFICATIONS_TAPPED))
            navController.navigateFrom(R.id.settings_dest, R.id.notification_settings_action)
        }

        // Opens the system notification settings page for this app's package; no metrics event is
        // reported for this row.
        binding.androidPushNotifications.setOnClickListener {
            val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).putExtra(
                Settings.EXTRA_APP_PACKAGE,
                requireContext().applicationInfo.packageName
            )
            startActivity(intent)
        }

        binding.featureFlags.setOnClickListener {
            navController.navigateFrom(R.id.settings_dest, R.id.feature_flag_settings_action)
        }

        binding.feedback.setOnClickListener {
            metricsProvider.reportEvent(MetricsEvents.makeUIAction(Action.SEND_FEEDBACK_TAPPED))
            navController.navigateFrom(R.id.settings_dest, R.id.feedback_action)
        }

        binding.about.setOnClickListener {
            metricsProvider.reportEvent(MetricsEvents.makeUIAction(Action.ABOUT_TAPPED))
            navController.navigateFrom(R.id.settings_dest, R.id.about_action)
        }

        binding.help.setOnClickListener {
            metricsProvider.reportEvent(MetricsEvents.makeUIAction(Action.HELP_TAPPED))
            // The provider builds the help intent from the current context.
            startActivity(sessionIntentProvider.getHelpIntent(requireContext()))
        }

        binding.rateUs.setOnClickListener {
            metricsProvider.reportEvent(MetricsEvents.makeUIAction(Action.RATE_US_TAPPED))

            // A device with no handler for the rate-us intent gets a non-fatal report and a long
            // toast instead of a crash.
            try {
                startActivity(sessionIntentProvider.getRateUsIntent(requireContext()))
            } catch (e: ActivityNotFoundException) {
                metricsProvider.reportNonFatal(e, "Unable to go to product detail page")
                Toast.makeText(requireContext(), R.string.home_settings_rate_us_error, Toast.LENGTH_LONG).show()
            }
        }

        binding.cancelAccount.setOnClickListener {
            // A cancellable account goes to the in-app cancel flow; otherwise the cancel web page
            // opens through the session intent with its title, metrics screen and content
            // description.
            if (isAccountCancellable()) {
                navController.navigateFrom(R.id.settings_dest, R.id.cancel_account_action)
            } else {
                val url = getString(R.string.cancel_account_url).toUri()
                val contentDescription = getString(R.string.cancel_account_web_page_content_description)
                startActivity(
                    sessionIntentProvider.getStartIntent(
                        requireContext(),
                        url,
                        getString(R.string.home_settings_cancel_account),
                        MetricsScreen.CANCEL_ACCOUNT,
                        contentDescription
                    )
                )
            }
        }

        binding.contactUs.setOnClickListener {
            metricsProvider.reportEvent(MetricsEvents.makeUIAction(Action.CONTACT_US_TAPPED))

            // The contact page is opened with a generic ACTION_VIEW; if nothing handles it, the
            // error alert shows the URL, and the cast requires the host to be a
            // CytefenActivityBase.
            val url = getString(R.string.contact_us_url).toUri()
            try {
                startActivity(Intent(Intent.ACTION_VIEW, url))
            } catch (ex: ActivityNotFoundException) {
                metricsProvider.reportNonFatal(ex, "No browser activity found to launch Contact us")
                (requireActivity() as CytefenActivityBase).errorAlert(getString(R.string.framework_no_url_handler, url), null)
            }
        }

        binding.signOut.setOnClickListener {
            onSignOutClick()
        }
        // This fires on any change of state, including ones made from code; setSheetEngineViews
        // setting isChecked to false only triggers it when the switch was checked.
        binding.sheetEngineSwitch.setOnCheckedChangeListener { _, isChecked ->
            saveSheetEngineToggle(isChecked)
        }
            binding.learnMore.setOnClickListener {
                showKMMSheetEngineInfoAlert()
            }

        // These listeners are always attached; the views stay hidden while the toggle is disabled.
        run {
            // isPressed tells a user's tap apart from the programmatic changes in updateViews and
            // in the cancel button of the confirmation alert. Turning the switch on saves nothing
            // until the user confirms; turning it off saves false at once.
            binding.continuousSaveSwitch.setOnCheckedChangeListener { view, isChecked ->
                // if user is manually clicking the switch
                if (view.isPressed) {
                    if (isChecked) {
                        showContinuousSaveToggleAlert()
                    } else {
                        saveContinuousSaveToggle(false)
                    }
                }
            }

            binding.continuousSaveLearnMore.setOnClickListener {
                showContinuousSaveLearnMoreAlert()
            }
        }
    }

    /**
     * Builds, shows and reports the sign-out dialog. Confirming reports the tagged action if there
     * is one, then LOGOUT, and LOGOUT_ERASE_ACCOUNT when erasing, then starts the logout and
     * finishes the activity.
     */
    @SuppressLint("InflateParams")
    fun onSignOutClick() {
        val dlgLogoutViewBinding = LogoutDialogBinding.inflate(requireActivity().layoutInflater)
        val logoutDialogBuilder = AlertDialog.Builder(requireContext()).apply {
            setView(dlgLogoutViewBinding.root)

            setPositiveButton(android.R.string.ok) { dialog, _ ->
                // The positive button's tag holds an extra action to report, if any
                val action = (dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).tag

                if (action is Action) {
                    metricsProvider.reportEvent(MetricsEvents.makeUIAction(action))
                }

                metricsProvider.reportEvent(MetricsEvents.makeUIAction(Action.LOGOUT))

                // Remember-me unchecked means the account data is erased: unchecked gives
                // eraseAccount true, checked gives false.
                val eraseAccount = !dlgLogoutViewBinding.rememberMe.isChecked

                if (eraseAccount) {
                    metricsProvider.reportEvent(MetricsEvents.makeUIAction(Action.LOGOUT_ERASE_ACCOUNT))
                }
                // A plain logout (the token is still valid); the activity finishes right after it
                // starts.
                authProvider.initiateLogout(requireActivity(), eraseAccount, tokenInvalid = false)

                // The activity is finished right after the logout is started, so nothing on this
                // screen runs after the positive button.
                requireActivity().finish()
            }

            setNegativeButton(android.R.string.cancel) { dialog, _ -> dialog.cancel() }
        }

        // The dialog is created here so the pending-items coroutine below can reach its positive
        // button and title.
        val dialog = logoutDialogBuilder.create().apply {
            setCanceledOnTouchOutside(true)
        }

        // The pending-items check runs in the fragment's lifecycle scope, and its result can
        // restyle a dialog that is already open.
        lifecycleScope.launch {
            val hasPendingItems = hasPendingItems()
            showPendingItemsWarningUI(dialog, dlgLogoutViewBinding, hasPendingItems)
        }

        dialog.show()
        metricsProvider.reportScreen(MetricsScreen.REMEMBER_ME)
    }

    /**
     * With pending items it shows the warning, changes the title, and turns the positive button
     * into a red delete-and-sign-out button whose tag makes the click handler also report
     * SIGN_OUT_PROCESSING_MODAL_DELETE. With none it only hides the warning and leaves the title
     * and button unchanged.
     */
    fun showPendingItemsWarningUI(dialog: AlertDialog, binding: LogoutDialogBinding, hasPendingItems: Boolean) {
        binding.apply {
            pendingItemsWarning.isVisible = hasPendingItems

            if (hasPendingItems) {
                title.text = getString(R.string.logout_pending_items_warning_title)

                dialog.getButton(AlertDialog.BUTTON_POSITIVE).apply {
                    text = getString(R.string.logout_delete_and_sign_out_button)
                    tag = Action.SIGN_OUT_PROCESSING_MODAL_DELETE
                    setTextColor(MaterialColors.getColor(this, R.attr.colorError))
                }
            }
        }
    }

    /**
     * Computed on every read, so it always reflects the repository's current two flags.
     */
    val isContinuousSaveToggleEnabled: Boolean
        get() {
            return accountInfoRepository.getContinuousSaveEnabled() && accountInfoRepository.getContinuousSaveToggleEnabled()
        }

    /**
     * Checked only when the toggle is enabled and the stored preference is true; a stored true
     * with the toggle disabled reads as false.
     */
    fun isContinuousSaveToggleChecked(): Boolean {
        return isContinuousSaveToggleEnabled && sharedPreferencesProvider.isContinuousSaveToggleChecked
    }

    fun showContinuousSaveLearnMoreAlert() {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(R.string.home_settings_continuous_save)
            .setMessage(R.string.continuous_learn_more_info)
            .setPositiveButton(R.string.home_settings_continuous_save_got_it) { dialog, _ -> dialog.cancel() }
        val continuousSaveAlertDialog = builder.create()
        // Outside taps do not close it; only the got-it button does.
        continuousSaveAlertDialog.setCanceledOnTouchOutside(false)
        continuousSaveAlertDialog.show()
    }

    /**
     * Cancel sets the switch back to off. Since that change is not pressed, the listener saves
     * nothing, and only Enable stores true.
     */
    fun showContinuousSaveToggleAlert() {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(R.string.home_settings_continuous_save)
            .setMessage(R.string.continuous_toggle_info)
            .setNegativeButton(R.string.home_settings_continuous_save_cancel) { _, _ ->
                // Set toggle back to off
                binding.continuousSaveSwitch.isChecked = false
            }
            .setPositiveButton(R.string.home_settings_continuous_save_enable) { _, _ -> saveContinuousSaveToggle(true) }
        val continuousSaveAlertDialog = builder.create()
        continuousSaveAlertDialog.setCanceledOnTouchOutside(false)
        // Back and outside taps cannot close it, so the user must choose Cancel or Enable, which
        // keeps the switch and the stored preference in step.
        continuousSaveAlertDialog.setCancelable(false)
        continuousSaveAlertDialog.show()
    }

    fun showKMMSheetEngineInfoAlert() {
        // The info text is shown through the navigation alert-dialog destination, given the
        // message and title string resources.
        navController.navigateFrom(R.id.settings_dest,
            NavAlertDialogFragmentDirections.alertDialogAction(
                R.string.kmm_sheet_engine_info,
                R.string.home_settings_kmm_sheet_engine
            )
        )
    }

    /**
     * true selects SheetEngines.KMM and false selects SheetEngines.CPP. Only the false case also
     * clears the force-KMM feature flag and its views configuration through
     * SharedPreferenceHelper.
     */
    fun saveSheetEngineToggle(toggle: Boolean) {
        val newEngine = if(toggle) SheetEngines.KMM else SheetEngines.CPP
        sharedPreferencesProvider.sheetEngineToggle = newEngine
        if (!toggle) {
            val context = requireContext()
            val helper = SharedPreferenceHelper(context)
            helper.updateFeatureFlag("cytefen.setting.force_kmm_sheet_engine_enabled", false)
            helper.updateConfiguration("cytefen.setting.force_kmm_sheet_engine_enabled_views", "")
        }
    }
    /**
     * The preference is written first, so the user property sent right after reads the new setting
     * from isContinuousSaveEnabledInSettings.
     */
    fun saveContinuousSaveToggle(toggle: Boolean) {
        sharedPreferencesProvider.isContinuousSaveToggleChecked = toggle
        metricsProvider.setAmplitudeUserProperties(mapOf(
            Pair("Continuous Save Enabled", accountInfoRepository.isContinuousSaveEnabledInSettings())
        ))
    }

    companion object {
        /**
         * A companion function, so it needs the repositories and binding as arguments instead of
         * fragment fields. On every call it hides the switch, the learn-more link and the KMM
         * label, and unchecks the switch.
         */
        fun setSheetEngineViews(
            accountInfoRepository: AccountInfoRepository,
            binding: HomeSettingsFragmentBinding,
            sharedPreferencesProvider: SharedPreferencesProvider
        ) {
            accountInfoRepository.getKMMSheetEngineEnabled()
            binding.apply {
                sheetEngineSwitch.isVisible = false
                learnMore.isVisible = false
                kmmSheetEngine.isVisible = false
                sharedPreferencesProvider.sheetEngineToggle
                sheetEngineSwitch.isChecked = false
            }
        }
    }

}
