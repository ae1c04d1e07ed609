/*
 * Validates the requested account on an IO coroutine and then either asks the view model to check
 * for a forced upgrade or reports a failed login on the main thread. A profile refresh that fails
 * with HTTP 401 gets one token refresh and one more profile refresh, and a network failure can
 * fall back to stored data when offline forms are enabled. A separate lifecycle-bound collector
 * shows the forced upgrade screen whenever the view model emits a roadblock state.
 */
package com.cytefen.android.auth.ui

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.cytefen.android.apiclientprovider.dto.AuthData
import com.cytefen.android.apiclientprovider.dto.ProfileData
import com.cytefen.android.framework.network.CallException
import com.cytefen.android.framework.network.HttpRetryCountExceeded
import com.cytefen.android.logger.Logger
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository
import java.net.ConnectException
import java.net.UnknownHostException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun ValidateAccountActivity.validate() {
    // Returns the freshly stored auth data, or null if either the refresh or the read fails.
    suspend fun refreshTokens(
        accountName: String,
        accountInfoRepository: AccountInfoRepository,
        refreshToken: String
    ): AuthData? {
        // The refresh has its own try so that a failed refresh returns null without reading the
        // previous auth data.
        try {
            accountInfoRepository.refreshTokens(refreshToken = refreshToken, accountName = accountName)
        } catch (e: Exception) {
            Logger.e(e, "Failed refreshing tokens")
            return null
        }

        try {
            return accountInfoRepository.getAuthData()
        } catch (e: Exception) {
            Logger.e(e, "Failed refreshing tokens")
        }
        return null
    }

    // Read before launching, so a missing requested account throws here instead of inside the
    // coroutine.
    val accountName: String = m_requestedAccount!!.name
    var profileData: ProfileData? = null
    var authData: AuthData? = null
    // Holds the first profile-refresh failure; it is still passed to onLoginFailed when the retry
    // after a 401 also fails.
    var exception: Throwable? = null

    launch(Dispatchers.IO) {
        val account = loadAccount()
        // Without a stored account, only the delete alert is shown and the logging-in dialog never
        // appears.
        if (account == null) {
            withContext(Dispatchers.Main) {
                showDeleteAccountAlert()
            }
            return@launch
        }

        withContext(Dispatchers.Main) {
            showLoggingInDialog()
        }
        try {
            m_accountInfoRepository.refreshProfileData(accountName)
            val accountInfo = m_accountInfoRepository.getAccountInfo(accountName)
            profileData = accountInfo?.profile
            authData = accountInfo?.authData
        } catch (e1: Throwable) {
            exception = e1
            if (e1 is CallException && e1.getHttpError() == 401) {
                val refreshToken = m_accountInfoRepository.getRefreshToken(accountName)
                if (refreshToken != null) {

                    // refresh the token
                    val localAuthData: AuthData? =
                        refreshTokens(accountName, m_accountInfoRepository, refreshToken)

                    // authData is assigned only after the second profile refresh and read succeed;
                    // errors there are ignored and leave the outcome to the final null check.
                    if (localAuthData != null) {
                        try {
                            m_accountInfoRepository.refreshProfileData(accountName)
                            profileData = m_accountInfoRepository.getProfileData(accountName)
                            authData = localAuthData
                        } catch (_: Throwable) {
                        }
                    }
                }
            } else if (e1 is HttpRetryCountExceeded) {
                // retries exhausted -- no valid profile data
                profileData = null
            } else if (m_accountInfoRepository.getOfflineFormsEnabled(accountName) &&
                (e1 is UnknownHostException || e1 is ConnectException)
            ) {
                // offline forms are enabled and API not reachable, so fall back to the stored account data
                profileData = m_accountInfoRepository.getProfileData(accountName)
                // Only this branch reads stored data; other errors keep whatever values were set
                // before the failure.
                authData = m_accountInfoRepository.getAuthData(accountName)
            }
        }

        // Copies into vals so the null checks below smart-cast.
        val finalAuthData = authData
        val finalProfileData = profileData

        // Both values are required; for example, stored profile data without stored auth data is
        // still a failed login.
        if (finalAuthData != null && finalProfileData != null) {
            // we have the account data, check whether a forced upgrade has to be shown
            m_validateAccountActivityViewModel.onDisplayForceUpgradeScreen(accountName)
        } else {
            // report the failed login
            val ex: Throwable? = exception
            withContext(Dispatchers.Main) {
                onLoginFailed(ex)
            }
        }
    }
}

/**
 * Collection starts on each move to STARTED and is cancelled when the activity drops below it;
 * states without showRoadblock are ignored.
 */
fun ValidateAccountActivity.observeForcedUpgradeDisplayFlow(): Job = lifecycleScope.launch {
    repeatOnLifecycle(Lifecycle.State.STARTED) {
        m_validateAccountActivityViewModel.displayForcedUpgradeStateFlow.collect {
            if (it.showRoadblock) {
                handleForcedUpgradeState(it)
            }
        }
    }
}
