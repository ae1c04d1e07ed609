/*
 * Runs the screen where a signed-in user creates a password and/or accepts the license agreement,
 * then returns a result to the activity that started it. startForResult packs the email and a
 * license-only flag into the intent; onCreate reads them along with the session's password and
 * license state, and initViews shows or hides the password and license sections and wires up their
 * listeners. The continue button or the keyboard Go action sends the settings to the session off
 * the main thread, saves account info and finishes with RESULT_OK. A CallException with error code
 * 5010 instead re-fetches account info and finishes only if both steps turn out to be done.
 * Callers read the returned license flag with licenseAlreadyAccepted.
 */
package com.cytefen.android.activity.launcher

import javax.inject.Inject
import com.cytefen.android.framework.providers.EnvironmentSettingsProvider
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView

import androidx.constraintlayout.widget.Group

import com.cytefen.android.R
import com.cytefen.android.activity.base.DefaultErrorHandler
import com.cytefen.android.activity.base.SessionActivity
import com.cytefen.android.activity.webdoc.WebDocActivity
import com.cytefen.android.apiclientprovider.dto.SettingsData
import com.cytefen.android.metrics.MetricsScreen
import com.cytefen.android.model.refreshAccountInfo
import com.cytefen.android.framework.network.CallException
import com.cytefen.android.model.setSettings

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Activity to set password and/or accept license agreement
 */
class SetPasswordActivity : SessionActivity() {

    @Inject
    lateinit var environmentSettingsProvider: EnvironmentSettingsProvider

    @Inject
    lateinit var accountInfoRepository: AccountInfoRepository

    /**
     * Read from the intent in onCreate; when true, onContinueClicked sends only the license
     * acceptance and never reads the password field.
     */
    private var _acceptLicenseOnly = false

    /**
     * Snapshot of session.isPasswordSet taken in onCreate; initViews uses it to decide whether the
     * password field is shown.
     */
    @Suppress("CanEllipsizeAtEnd")
    private var _passwordSet = false

