/*
 * Shows a Compose OTP entry screen inside a view-binding layout and turns the shared view model's
 * state stream into snackbars and a lockout dialog. Dependencies and the view model both come from
 * the host SsoMfaActivity's component, so the fragment assumes that activity as its host. While
 * the view is resumed, states that show a message or dialog are then cleared with resetState.
 * Successful verification reports a metric and starts the session for the activity's item, or
 * shows an error alert leading home when no item is set.
 */
package com.cytefen.android.ssomfa

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View

import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle

import com.google.android.material.snackbar.Snackbar
import com.cytefen.android.framework.activity.CytefenActivityBase
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.framework.providers.SessionIntentProvider
import com.cytefen.android.framework.util.ErrorUtil
import com.cytefen.android.framework.di.ViewModelFactory
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.Label
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.ssomfa.databinding.SsoMfaFragmentBinding
import com.cytefen.android.ssomfa.ui.MfaOtpScreen
import com.cytefen.android.util.viewBinding
import com.cytefen.android.ux.theme.CytefenTheme

import javax.inject.Inject

import kotlinx.coroutines.launch

class MfaOtpFragment : Fragment() {
    @Inject
    lateinit var metricsProvider: MetricsProvider
    @Inject
    lateinit var sessionIntentProvider: SessionIntentProvider

    /**
     * The factory ignores its argument and builds the view model from the activity's component;
     * the cast throws if the host is any other activity.
     */
    val viewModel by viewModels<SsoMfaViewModel> {
        ViewModelFactory(this) { _ ->
            (requireActivity() as SsoMfaActivity).ssoMfaComponent.ssoMfaViewModelFactory().create()
        }
    }
    var binding: SsoMfaFragmentBinding by viewBinding()
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (requireActivity() as SsoMfaActivity).ssoMfaComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = SsoMfaFragmentBinding.inflate(inflater, container, false)
        binding.composeView.apply {
            // Disposes the composition when the view is detached from its window, not when the
            // fragment itself is destroyed.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindow)
            setContent {
                CytefenTheme {
                    // The callback lets the screen trigger navigation once the code is verified.
                    MfaOtpScreen(viewModel, { onOtpVerified() })
                }
            }
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection starts on each resume and is cancelled on pause, so no snackbar or dialog
            // is raised while paused; a state left unreset would be handled again on the next
            // resume.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.mfaOtpUiStateFlow.collect {
                    if (it.uiState is SsoMfaViewModel.UiState.Error) {
                        // An Error with a null exception shows nothing and is not reset.
                        if (it.uiState.exception != null) {
                            Snackbar.make(
                                binding.composeView,
                                ErrorUtil.getErrorMessage(
                                    requireActivity(),
                                    it.uiState.exception
                                ), Snackbar.LENGTH_SHORT
                            ).show()
                            // Clearing the state keeps the same error from being shown again when
                            // collection restarts.
                            viewModel.resetState()
                        }

                    } else if (it.uiState is SsoMfaViewModel.UiState.UserLocked) {
                        showUserLockedOutErrorDialog(it.uiState.remainingLockoutTime,
                            it.otpData.failedAttemptsCount)
                        viewModel.resetState()
                    } else if (it.uiState is SsoMfaViewModel.UiState.IncorrectCode) {
                        // No attempts left: show the lockout dialog
                        if (it.otpData.attemptsRemaining <= 0) {
                            showUserLockedOutErrorDialog(
                            viewModel.getRemainingLockoutInterval(it.otpData),
                            it.otpData.failedAttemptsCount
                            )
                            viewModel.resetState()
                        }
                    } else if (it.uiState is SsoMfaViewModel.UiState.CodeAlreadySentError) {
                        // resendInterval is inserted as text into the resource string.
                        val text = getString(R.string.sso_mfa_code_can_be_requested_again_in, it.otpData.resendInterval.toString())
                        Snackbar.make(binding.composeView, text,Snackbar.LENGTH_SHORT).show()
                        viewModel.resetState()
                    }
                }
            }
        }
    }

    /**
     * Reached from the Compose screen; navigation depends on the host activity's itemId.
     */
    fun onOtpVerified() {
        val activity = (requireActivity() as SsoMfaActivity)
        val itemId = activity.itemId
        if (itemId != null) {
            // The asset label is the uppercased asset type derived from the item id.
            val assetTypeStr = Label.ASSET to SsoMfaActivity.getAssetType(itemId).uppercase()
            val map = mutableMapOf<Label, Any>(assetTypeStr, Label.TYPE to "MFA")
            val event = MetricsEvents.makeUIAction(Action.EXTERNAL_COLLABORATOR_ROADBLOCK_SUCCESS, map)
            metricsProvider.reportEvent(event)
            val intent =
                sessionIntentProvider.getStartIntent(
                    requireContext(),
                    itemId
                )
            // These extras tell the started screen that the session came from the MFA flow.
            intent.putExtra(
                "is_from_sso_mfa",
                true
            )
            intent.putExtra(
                "auth_type_sso_mfa",
                SsoMfaActivity.AuthType.MFA
            )
            startActivity(intent)
            // Finishing removes the OTP screen so Back does not return to it.
            requireActivity().finish()
        } else {
            (requireActivity() as CytefenActivityBase).errorAlert(getString(R.string.sso_mfa_unexpected_error)) {
                startActivity(
                    sessionIntentProvider.getHomeIntent(
                        requireActivity()
                    )
                )
                requireActivity().finish()
            }
        }
    }

    fun showUserLockedOutErrorDialog(remainingTime: Int, failedAttempts: Int) {
        // The failed-attempt count is reported under MAX_ATTEMPTS and the remaining time under
        // TIMEOUT.
        val map = mutableMapOf<Label, Any>(Label.MAX_ATTEMPTS to failedAttempts, Label.TIMEOUT to remainingTime)
        val event = MetricsEvents.makeUIAction(Action.OTP_MODAL_DISPLAYED, map)
        metricsProvider.reportEvent(event)
        AlertDialog.Builder(requireActivity())
            .setTitle(R.string.sso_mfa_too_many_failed_attempts)
            .setMessage(
                String.format(resources.getQuantityString(R.plurals.sso_mfa_too_many_failed_attempts_description, remainingTime),
                    failedAttempts, remainingTime))
            .setPositiveButton(android.R.string.ok) { dialog, _ ->
                requireActivity().finish()
                // OK finishes the activity, and the dialog then also fires the dismiss listener
                // below.
                dialog.dismiss()
            }.setOnDismissListener { dialog ->
                if (!requireActivity().isFinishing) {
                    requireActivity().finish()
                }
                dialog.dismiss()
            }.show()
    }
}
