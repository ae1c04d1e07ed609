/*
 * Drives an Azure sign-in through MSAL and hands the resulting Graph access token to a Listener.
 * login() waits for the server info future, then creates a multiple-account client application
 * from a raw config resource, which leads to an interactive token request and, on its success, a
 * silent Graph token request for the same account. Each step starts only from the previous step's
 * success callback, so the calls form a fixed chain. The final token fills loginRequestData and
 * signUpData, while errors and cancels along the way are forwarded to the listener.
 */
package com.cytefen.android.auth.ui

import android.app.Activity
import android.os.Bundle
import android.webkit.CookieManager
import com.microsoft.identity.client.AcquireTokenParameters
import com.microsoft.identity.client.AcquireTokenSilentParameters
import com.microsoft.identity.client.AuthenticationCallback
import com.microsoft.identity.client.IAccount
import com.microsoft.identity.client.IAuthenticationResult
import com.microsoft.identity.client.IMultipleAccountPublicClientApplication
import com.microsoft.identity.client.IPublicClientApplication
import com.microsoft.identity.client.Logger
import com.microsoft.identity.client.Prompt
import com.microsoft.identity.client.PublicClientApplication
import com.microsoft.identity.client.exception.MsalClientException
import com.microsoft.identity.client.exception.MsalException
import com.microsoft.identity.client.exception.MsalServiceException
import com.cytefen.android.AppController
import com.cytefen.android.R
import com.cytefen.android.model.LoginRequestData
import com.cytefen.android.model.ServerInfo
import com.cytefen.android.model.SignUpData
import com.cytefen.smsheet.async.Callback
import com.cytefen.smsheet.async.CallbackFuture

class AzureLogin(private val activity: Activity, private val listener: Listener) {

    /**
     * Receives progress of the flow: onStart comes first, success ends in onDone, and failures are
     * reported through onCancel or one of the onError overloads.
     */
    interface Listener {
        fun onStart()
        fun onDone()
        fun onCancel()
        fun onError(ex: Throwable)
        fun onError(ex: Throwable, message: String?)
        /**
         * login() gives the server info future and its completion callback to the listener, and
         * nothing else here subscribes to that future, so the chain continues only if the listener
         * attaches the callback.
         */
        fun setCurrentCall(future: CallbackFuture<ServerInfo>, callback: Callback)
    }

    companion object {
        private const val commonSignInEndpoint = "https://login.microsoftonline.com/common/"
    }

    /**
     * Kept only so it survives save and restore under the key azureUserName; clear() resets it.
     */
    private var userName: String? = null

    /**
     * Set only by onLoginSuccess and reset at the start of login() and by clear(), so a token from
     * an earlier attempt is not visible while a new attempt runs.
     */
    var loginRequestData: LoginRequestData? = null
        private set
    var signUpData: SignUpData? = null
        private set

    /**
     * Created asynchronously in initializeMSAL and null until onCreated; token requests made
     * before then do nothing because of the safe calls, and no listener callback fires for them.
     */
    private var publicClientApplication: IMultipleAccountPublicClientApplication? = null
    /**
     * Account from the latest successful token result; it is null before the first success, so the
     * first interactive request names no account.
     */
    private var firstAccount: IAccount? = null

    /**
     * Routes MSAL log output to the app logger at INFO level and above with personal data
     * disabled, and drops levels other than the four listed. Any exception during setup is
     * swallowed, so constructing AzureLogin cannot fail because of logging.
     */
    init {
        try {
            Logger.getInstance().setEnablePII(false)
            Logger.getInstance().setLogLevel(Logger.LogLevel.INFO)
            Logger.getInstance().setExternalLogger { tag, level, message, containsPII ->
                when (level) {
                    Logger.LogLevel.ERROR -> com.cytefen.android.logger.Logger.e("[$tag] MSAL $message")
                    Logger.LogLevel.WARNING -> com.cytefen.android.logger.Logger.w("[$tag] MSAL $message")
                    Logger.LogLevel.INFO -> com.cytefen.android.logger.Logger.i("[$tag] MSAL $message")
                    Logger.LogLevel.VERBOSE -> com.cytefen.android.logger.Logger.v("[$tag] MSAL $message")
                    else -> {}
                }
            }
        } catch (ignored: Exception) {
        }
    }

    fun restore(bundle: Bundle) {
        userName = bundle.getString("azureUserName")
    }

    fun save(bundle: Bundle) {
        bundle.putString("azureUserName", userName)
    }

    fun setUserName(name: String) {
        userName = name
    }

