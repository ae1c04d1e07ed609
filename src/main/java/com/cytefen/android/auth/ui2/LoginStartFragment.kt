/*
 * Shows the landing screen before sign-up and reports the screen view, then wires buttons for
 * sign-up, log-in, a video and four info blocks. Each click reports a metrics event first. Sign-up
 * and log-in use the same navigation action to the sign-up screen and differ only in its isLogin
 * flag. Each info block opens an OnboardingExploreDialog carousel under the tag "info". That
 * carousel's sign-up button reports a label for its block, navigates and dismisses the dialog.
 * Dependencies are injected in onAttach, before any view callback reads metricsProvider.
 */
package com.cytefen.android.auth.ui2

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.cytefen.android.R
import com.cytefen.android.auth.AuthComponentProvider
import com.cytefen.android.auth.AuthViewModel
import com.cytefen.android.databinding.FragmentLoginStartBinding
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.Label
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.metrics.MetricsScreen
import com.cytefen.android.util.navigateFrom
import com.cytefen.android.util.viewBinding
import javax.inject.Inject

class LoginStartFragment : Fragment(), AccountFragment {

    lateinit var viewModel: AuthViewModel

    @Inject lateinit var metricsProvider: MetricsProvider

    /**
     * Assigned in onCreateView; the later view callbacks here all read it.
     */
    private var binding: FragmentLoginStartBinding by viewBinding()

    /**
     * Injection casts the host activity to AuthComponentProvider, so any other host fails with a
     * ClassCastException.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (activity as AuthComponentProvider).authComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        binding = FragmentLoginStartBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Runs on every view creation, so a view rebuilt on return from the back stack reports the
        // screen again.
        metricsProvider.reportScreen(MetricsScreen.PRESIGNUP_LANDING_PAGE)
        binding.run {
            signUp.setOnClickListener {
                MetricsEvents.makeUIAction(Action.BUTTON_CLICK, Label.SIGN_UP).report()
                goToSignup()
            }
            login.setOnClickListener {
                MetricsEvents.makeUIAction(Action.BUTTON_CLICK, Label.LOG_IN).report()

                // isLogin = true sends log-in through the same action as sign-up; goToSignup
                // passes false.
                val action = LoginStartFragmentDirections.actionLoginStartFragmentToSignupFragment(
                                isLogin = true)
                findNavController().navigateFrom(R.id.login_start_fragment, action)
            }
            watchVideo.setOnClickListener {
                MetricsEvents.makeUIAction(Action.LOGIN_SELECT_VIDEO).report()
                viewModel.accountHost.watchVideo()
            }

            infoBlock1.setOnClickListener {
                MetricsEvents.makeUIAction(Action.LOGIN_SELECT_TUTORIAL_FLOW, Label.ONBOARDING_MANAGE_PROJECTS).report()
                // All four blocks show their dialog under the tag "info", which the restore step
                // below looks up. The trailing lambda receives the dialog so that
                // reportMetricAndGotoSignup can dismiss it.
                OnboardingExploreDialog.createInstance(R.string.onboarding_manage_projects, R.array.onboarding_manage_projects_images, R.array.onboarding_manage_projects_strings) {
                    reportMetricAndGotoSignup(it, Label.ONBOARDING_MANAGE_PROJECTS)
                }.show(requireActivity().supportFragmentManager, "info")
            }

            infoBlock2.setOnClickListener {
                MetricsEvents.makeUIAction(Action.LOGIN_SELECT_TUTORIAL_FLOW, Label.ONBOARDING_TRACK_REQUESTS).report()
                OnboardingExploreDialog.createInstance(R.string.onboarding_track_requests, R.array.onboarding_track_requests_images, R.array.onboarding_track_requests_strings) {
                    reportMetricAndGotoSignup(it, Label.ONBOARDING_TRACK_REQUESTS)
                }.show(requireActivity().supportFragmentManager, "info")
            }

            infoBlock3.setOnClickListener {
                MetricsEvents.makeUIAction(Action.LOGIN_SELECT_TUTORIAL_FLOW, Label.ONBOARDING_CAPTURE_INFORMATION).report()
                OnboardingExploreDialog.createInstance(R.string.onboarding_capture_information, R.array.onboarding_capture_information_images, R.array.onboarding_capture_information_strings) {
                    reportMetricAndGotoSignup(it, Label.ONBOARDING_CAPTURE_INFORMATION)
                }.show(requireActivity().supportFragmentManager, "info")
            }

            infoBlock4.setOnClickListener {
                MetricsEvents.makeUIAction(Action.LOGIN_SELECT_TUTORIAL_FLOW, Label.ONBOARDING_VISUALIZE_DATA).report()
                OnboardingExploreDialog.createInstance(R.string.onboarding_visualize_data, R.array.onboarding_visualize_data_images, R.array.onboarding_visualize_data_strings) {
                    reportMetricAndGotoSignup(it, Label.ONBOARDING_VISUALIZE_DATA)
                }.show(requireActivity().supportFragmentManager, "info")
            }
        }

        // A carousel that the system brings back after the activity is recreated has lost its
        // sign-up callback: it gets it again, with the label of the block that opened it.
        (requireActivity().supportFragmentManager.findFragmentByTag("info") as? OnboardingExploreDialog)?.let { restored ->
            val label = when (restored.title) {
                // The title resource tells which block opened the carousel. For example, a
                // restored dialog titled onboarding_track_requests gets ONBOARDING_TRACK_REQUESTS.
                // Any title not listed falls to ONBOARDING_VISUALIZE_DATA, which covers the fourth
                // block.
                R.string.onboarding_manage_projects -> Label.ONBOARDING_MANAGE_PROJECTS
                R.string.onboarding_track_requests -> Label.ONBOARDING_TRACK_REQUESTS
                R.string.onboarding_capture_information -> Label.ONBOARDING_CAPTURE_INFORMATION
                else -> Label.ONBOARDING_VISUALIZE_DATA
            }
            restored.onSignupClicked = { reportMetricAndGotoSignup(it, label) }
        }
    }

    /**
     * Reports the block's label as a button click, navigates to sign-up, then dismisses the
     * carousel that invoked the callback.
     */
    private fun reportMetricAndGotoSignup(it: OnboardingExploreDialog, label: Label) {
        MetricsEvents.makeUIAction(Action.BUTTON_CLICK, label).report()
        goToSignup()
        it.dismiss()
    }

    private fun goToSignup() {
        // false marks a fresh sign-up, not a log-in.
        val action = LoginStartFragmentDirections.actionLoginStartFragmentToSignupFragment(false)
        findNavController().navigateFrom(R.id.login_start_fragment, action)
    }

    /**
     * This screen supplies no message id to AccountFragment.
     */
    override val messageId: Int? = null
}
