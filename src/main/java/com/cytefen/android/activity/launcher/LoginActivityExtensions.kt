/*
 * Logs the user in from a login-link ticket in several steps. The ticket is exchanged for auth
 * data off the main thread. A failure shows an alert whose dismissal either relaunches the app or
 * starts a login. The returned email must match the expected account name, or a different-user
 * dialog is shown. With no active session, the named account logs in directly. With an active
 * session, the profile is refreshed, the new auth data is stored and the account logs in again.
 */
package com.cytefen.android.activity.launcher

import android.accounts.Account
import com.cytefen.android.AppController
import com.cytefen.android.framework.util.ErrorUtil
import com.cytefen.android.metrics.MetricsReporter
import com.cytefen.android.model.LoginRequestData
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Allow the user to login using a ticket.
 * @param accountName the user's account name, or null if it's unknown.
 * @param ticket the Ticket we've received.
 */
fun LoginActivity.loginWithTicket(accountName: String?, ticket: LoginRequestData.Ticket) {
    launch(Dispatchers.Main) {
        try {
            val authData =
                try {
                    withContext(Dispatchers.IO) {
                        m_accountInfoRepository.authenticate(
                            Locale.getDefault().toString(),
                            ticket.params,
                            false,
                            accountName,
                        )
                    }
                } catch (ex: Exception) {
                    MetricsReporter.getInstance().reportException(ex, "Error resolving login link")
                    // This action runs when the alert is dismissed. With a session it relaunches
                    // the app. Without one, it logs into the named account if it is known, and
                    // otherwise launches the app.
                    errorAlert(ErrorUtil.getErrorMessage(this@loginWithTicket, ex)) {
                        if (AppController.getInstance().model.session != null) {
                            launchApp()
                        } else {
                            if (accountName != null) {
                                doLogin(Account(accountName, "cytefen.com"))
                            } else {
                                launchApp()
                            }
                        }
                    }
                    onLoginFailed(false)
                    return@launch
                }
            // make sure that the signed in user and the ticket's user match.
            val activeSession = AppController.getInstance().model.session
            // Kotlin's nullable equals treats null as equal to null. So when authData is null and
            // accountName is null, the check passes; when authData is null and accountName is
            // "a@b", the check fails.
            if (!authData?.emailAddress.equals(accountName, ignoreCase = true)) {
                showLoginDifferentUserDialog(activeSession != null, accountName)
                return@launch
            }
            // This path logs in without storing the ticket's auth data.
            if (activeSession == null && accountName != null) {
                doLogin(Account(accountName, "cytefen.com"))
                return@launch
            }

            try {
                m_accountInfoRepository.refreshProfileData(accountName)
                // Store the auth data we received.
                authData?.let {
                    m_accountInfoRepository.updateAuthData(accountName, it)
                }
                // A null accountName can get here only when the email check passed with a null
                // email. The throw is caught below, reported, and the app is launched.
                if (accountName != null) {
                    doLogin(Account(accountName, "cytefen.com"))
                } else {
                    // Should never happen
                    throw IllegalArgumentException("Account name was null!")
                }
            } catch (ex: Exception) {
                MetricsReporter.getInstance().reportException(ex, "Error refreshing account from login link")
                launchApp()
            }
        } catch (ex: Exception) {
            // This catches exceptions raised outside the two inner try blocks, such as one from
            // the dialog call.
            onLoginFailed(false)
        }
    }
}