    fun clear() {
        userName = null
        loginRequestData = null
        signUpData = null
    }

    /**
     * Results are cleared before onStart so observers never see the previous token, and MSAL setup
     * waits until the server info future completes.
     */
    fun login() {
        loginRequestData = null
        signUpData = null
        listener.onStart()
        val future = AppController.getInstance().model.serverInfoFuture
        listener.setCurrentCall(future, object : Callback {
            override fun onDone() {
                initializeMSAL()
                // Cookie clearing runs right after creation is requested; creation itself finishes
                // later in its own callback.
                clearCookies()
            }

            override fun onCancel() {
                listener.onCancel()
            }

            override fun onException(ex: Throwable) {
                listener.onError(ex)
            }
        })
    }

    fun clearCookies() {
        CookieManager.getInstance().removeAllCookies(null /* callback */)
        // Flushing writes the cookie removal to persistent storage.
        CookieManager.getInstance().flush()
    }

    fun initializeMSAL() {
        // Creation is asynchronous and reports through this listener; only onCreated continues the
        // chain, so a creation error ends the flow with onError.
        PublicClientApplication.createMultipleAccountPublicClientApplication(activity, R.raw.msal_config, object : IPublicClientApplication.IMultipleAccountApplicationCreatedListener {
            override fun onCreated(application: IMultipleAccountPublicClientApplication) {
                publicClientApplication = application
                acquireConditionalAccessToken()
            }

            override fun onError(exception: MsalException) {
                com.cytefen.android.logger.Logger.e("Azure error: $exception")
                listener.onError(exception, exception.message)
            }
        })
    }

    fun acquireConditionalAccessToken() {
        val callback = getConditionalAccessCallback()
        // SELECT_ACCOUNT makes the user pick an account interactively, and a .default scope
        // requests the permissions already configured for that resource.
        val parameters: AcquireTokenParameters = AcquireTokenParameters.Builder()
            .startAuthorizationFromActivity(activity)
            .withCallback(callback)
            .withPrompt(Prompt.SELECT_ACCOUNT)
            .withScopes(mutableListOf("<APP_ID>/.default"))
            .forAccount(firstAccount)
            .build()
        publicClientApplication?.acquireToken(parameters)
    }

    fun acquireGraphTokenSilently() {
        // Requests a Graph token without user interaction for the account picked interactively,
        // using the common authority rather than a tenant-specific one.
        val parameters: AcquireTokenSilentParameters = AcquireTokenSilentParameters.Builder()
            .withCallback(getGraphCallback())
            .withScopes(mutableListOf("https://graph.microsoft.com/.default"))
            .forAccount(firstAccount)
            .fromAuthority(commonSignInEndpoint)
            .build()
        publicClientApplication?.acquireTokenSilentAsync(parameters)
    }

    fun getConditionalAccessCallback(): AuthenticationCallback {
        return object : AuthenticationCallback {
            override fun onSuccess(authenticationResult: IAuthenticationResult) {
                // The account must be stored before the silent call, because
                // acquireGraphTokenSilently reads firstAccount.
                firstAccount = authenticationResult.account
                acquireGraphTokenSilently()
            }

            override fun onError(exception: MsalException) {
                handleErrorMSAL(exception)
            }

            override fun onCancel() {
                listener.onCancel()
            }
        }
    }

    fun getGraphCallback(): AuthenticationCallback {
        return object : AuthenticationCallback {
            override fun onSuccess(authenticationResult: IAuthenticationResult) {
                firstAccount = authenticationResult.account
                // This Graph access token, not the one from the interactive step, is what the
                // login data carries.
                val token = authenticationResult.accessToken
                onLoginSuccess(token)
            }

            override fun onError(exception: MsalException) {
                handleErrorMSAL(exception)
            }

            override fun onCancel() {
                listener.onCancel()
            }
        }
    }

    fun onLoginSuccess(token: String) {
        // The same token fills both the login and the sign-up payloads, so either request can
        // follow.
        loginRequestData = LoginRequestData.Azure(token)
        signUpData = SignUpData.Azure(token)
        listener.onDone()
    }

    /**
     * Client and service exceptions get a labelled log line; other MsalException types are not
     * logged here but are still reported to the listener.
     */
    fun handleErrorMSAL(exception: MsalException) {
        if (exception is MsalClientException) {
            com.cytefen.android.logger.Logger.e("Azure error (client exception): $exception")
        } else if (exception is MsalServiceException) {
            com.cytefen.android.logger.Logger.e("Azure error (server exception): $exception")
        }
        listener.onError(exception, exception.message)
    }
}
