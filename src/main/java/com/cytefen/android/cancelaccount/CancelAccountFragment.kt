/*
 * Runs the cancel-account screen: onCreate injects the repository and metrics provider through a
 * component from the application, then onCreateView inflates the layout, wires the toolbar, back
 * and button handlers, and collects the view model's state while the view is at least started.
 * Each emitted state sets which section is visible and reports a metrics screen. An Error state
 * also opens a dialog whose dismissal tells the view model to clear the error. The confirmation
 * dialog starts cancellation, and the back routes go through navigateBack so the view model
 * chooses the exit.
 */
package com.cytefen.android.cancelaccount

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.NavigationUI
import com.cytefen.android.cancelaccount.databinding.FragmentCancelAccountBinding
import com.cytefen.android.cancelaccount.di.CancelAccountComponentFactory
import com.cytefen.android.framework.activity.CytefenActivity
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.logger.Logger
import com.cytefen.android.metrics.MetricsScreen
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository
import com.cytefen.android.util.viewBinding
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * Displays the cancel account screen.
 *
 * Shows an introduction screen, asks for confirmation in a dialog and shows a success state
 * once the account has been cancelled.
 */
class CancelAccountFragment : Fragment() {

    /**
     * Set by component?.inject in onCreate; if the component is null, injection is skipped and the
     * first read of this lateinit field throws.
     */
    @Inject
    lateinit var accountInfoRepository: AccountInfoRepository

    @Inject
    lateinit var metricsProvider: MetricsProvider

    var binding: FragmentCancelAccountBinding by viewBinding()

    /**
     * Resolved on first use, which happens in onCreateView when the toolbar is linked to
     * navigation.
     */
    private val navController: NavController by lazy {
        NavHostFragment.findNavController(this)
    }

    /**
     * The factory lambda runs on the first access of viewModel and reads both injected fields, so
     * viewModel must not be touched before onCreate's injection.
     */
    val viewModel: CancelAccountViewModel by viewModels {
        CancelAccountViewModel.Factory(accountInfoRepository, metricsProvider)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Get the component from the application.
        val component =
            (requireContext().applicationContext as CancelAccountComponentFactory).createCancelAccountComponent()

        // "inject" the fragment itself to get the repositories injected.
        component?.inject(this)

        // Injection runs before super.onCreate, so the fields are set before the base class's
        // creation steps run.
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentCancelAccountBinding.inflate(inflater, container, false)

        // enable Toolbar for navigation in action bar (top)
        binding.materialToolbar.also { toolbar ->
            NavigationUI.setupWithNavController(toolbar, navController)
        }

        // Intercept back presses.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            // The callback is bound to viewLifecycleOwner, so it is removed when the view is
            // destroyed and added again each time the view is recreated.
            navigateBack()
        }

        // Configure UI element click listeners & gestures.
        binding.materialToolbar.setNavigationOnClickListener {
            navigateBack()
        }
        binding.successState.confirmCloseButton.setOnClickListener {
            navigateBack()
        }
        binding.cancelAccountIntro.cancelAccountButton.setOnClickListener {
            showConfirmationDialog()
        }

        // Observe and apply UI state.
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view drops below STARTED and restarts when it returns.
            // Whatever the flow emits on restart is reported again and, for Error, opens another
            // dialog.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.cancelAccountState.collect { state ->
                    applyState(binding, state)

                    // Report the appropriate screen model view based on state changes
                    if (state == CancelAccountViewModel.CancelAccountState.Error) {
                        metricsProvider.reportScreen(MetricsScreen.CANCEL_ACCOUNT_ERROR_STATE)
                        showErrorDialog()
                    } else if (state == CancelAccountViewModel.CancelAccountState.Initial) {
                        metricsProvider.reportScreen(MetricsScreen.CANCEL_ACCOUNT_FLOW)
                    } else if (state == CancelAccountViewModel.CancelAccountState.Success) {
                        metricsProvider.reportScreen(MetricsScreen.CANCEL_ACCOUNT_CONFIRMATION)
                    } else {
                        // Loading reaches this branch, because only Error, Initial and Success are
                        // matched above.
                        Logger.i("Unhandled state: $state")
                    }
                }
            }
        }

        return binding.root
    }

    /**
     * At most one of the three sections is shown: Loading shows the progress bar, Initial the
     * intro and Success the success view. Error or any other state hides all three, leaving only
     * the error dialog on screen.
     */
    fun applyState(
        binding: FragmentCancelAccountBinding,
        state: CancelAccountViewModel.CancelAccountState,
    ) {
        binding.cancelAccountProgressBar.visibility =
            if (state == CancelAccountViewModel.CancelAccountState.Loading) View.VISIBLE else View.GONE

        binding.cancelAccountIntro.root.visibility =
            if (state == CancelAccountViewModel.CancelAccountState.Initial) View.VISIBLE else View.GONE

        binding.successState.root.visibility =
            if (state == CancelAccountViewModel.CancelAccountState.Success) View.VISIBLE else View.GONE
    }

    fun showConfirmationDialog() {
        AlertDialog.Builder(requireActivity())
            .setTitle(R.string.cancel_account_confirmation_title)
            .setMessage(R.string.cancel_account_confirmation_description)
            .setPositiveButton(R.string.cancel_account_confirmation_proceed_button) { dialog, _ ->
                viewModel.onCancelAccount()
                // The view model is asked to cancel before the dialog closes; the negative button
                // closes it without notifying the view model.
                dialog.dismiss()
            }
            .setNegativeButton(R.string.cancel_account_close_button) { dialog, _ ->
                dialog.dismiss()
            }.show()
    }

    fun showErrorDialog() {
        AlertDialog.Builder(requireActivity())
            .setMessage(R.string.error_generic_server_message)
            .setPositiveButton(android.R.string.ok) { dialog, _ ->
                viewModel.onDismissError()
                dialog.dismiss()
            }.setOnCancelListener {
                viewModel.onDismissError()
            }
            .show()
    }

    /**
     * The viewModel decides which of the three lambdas runs: navigate up, do nothing, or log out.
     * The logout path requires the hosting activity to be a CytefenActivity, or the cast
     * throws.
     */
    fun navigateBack() {
        // System back, the toolbar's navigation icon and the success view's close button all
        // arrive here.
        viewModel.onAbortCancellation(
            {
                navController.navigateUp()
            },
            {},
            {
                (requireActivity() as CytefenActivity).initiateLogout(
                    true,
                    false
                )
            }
        )
    }
}
