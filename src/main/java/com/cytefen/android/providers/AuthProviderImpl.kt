/*
 * Gives framework code authentication data and Retrofit clients, built from the AppController
 * singleton. Authenticated clients come from an ApiClientDelegate assembled fresh on each call.
 * Its token is either the caller's or the previous account's access token, found by decrypting the
 * stored account name and loading AccountInfo from the account manager. When no token is found,
 * the Retrofit getters return null instead of a client. Logout is routed to the login state
 * controller with a flag value built from the booleans.
 */
package com.cytefen.android.providers

import android.accounts.Account
import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import com.cytefen.android.AppController
import com.cytefen.android.accounts.CytefenAccountManager
import com.cytefen.android.apiclientprovider.ApiClientDelegate
import com.cytefen.android.apiclientprovider.ApiClientProvider
import com.cytefen.android.crypto.Encryptor
import com.cytefen.android.crypto.SymmetricEncryptor
import com.cytefen.android.framework.providers.AuthProvider
import com.cytefen.android.model.AuthClientDelegate
import com.cytefen.android.model.remote.requests.CallContext
import com.cytefen.android.model.AccountInfo
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import java.net.URI

class AuthProviderImpl internal constructor(private val applicationContext: Context) : AuthProvider {
    override val currentUserEmail: String?
        get() {
            val session = AppController.getInstance().model.session
            return session?.userEmail
        }

    override val encryptor: Encryptor
        get() = AppController.getInstance().encryptor

    /**
     * The given token wins, else the delegate's stored one; retryOnFailure then picks the retrying
     * or the non-retrying authenticated client. Example: with currentToken null and no stored
     * account name, the result is null.
     */
    override fun getRetrofitForCurrentToken(retryOnFailure: Boolean, currentToken: String?): Retrofit? {
        val apiClientDelegate = buildApiClientDelegateForCurrentToken(applicationContext, currentToken)
        val token = currentToken ?: apiClientDelegate.token
        return if (token != null && retryOnFailure) {
            ApiClientProvider(apiClientDelegate).authenticatedRetrofit
        } else if (token != null && !retryOnFailure) {
            ApiClientProvider(apiClientDelegate).authenticatedNoRetryOnFailureRetrofit
        } else {
            null
        }
    }

    /**
     * Built without any token, so it does not depend on a stored account.
     */
    override val unauthenticatedRetrofit: Retrofit?
        get() = ApiClientProvider(AuthClientDelegate(AppController.getInstance().callContext)).unauthenticatedRetrofit

    /**
     * Only the stored token is used, since null is passed as currentToken. The token getter runs
     * twice here, each time reading preferences and the account manager. The workAppToken goes
     * only to the proxy Retrofit.
     */
    override fun getWorkAppsRetrofit(workAppToken: String): Retrofit? {
        val apiClientDelegate = buildApiClientDelegateForCurrentToken(applicationContext, null)
        if (apiClientDelegate.token != null) {
            return ApiClientProvider(AuthClientDelegate(AppController.getInstance().callContext, apiClientDelegate.token)).createWorkAppProxyRetrofit(workAppToken)
        }
        return null
    }

    /**
     * The init block below fills the fields when the object is created. Each call therefore builds
     * a new SymmetricEncryptor and reads the singleton's call context and account manager at that
     * moment.
     */
    private fun buildApiClientDelegateForCurrentToken(context: Context, currentToken: String?) = object : ApiClientDelegate {
        private val encryptor: SymmetricEncryptor
        private val accountManager: CytefenAccountManager
        private val callContext: CallContext
        private val sharedPreferences: SharedPreferences
        override val userAgentString: String
            get() = callContext.userAgent

        override val serverUri: URI
            get() = URI(callContext.serverUri.toString())

        override val webUri: URI
            get() = URI(callContext.webUri.toString())

        override val workAppsUri: URI
            get() = URI(callContext.serverUri.toString())

        override val httpClient: OkHttpClient
            get() = callContext.httpClient

        // an explicitly given token wins over the one stored for the previous account
        override val token: String?
            get() = currentToken ?: loadAccountInfo()?.accessToken

        // This delegate never refreshes tokens; both refresh hooks report false.
        override fun refreshTokens(): Boolean {
            return false
        }

        override fun shouldRefreshTokensPreemptively(): Boolean {
            return false
        }

        private fun loadAccountInfo(): AccountInfo? {
            // A missing preference reaches decrypt as null, and the account lookup proceeds only
            // when decrypt returns a non-null name.
            val previousAccountName = encryptor.decrypt(sharedPreferences.getString("cytefen.previous_account_name", null))
            return if (previousAccountName != null) {
                // The account is looked up under the "cytefen.com" account type.
                AccountInfo.loadFromAccountManager(accountManager, Account(previousAccountName, "cytefen.com"), encryptor)
            } else {
                null
            }
        }

        init {
            callContext = AppController.getInstance().callContext
            accountManager = AppController.getInstance().getAccountManager(context)
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
            encryptor = SymmetricEncryptor(context, "cytefen")
        }
    }

    /**
     * The flags combine bitwise: eraseAccount and tokenInvalid together give 3, tokenInvalid alone
     * gives 2, and neither gives 0. isSsoMfa only chooses which controller method receives them.
     */
    override fun initiateLogout(activity: Activity, eraseAccount: Boolean, tokenInvalid: Boolean, isSsoMfa: Boolean) {
        // logout flags: 1 erases the account, 2 marks the token as invalid
        var flags = 0
        if (eraseAccount) {
            flags = flags or 1
        }
        if (tokenInvalid) {
            flags = flags or 2
        }
        if (isSsoMfa) {
            AppController.getInstance().loginStateController.initiateLogoutForSsoMfa(activity, flags)
        } else {
            AppController.getInstance().loginStateController.initiateLogout(activity, flags)
        }
    }
}