    override fun reportMetricsScreen() {
        MetricsScreen.SET_PASSWORD.report()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If the base session activity is not initialized, the layout is never inflated and no
        // listeners are attached.
        if (!isInitialized) return
        setContentView(R.layout.activity_set_password)

        // Defaults to false when the extra is absent, which selects the full password flow.
        _acceptLicenseOnly = intent.getBooleanExtra(KEY_AGREE_TO_LICENSE_ONLY, false)

        val email = findViewById<TextView>(R.id.email)
        email.text = intent.getStringExtra(KEY_EMAIL)

        // Must be assigned before initViews, which branches on it.
        _passwordSet = session.isPasswordSet
        initViews()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun initViews() {
        if (session.isLicenseAccepted) {
            val license = findViewById<Group>(R.id.license_group)
            license.visibility = View.GONE

            val header = findViewById<TextView>(R.id.create_your_password)
            header.setText(R.string.create_password)
        } else {
            val license = findViewById<Group>(R.id.license_group)
            license.visibility = View.VISIBLE

            val header: TextView = findViewById<TextView>(R.id.create_your_password)
            header.setText(R.string.get_started_in_cytefen)
        }

        // With a password already set there is nothing to type, so the field and email are hidden
        // and continue is enabled at once; otherwise the button only becomes enabled through the
        // text watcher below.
        if (_passwordSet) {
            val pwd = findViewById<Group>(R.id.password_group)
            pwd.visibility = View.GONE

            val email = findViewById<TextView>(R.id.email)
            email.visibility = View.GONE

            val btn = findViewById<Button>(R.id.continueButton)
            btn.isEnabled = true
        } else {
            val edt = findViewById<EditText>(R.id.password)
            // The keyboard Go action submits exactly as the continue button does; other actions
            // are left to the default handling.
            edt.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    onContinueClicked()
                    true
                } else {
                    false
                }
            }
            edt.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                    val btn: Button = findViewById<Button>(R.id.continueButton)
                    // Enabled only while text is present, so deleting the last character disables
                    // continue again.
                    btn.isEnabled = s.isNotEmpty()
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                }
            })
        }

        val btnShowPassword = findViewById<Switch>(R.id.show_password_toggle)
        // The selection is read before the input type changes and restored afterwards, so the
        // cursor position stays the same when visibility is toggled.
        btnShowPassword.setOnCheckedChangeListener { _, isChecked ->
            val edt = findViewById<EditText>(R.id.password)
            val start = edt.selectionStart
            val end = findViewById<EditText>(R.id.password).selectionEnd

            @Suppress("MagicNumber")
            findViewById<EditText>(R.id.password).inputType = InputType.TYPE_CLASS_TEXT or (if (isChecked) {
                @Suppress("MagicNumber")
                InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            } else {
                @Suppress("MagicNumber")
                InputType.TYPE_TEXT_VARIATION_PASSWORD
            })

            findViewById<EditText>(R.id.password).setSelection(start, end)
        }

        val continueButton: Button = findViewById<Button>(R.id.continueButton)
        continueButton.setOnClickListener { onContinueClicked() }

        val readMore = findViewById<TextView>(R.id.read_more)
        readMore.setOnClickListener {
            // Opens the license endpoint from string resources in WebDocActivity, with the license
            // title and the terms-of-service metrics screen.
            val tosUri: Uri = Uri.parse(getString(R.string.endpoint_accept_license))
            val intent: Intent = WebDocActivity.createStartIntent(
                this@SetPasswordActivity,
                tosUri,
                getString(R.string.license_agreement_title),
                false,
                false,
                MetricsScreen.TERMS_OF_SERVICE,
                null as String?
            )
            this@SetPasswordActivity.startActivity(intent)
        }
    }

    private fun onContinueClicked() {
        // License acceptance is always sent; the new password is added only outside license-only
        // mode, and validatePassword yields null and flags the field when it is empty.
        val settings =
            if (_acceptLicenseOnly) SettingsData(acceptLicense = true)
            else SettingsData(newPassword = validatePassword(), acceptLicense = true)
        // The progress dialog shown here is dismissed by dismissActiveDialog or by the error
        // handler's callback on each path.
        showDelayedProgress(getString(R.string.progress_indefinite), null)

        launch(Dispatchers.Main) {
            try {
                // The network call runs on the IO dispatcher and the result is handled back on
                // Main.
                val response = withContext(Dispatchers.IO) { session.setSettings(settings) }

                // Only resultCode 0 counts as success; a null response or any other code just
                // dismisses the progress and keeps the screen open.
                if (response != null && response.resultCode == 0) {
                    session.saveAccountInfo()
                    // The license state is read after saving, and callers decode it with
                    // licenseAlreadyAccepted.
                    setResult(Activity.RESULT_OK, Intent().putExtra(KEY_LICENSE_ALREADY_ACCEPTED, session.isLicenseAccepted))
                    finish()
                }
                dismissActiveDialog()
            } catch (e: Exception) {
                // Error code 5010 on a CallException with a service error takes the refresh path;
                // every other exception goes to DefaultErrorHandler, which dismisses the dialog.
                if (e is CallException && e.hasCytefenError() && e.errorCode == 5010) {
                    refreshAccount()
                } else {
                    DefaultErrorHandler(this@SetPasswordActivity).onError(e) { dismissActiveDialog() }
                }
            }
        }
    }

    /**
     * Runs inside the Main coroutine started by onContinueClicked, so only the fetch is moved to
     * IO.
     */
    private suspend fun refreshAccount() {
        showDelayedProgress(getString(R.string.progress_indefinite), null)
        val session = session
        try {
            withContext(Dispatchers.IO){
                session.refreshAccountInfo()
            }
            session.saveAccountInfo()

            // Finishes only if both password and license are now set; this result carries no
            // extras, so licenseAlreadyAccepted reports false for it.
            if (session.isPasswordSet && session.isLicenseAccepted) {
                setResult(Activity.RESULT_OK)
                finish()
            } else {
                // Otherwise the user stays on the screen and sees a connection error alert.
                errorAlert(getString(R.string.conn_error_intro), null)
            }
        } catch (e: Exception) {
            DefaultErrorHandler(this@SetPasswordActivity).onError(e) { dismissActiveDialog() }
        }
    }

    /**
     * Returns the typed password, or null after putting an error on the field and focusing it.
     */
    private fun validatePassword(): String? {
        val passwordDir = findViewById<EditText>(R.id.password)
        val passwordText = passwordDir.text
        return if (passwordText == null || passwordText.isEmpty()) {
            val password = findViewById<EditText>(R.id.password)
            password.error = getString(R.string.ss_password)
            findViewById<EditText>(R.id.password).requestFocus()

            null
        } else passwordText.toString()
    }

    companion object {

        private const val KEY_EMAIL = "email"
        private const val KEY_AGREE_TO_LICENSE_ONLY = "acceptLicenseOnly"
        private const val KEY_LICENSE_ALREADY_ACCEPTED = "KEY_LICENSE_ALREADY_ACCEPTED"

        /**
         * @return true if the result data reports the license as accepted
         */
        fun licenseAlreadyAccepted(data: Intent?): Boolean {
            // A null intent, such as after a cancel, or a missing extra both give false.
            return data != null && data.getBooleanExtra(KEY_LICENSE_ALREADY_ACCEPTED, false)
        }

        /**
         * The email is only displayed on the screen; the result arrives in the caller's
         * onActivityResult under requestCode.
         */
        fun startForResult(activity: Activity, email: String?, acceptLicenseOnly: Boolean, requestCode: Int) {
            val intent = Intent(activity, SetPasswordActivity::class.java)
            intent.putExtra(KEY_EMAIL, email)
            intent.putExtra(KEY_AGREE_TO_LICENSE_ONLY, acceptLicenseOnly)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
