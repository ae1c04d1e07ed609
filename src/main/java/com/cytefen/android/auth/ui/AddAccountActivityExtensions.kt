/*
 * Extension functions on AddAccountActivity that run the add-account login flow. Password login
 * (tryToLogin), already-held auth data (getProfile) and SSO redirects (onSsoResponse) all end in
 * tryGetProfile. tryGetProfile stores the auth data, loads the profile and config settings on the
 * IO dispatcher, then passes an AccountInfo to the forced-upgrade check. Cancellation goes to
 * onLoginCancelled and other errors to onLoginFailed. m_accountName is shared state: authenticate
 * receives its current value, and tryGetProfile replaces it with the returned email address.
 */
package com.cytefen.android.auth.ui

import android.net.Uri
import com.cytefen.android.R
import com.cytefen.android.apiclientprovider.dto.AuthData
import com.cytefen.android.apiclientprovider.dto.AuthParam
import com.cytefen.android.apiclientprovider.dto.AuthParams
import com.cytefen.android.apiclientprovider.dto.ProfileData
import com.cytefen.android.framework.model.ServerRegion
import com.cytefen.android.model.AccountInfo
import com.cytefen.android.repositories.accountinfo.ConfigSettings
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun AddAccountActivity.tryToLogin(
        params: AuthParams,
        serverRegion: ServerRegion
) {
    showDelayedProgressDialogBox(R.string.logging_in)

    launch(Dispatchers.Main) {
        try {
            // Collect the recaptcha credentials.
            if (params.containsKey(AuthParam.RECAPTCHA_TOKEN.key)) {
                // The key's presence shows that a token is needed, and its existing value is
                // replaced with a freshly executed one.
                val reCaptchaToken: String =
                        m_reCaptchaExecutableProvider.executeReCaptchaForLogin()
                params.put(AuthParam.RECAPTCHA_TOKEN, reCaptchaToken)
            }

            // Authenticate the supplied credentials.
            val locale: String = Locale.getDefault().toString()
            val authData: AuthData? = m_accountInfoRepository.authenticate(
                    locale,
                    params,
                    false,
                    m_accountName
            )
            // If shouldShowSwitchAccountsAlert returns true, this coroutine ends without fetching
            // a profile or calling either callback. A null authData otherwise counts as a failure
            // with no exception.
            if (!shouldShowSwitchAccountsAlert(authData)) {
                if (authData != null) {
                    tryGetProfile(authData, serverRegion)
                } else {
                    onLoginFailed(null, false)
                }
            }
        } catch (e: CancellationException) {
            // CancellationException is caught before the Throwable handler, so it is reported as a
            // cancel rather than a failure.
            onLoginCancelled(false)
        } catch (t: Throwable) {
            onLoginFailed(t, false)
        }
    }
}


/**
 * Used when auth data is already held; it shows the progress dialog and forwards the SSO MFA flag
 * to tryGetProfile.
 */
fun AddAccountActivity.getProfile(
        authData: AuthData,
        serverRegion: ServerRegion,
        hasUserBeenLoggedOutForSsoMfa: Boolean
) {
    showDelayedProgressDialogBox(R.string.logging_in)

    launch(Dispatchers.Main) {
        tryGetProfile(authData, serverRegion, hasUserBeenLoggedOutForSsoMfa)
    }
}

fun AddAccountActivity.onSsoResponse(data: Uri, serverRegion: ServerRegion) {
    // Parse the data and build the authData object
    val expiresInSeconds =
            data.getQueryParameter("expiresInSeconds")?.toLong() ?: TimeUnit.DAYS.toSeconds(45)
    val username = data.getQueryParameter("u")
    val emailAddress = data.getQueryParameter("emailAddress")
    val accessToken = data.getQueryParameter("accessToken")
    val refreshToken = data.getQueryParameter("refreshToken")
    // Without expiresInSeconds the expiry defaults to 45 days, or 3,888,000 seconds. The
    // emailAddress parameter is preferred over u as the account identity.
    val authData = AuthData(
            accessToken,
            expiresInSeconds,
            refreshToken,
            emailAddress ?: username
    )

    if (!shouldShowSwitchAccountsAlert(authData)) {
        launch(Dispatchers.Main) {
            tryGetProfile(authData, serverRegion)
        }
    }
}

@Suppress("TooGenericExceptionCaught") // Unfortunately no idea what kinds of exceptions we might throw.
suspend fun AddAccountActivity.tryGetProfile(
        authData: AuthData,
        serverRegion: ServerRegion,
        hasUserBeenLoggedOutForSsoMfa: Boolean = false
) {
    try {
        val userProfile: ProfileData? = withContext(Dispatchers.IO) {
            // This is assigned first so that the three repository calls below all use the returned
            // email address. The profile is refreshed before it is read.
            m_accountName = authData.emailAddress
            m_accountInfoRepository.updateAuthData(m_accountName, authData)
            m_accountInfoRepository.refreshProfileData(m_accountName)
            m_accountInfoRepository.getProfileData(m_accountName)
        }
        // A null config result is passed through to AccountInfo unchanged.
        val siteConfigSettings: ConfigSettings? = withContext(Dispatchers.IO) {
            m_accountInfoRepository.getConfigSettings(m_accountName)
        }

        if (userProfile != null) {
            // If m_accountManager is null, the NullPointerException is caught below and reported
            // through onLoginFailed.
            val newAcctInfo = AccountInfo(m_accountManager!!, authData, userProfile, siteConfigSettings, serverRegion)

            // We have our new account.
            // Let's make sure the app isn't forcibly upgraded first.
            displayForcedUpgradeScreenIfNeeded(newAcctInfo)
        } else {
            // A missing profile is reported as a failure with no exception.
            onLoginFailed(null, hasUserBeenLoggedOutForSsoMfa)
        }
    } catch (e: CancellationException) {
        onLoginCancelled(hasUserBeenLoggedOutForSsoMfa)
    } catch (e: Exception) {
        onLoginFailed(e, hasUserBeenLoggedOutForSsoMfa)
    }
}
