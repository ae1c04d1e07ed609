/*
 * Shows a Compose roadblock screen that offers an SSO sign-in or a "not now" exit. Sign-in
 * launches the login activity. A matching result reports a success metric and opens the start
 * intent for the host activity's item. "Not now" leaves the activity and opens home if nothing is
 * below it.
 */
package com.cytefen.android.ssomfa

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import com.cytefen.android.framework.activity.CytefenActivityBase
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.framework.providers.SessionIntentProvider
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.Label
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.ssomfa.databinding.SsoMfaFragmentBinding
import com.cytefen.android.ssomfa.ui.SsoRoadBlockScreen
import com.cytefen.android.util.viewBinding
import com.cytefen.android.ux.theme.CytefenTheme
import javax.inject.Inject

class SsoRoadBlockFragment : Fragment() {

    private var binding: SsoMfaFragmentBinding by viewBinding()

    @Inject
    lateinit var sessionIntentProvider: SessionIntentProvider

    @Inject
    lateinit var metricsProvider: MetricsProvider

    /**
     * Injection runs here, so both providers are set before any view or click handler uses them.
     * The host must be an SsoMfaActivity, or the cast throws.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (requireActivity() as SsoMfaActivity).ssoMfaComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = SsoMfaFragmentBinding.inflate(inflater, container, false)

        binding.composeView.run {
            // The composition is disposed once the view leaves the window, not when the fragment
            // ends.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindow)
            setContent {
                CytefenTheme {
                    SsoRoadBlockScreen(onSignInWithSsoClick = { onSignInWithSsoClicked() }, onNotNowClick = { onNotNowClicked() })
                }
            }
        }
        return binding.root
    }

    fun onNotNowClicked() {
        // If this activity is the task root, finishing alone would leave no screen, so home is
        // started first.
        if (requireActivity().isTaskRoot) {
            startActivity(sessionIntentProvider.getHomeIntent(requireActivity()))
        }
        requireActivity().finish()
    }

    fun onSignInWithSsoClicked() {
        // This bundle is passed along with the login intent for SSO.
        val launchNormal = Bundle().apply {
            putBoolean("launchNormal", true)
        }
        loginActivityLauncher.launch(sessionIntentProvider.getLoginActivityIntentForSsoMfa(requireActivity(), launchNormal))
    }

    /**
     * This is registered as a property initializer, so it exists before the fragment starts, as
     * the result API requires. Any other result code is ignored and the roadblock stays visible.
     */
    private val loginActivityLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        // Result code returned by the login flow after a successful SSO sign-in
        if (result.resultCode == 2026) {
            val itemId = (requireActivity() as SsoMfaActivity).itemId
            // A null item ID leaves nowhere to go. The error alert's callback sends the user home
            // instead.
            if (itemId != null) {
                val eventData = mutableMapOf<Label, Any>(
                    Label.ASSET to SsoMfaActivity.getAssetType(itemId).uppercase(),
                    Label.TYPE to "SSO"
                )
                metricsProvider.reportEvent(MetricsEvents.makeUIAction(Action.EXTERNAL_COLLABORATOR_ROADBLOCK_SUCCESS, eventData))
                val intent = sessionIntentProvider.getStartIntent(requireContext(), itemId)
                intent.putExtra("is_from_sso_mfa", true)
                intent.putExtra("auth_type_sso_mfa", SsoMfaActivity.AuthType.SSO)
                // A missing result intent or extra counts as false. When true, the start activity
                // replaces the whole task rather than stacking on it.
                if (result.data?.getBooleanExtra("sso_mfa_different_login_account", false) == true) {
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                }
                startActivity(intent)
                requireActivity().finish()
            } else {
                (requireActivity() as CytefenActivityBase).errorAlert(getString(R.string.sso_mfa_unexpected_error)) {
                    startActivity(sessionIntentProvider.getHomeIntent(requireActivity()))
                    requireActivity().finish()
                }
            }
        }
    }
}
