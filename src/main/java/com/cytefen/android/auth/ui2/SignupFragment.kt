/*
 * Shows one email entry screen for both signing in and signing up, plus Google, Apple and Azure
 * account buttons. Two mode flags kept in the fragment arguments choose the button title, the
 * message and which provider buttons appear. Typed text passes through a watcher that turns the
 * button on only for a valid address. The button or the keyboard action then leads to
 * signupWithEmail, which checks the address again and hands it to the host's login or signup.
 * Email and provider requests reach the host through null-safe calls, so they do nothing until
 * setAccountHost supplies one.
 */
package com.cytefen.android.auth.ui2

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.textfield.TextInputLayout
import com.cytefen.android.AppController
import com.cytefen.android.R
import com.cytefen.android.activity.webdoc.WebDocActivity
import com.cytefen.android.auth.ui.AddAccountActivity
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.Label
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.model.ServerInfo
import com.cytefen.android.util.KeyboardUtil
import com.cytefen.android.widgets.email.EMailAddress
import com.cytefen.android.widgets.email.UserAccountEmailAutoComplete

class SignupFragment : Fragment(), AccountFragment {
    /**
     * Receives every login, signup and provider request. While it is null, buttons still react but
     * nothing is forwarded.
     */
    private var accountHost: AddAccountActivity.AccountFragmentHost? = null

    fun getAccountHost(): AddAccountActivity.AccountFragmentHost? = accountHost

    fun setAccountHost(accountHost: AddAccountActivity.AccountFragmentHost?) {
        this.accountHost = accountHost
    }

    /**
     * Kept in the arguments bundle rather than a field, so a value set before attachment is read
     * again after the system recreates the fragment. It reads false when there is no bundle or no
     * key.
     */
    var isLogin: Boolean
        get() = arguments?.getBoolean("key_is_login") ?: false
        set(isLogin) {
            if (arguments == null) {
                arguments = Bundle()
            }
            arguments?.putBoolean("key_is_login", isLogin)
        }

    /**
     * Stored in the same bundle under its own key. It controls only whether the Google button is
     * shown.
     */
    var isGoogleAllowed: Boolean
        get() = arguments?.getBoolean("key_google") ?: false
        set(isGoogleAllowed) {
            if (arguments == null) {
                arguments = Bundle()
            }
            arguments?.putBoolean("key_google", isGoogleAllowed)
        }

    // email input box
    private lateinit var _email: UserAccountEmailAutoComplete
    private lateinit var _emailLayout: TextInputLayout

    /**
     * Sign-in mode has no message. Sign-up mode shows one, and tapping it opens the privacy policy
     * through onMessageClick.
     */
    override val messageId: Int?
        get() = if (isLogin) {
            null
        } else {
            R.string.new_signup_message
        }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_signup, container, false)

        val signup_title = when {
            isLogin -> R.string.signin
            else -> R.string.signup
        }

        val signupBtn = view.findViewById<Button>(R.id.sign_in_button)
        _email = view.findViewById(R.id.email)
        _emailLayout = view.findViewById(R.id.email_layout)

        signupBtn.setText(signup_title)
        signupBtn.setOnClickListener {
            signupWithEmail()
        }

        // Runs after every edit. It refreshes the account suggestions for the typed text and
        // enables the button only while the text is a valid address.
        _email.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                _email.refreshUserAccounts(s)
                signupBtn.isEnabled = EMailAddress.isValidAddress(s.toString())
            }
        })
        _email.setUserAccountSelectedListener(object: UserAccountEmailAutoComplete.UserAccountListener {
            override fun onUserAccountSelected() {
                KeyboardUtil.hideKeyboardFromView(_email)
                AppController.getInstance().metricsReporter.reportEvent(MetricsEvents.makeUIAction(Action.DEVICE_USER_ACCOUNT_PICKED))
            }
        })

        _email.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Done, or a plain Enter press reported as IME_NULL, submits the form. Only the
                // key-down event counts, so one press cannot submit twice. Any other action
                // returns false and is left to the system.
                when (actionId) {
                    EditorInfo.IME_ACTION_DONE -> {
                        // fall through
                    }

                    EditorInfo.IME_NULL ->
                        if (!(event!!.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN)) {
                            return false
                        }

                    else -> return false
                }

                signupWithEmail()
                return true
            }
        })

        view.findViewById<View>(R.id.signup_with_google).apply {
            visibility = if (isGoogleAllowed) View.VISIBLE else View.GONE
            setOnClickListener {
                accountHost?.googleLogin()
            }
        }

        // The click also reports a metric labeled LOG_IN or SIGN_UP, depending on the current
        // mode.
        val appleLoginButton = view.findViewById<View>(R.id.signup_with_apple).apply {
            setOnClickListener {
                accountHost?.appleLogin()
                AppController.getInstance().metricsReporter.reportEvent(
                    MetricsEvents.makeUIAction(
                        Action.LOGIN_APPLE,
                        if (isLogin) Label.LOG_IN else Label.SIGN_UP
                    )
                )
            }
        }

        showAppleButton(AppController.getInstance().model.serverInfo, appleLoginButton)

        // No visibility is set here, so this button looks the same in both modes.
        view.findViewById<View>(R.id.signup_with_azure).setOnClickListener {
            accountHost?.azureLogin(true)
        }

        return view
    }

    /**
     * When Apple sign-up is enabled, the button shows in both modes; sign-in alone shows it only
     * in login mode. For example, with isLogin false, sign-up disabled and sign-in enabled, the
     * button is hidden.
     */
    private fun showAppleButton(serverInfo: ServerInfo, button: View) {
        button.visibility = when {
            // Always show Signup button if Apple SignUp available
            serverInfo.isAppleSignUpEnabled -> View.VISIBLE

            // Show login button if Apple SignIn available
            isLogin && serverInfo.isAppleSignInEnabled -> View.VISIBLE

            // Otherwise hide
            else -> View.GONE
        }
    }

    /**
     * Only sign-up mode has a message, so clicks in login mode are ignored. A detached fragment,
     * which has no context, also does nothing.
     */
    override fun onMessageClick() {
        if (isLogin) return

        context?.also { it ->
            // Show the privacy policy
            WebDocActivity.showPrivacyPolicy(it)
        }
    }

    /**
     * Both the button and the keyboard action reach this method, and the keyboard path skips the
     * watcher's check. A valid address hides the keyboard and goes to the host; an invalid one
     * only sets the field error.
     */
    private fun signupWithEmail() {
        _emailLayout.error = null

        val email = _email.text.toString()

        if (EMailAddress.isValidAddress(email)) {
            (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?)?.hideSoftInputFromWindow(
                view?.windowToken, 0
            )

            if (isLogin) {
                accountHost?.login(email)
            } else {
                accountHost?.signup(email)
            }
        } else {
            _emailLayout.error = getString(R.string.error_invalid_email)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
