/*
 * Drives the first auth screen from the isLogin argument and the view model. A text watcher
 * enables the continue button only while the email is a valid address. The Done key, a hardware
 * Enter and the button all run continueWithEmail, which checks again and passes the address to
 * accountHost's login or signup. The region label and disclaimer observe
 * loginServerRegionLiveData, so they follow whatever updateRegion sets from the region dialog. The
 * provider buttons call accountHost directly; Google and Apple visibility depend on server
 * settings.
 */
package com.cytefen.android.auth.ui2

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.cytefen.android.AppController
import com.cytefen.android.R
import com.cytefen.android.activity.webdoc.WebDocActivity
import com.cytefen.android.auth.AuthComponentProvider
import com.cytefen.android.auth.AuthViewModel
import com.cytefen.android.databinding.FragmentSignupBinding
import com.cytefen.android.framework.model.ServerRegion
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.Label
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.metrics.MetricsScreen
import com.cytefen.android.util.KeyboardUtil
import com.cytefen.android.util.navigateFrom
import com.cytefen.android.util.viewBinding
import com.cytefen.android.widgets.email.EMailAddress
import com.cytefen.android.widgets.email.UserAccountEmailAutoComplete
import javax.inject.Inject

/**
 * Screen 1 of sign-in and sign-up: the user enters an email and picks the server region, or signs
 * in with a provider. isLogin picks the texts and whether the email goes to login or sign-up.
 */
class SignupAndLoginFragment : Fragment(), AccountFragment {

    @Inject lateinit var viewModel: AuthViewModel

    @Inject lateinit var metricsProvider: MetricsProvider

    private val safeArgs: SignupAndLoginFragmentArgs by navArgs()

    private var binding: FragmentSignupBinding by viewBinding()

    /**
     * Read from the navigation arguments on every access.
     */
    private val isLogin: Boolean get() = safeArgs.isLogin

    /**
     * Only sign-up has a message; onMessageClick opens the privacy policy for it and ignores
     * clicks in login mode.
     */
    override val messageId: Int? get() = if (isLogin) null else R.string.new_signup_message

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (activity as AuthComponentProvider).authComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentSignupBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        metricsProvider.reportScreen(if (isLogin) MetricsScreen.LOGIN else MetricsScreen.SIGNUP)
        binding.run {
            header.setText(if (isLogin) R.string.signin else R.string.signup)
            signUp.setText(if (isLogin) R.string.signin else R.string.signup)
            createAccount.setText(if (isLogin) R.string.auth_create_account else R.string.auth_have_account)
            // Navigates to this same screen with isLogin flipped, so sign-in and sign-up switch
            // without a separate destination.
            createAccount.setOnClickListener {
                // The same screen in the other mode.
                findNavController().navigateFrom(R.id.signup_fragment,
                    SignupAndLoginFragmentDirections.actionSignupFragmentSelf(!isLogin))
            }
            backArrow.setOnClickListener { findNavController().popBackStack() }

            // Set once from the current text, since the watcher fires only on later edits.
            signUp.isEnabled = EMailAddress.isValidAddress(email.text.toString())
            email.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                // After every edit: refresh the account suggestions, hide any earlier
                // invalid-email error, and re-check validity.
                override fun afterTextChanged(s: Editable?) {
                    email.refreshUserAccounts(s)
                    emailErrorLayout.visibility = View.GONE
                    signUp.isEnabled = EMailAddress.isValidAddress(s.toString())
                }
            })
            // Picking one of the device's saved accounts hides the keyboard and reports a metric.
            email.setUserAccountSelectedListener(object : UserAccountEmailAutoComplete.UserAccountListener {
                override fun onUserAccountSelected() {
                    KeyboardUtil.hideKeyboardFromView(email)
                    MetricsEvents.makeUIAction(Action.DEVICE_USER_ACCOUNT_PICKED).report()
                }
            })
            // A hardware Enter arrives as IME_NULL with a key event. Only its key-down is taken,
            // so one press doesn't submit twice, once on down and once on up.
            email.setOnEditorActionListener { _, actionId, event ->
                val enterDown = actionId == EditorInfo.IME_NULL && event != null &&
                    event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN
                if (actionId == EditorInfo.IME_ACTION_DONE || enterDown) {
                    continueWithEmail()
                    true
                } else {
                    false
                }
            }
            signUp.setOnClickListener { continueWithEmail() }

            // Google is shown only when the server allows it; Microsoft is always shown.
            signUpGoogle.visibility = if (viewModel.isGoogleAllowedByServer) View.VISIBLE else View.GONE
            signUpGoogle.setOnClickListener { viewModel.accountHost.googleLogin() }
            signUpMicrosoft.setOnClickListener { viewModel.accountHost.azureLogin(true) }
            val serverInfo = AppController.getInstance().model.serverInfo
            // Apple shows when the server enables Apple sign-up in either mode, or Apple sign-in
            // in login mode. For example, with sign-up disabled and sign-in enabled, it appears
            // only on the login screen.
            signUpApple.visibility = if (serverInfo.isAppleSignUpEnabled || (isLogin && serverInfo.isAppleSignInEnabled)) View.VISIBLE else View.GONE
            signUpApple.setOnClickListener {
                MetricsEvents.makeUIAction(Action.LOGIN_APPLE, if (isLogin) Label.LOG_IN else Label.SIGN_UP).report()
                viewModel.accountHost.appleLogin()
            }

            switchRegionText.setOnClickListener { chooseRegion() }
            switchRegionTooltip.setOnClickListener { chooseRegion() }
        }
        // Observed with the view's lifecycle, so updates stop when the view is destroyed; LiveData
        // also delivers any current value at once, so the label is filled when the screen opens.
        viewModel.loginServerRegionLiveData.observe(viewLifecycleOwner) { region ->
            binding.switchRegionText.text = getString(R.string.auth_region_label, getString(regionName(region)))
            binding.govDisclaimer.visibility = if (region == ServerRegion.GOV_US) View.VISIBLE else View.GONE
        }
    }

    /**
     * Lists every ServerRegion in enum order; the dialog's index maps back into that same array.
     */
    private fun chooseRegion() {
        val regions = ServerRegion.values()
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.auth_region_title)
            .setItems(regions.map { getString(regionName(it)) }.toTypedArray()) { _, which ->
                viewModel.updateRegion(regions[which])
            }
            .show()
    }

    /**
     * Any region other than EUROPE and GOV_US gets the commercial US label.
     */
    private fun regionName(region: ServerRegion): Int = when (region) {
        ServerRegion.EUROPE -> R.string.auth_region_europe
        ServerRegion.GOV_US -> R.string.auth_region_gov_us
        else -> R.string.auth_region_commercial_us
    }

    /**
     * Validates again, because the Done and Enter paths don't check whether the button is enabled.
     */
    private fun continueWithEmail() {
        val address = binding.email.text.toString()
        // The error stays until the next edit, when the watcher hides it.
        if (!EMailAddress.isValidAddress(address)) {
            binding.textinputError.setText(R.string.error_invalid_email)
            binding.emailErrorLayout.visibility = View.VISIBLE
            return
        }
        KeyboardUtil.hideKeyboardFromView(binding.email)
        if (isLogin) {
            viewModel.accountHost.login(address)
        } else {
            viewModel.accountHost.signup(address)
        }
    }

    override fun onMessageClick() {
        // Login mode has no message, so clicks are ignored.
        if (isLogin) return
        context?.also { WebDocActivity.showPrivacyPolicy(it) }
    }
}
