/*
 * Builds the second auth screen from its navigation arguments alone. The flags decide which of
 * these are visible: the password field, the continue button, the divider, the provider buttons
 * and the region disclaimer. Each button forwards to the view model's accountHost. onAttach must
 * inject viewModel and metricsProvider before onViewCreated reads them. The typed password goes
 * nowhere but the loginWithPassword call in onContinue, and only after a non-empty check.
 */
package com.cytefen.android.auth.ui2

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.cytefen.android.R
import com.cytefen.android.activity.webdoc.WebDocActivity
import com.cytefen.android.auth.AuthComponentProvider
import com.cytefen.android.auth.AuthViewModel
import com.cytefen.android.databinding.FragmentPasswordBinding
import com.cytefen.android.framework.model.ServerRegion
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.metrics.MetricsScreen
import com.cytefen.android.util.KeyboardUtil
import com.cytefen.android.util.viewBinding
import javax.inject.Inject

/**
 * Screen 2 of sign-in and sign-up: for the email chosen on screen 1, the user enters a password,
 * or picks one of the other sign-in methods the server allows for that email. In sign-up mode
 * there is no password: continuing signs the email up.
 */
class PasswordFragment : Fragment(), AccountFragment {

    /**
     * Injected in onAttach; this screen reads its accountHost and isGoogleAllowedByServer.
     */
    @Inject lateinit var viewModel: AuthViewModel

    @Inject lateinit var metricsProvider: MetricsProvider

    private val safeArgs: PasswordFragmentArgs by navArgs()

    private var binding: FragmentPasswordBinding by viewBinding()

    /**
     * This screen supplies no message.
     */
    override val messageId: Int? = null

    override fun onAttach(context: Context) {
        // The cast requires the host activity to implement AuthComponentProvider, otherwise it
        // throws ClassCastException before any injected field is set.
        super.onAttach(context)
        (activity as AuthComponentProvider).authComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Assigned here so onViewCreated and onContinue find a binding for the current view.
        binding = FragmentPasswordBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs each time the view is created, so coming back to this screen through the back stack
        // reports it again.
        metricsProvider.reportScreen(if (safeArgs.isLogin) MetricsScreen.LOGIN else MetricsScreen.SIGNUP)
        val args = safeArgs
        val accountHost = viewModel.accountHost
        // Password entry is offered only for a sign-in that allows it.
        val showPassword = args.isLogin && args.isPasswordAllowed
        // Counts the argument flags alone; the server-side Google check below is not part of it.
        val hasOthers = args.isGoogleAllowed || args.isAzureAllowed || args.isAppleAllowed || args.isSamlAllowed || args.isTotpAllowed
        binding.run {
            header.setText(if (args.isLogin) R.string.signin else R.string.signup)
            email.setText(args.email)
            // The email is fixed here; the back arrow returns to screen 1 to change it.
            email.isEnabled = false
            backArrow.setOnClickListener { findNavController().popBackStack() }

            passwordHeader.visibility = if (showPassword) View.VISIBLE else View.GONE
            passwordLayout.visibility = if (showPassword) View.VISIBLE else View.GONE
            forgotPassword.visibility = if (showPassword) View.VISIBLE else View.GONE
            forgotPassword.setOnClickListener {
                startActivity(WebDocActivity.getResetPasswordIntent(requireContext()))
            }
            // Sign-up with the email needs no password; sign-in shows continue only with a password.
            continueButton.visibility = if (showPassword || (!args.isLogin && args.isPasswordAllowed)) View.VISIBLE else View.GONE
            continueButton.setOnClickListener { onContinue() }
            // The keyboard's Done key acts like the continue button; returning false for other
            // actions lets the field handle them as usual.
            password.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onContinue()
                    true
                } else {
                    false
                }
            }
            // The divider separates continue from the other methods, so both must be shown; it
            // reads the visibility set a few lines above, so that assignment must stay first.
            orDivider.root.visibility = if (continueButton.visibility == View.VISIBLE && hasOthers) View.VISIBLE else View.GONE

            // Google needs both the per-email flag and the server-wide allowance; the other
            // providers need only their flag.
            signUpGoogle.visibility = if (args.isGoogleAllowed && viewModel.isGoogleAllowedByServer) View.VISIBLE else View.GONE
            signUpGoogle.setOnClickListener { accountHost.googleLogin() }
            signUpMicrosoft.visibility = if (args.isAzureAllowed) View.VISIBLE else View.GONE
            // Passes false here, where screen 1 passes true.
            signUpMicrosoft.setOnClickListener { accountHost.azureLogin(false) }
            signUpApple.visibility = if (args.isAppleAllowed) View.VISIBLE else View.GONE
            signUpApple.setOnClickListener { accountHost.appleLogin() }
            signUpSaml.visibility = if (args.isSamlAllowed) View.VISIBLE else View.GONE
            signUpSaml.setOnClickListener { accountHost.samlLogin() }
            signUpTotp.visibility = if (args.isTotpAllowed) View.VISIBLE else View.GONE
            signUpTotp.setOnClickListener { accountHost.totpLogin() }
            // Only the GOV_US region shows the disclaimer.
            govDisclaimer.visibility = if (args.serverRegion == ServerRegion.GOV_US) View.VISIBLE else View.GONE
        }
    }

    private fun onContinue() {
        val accountHost = viewModel.accountHost
        // In sign-up mode the password field is hidden, so nothing is read from it.
        if (!safeArgs.isLogin) {
            accountHost.signupWithPassword()
            return
        }
        // The password is sent as typed; only an empty one is refused.
        val text = binding.password.text?.toString().orEmpty()
        if (text.isEmpty()) {
            // For example, pressing Done on an empty field shows the required error, moves focus
            // back, and sends nothing.
            binding.passwordLayout.error = getString(R.string.error_required)
            binding.password.requestFocus()
            return
        }
        // Clears an error left by an earlier empty attempt.
        binding.passwordLayout.error = null
        KeyboardUtil.hideKeyboardFromView(binding.password)
        accountHost.loginWithPassword(text)
    }
}
