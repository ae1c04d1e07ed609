/*
 * Keeps sign-in state: the selected server region, mirrored into LiveData for observers, and a
 * TOTP request that first gets a reCAPTCHA token and then sends it with the OTP URL request. The
 * region starts from the environment settings at construction, and updateRegion writes the new
 * value to both. performTotpAuth runs on the main dispatcher inside the caller's scope and reports
 * one result through its callback, which is null when either step yields nothing.
 */
package com.cytefen.android.auth

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.cytefen.android.apiclientprovider.captcha.ReCaptchaExecutableProvider
import com.cytefen.android.apiclientprovider.totp.TotpUrlProvider
import com.cytefen.android.auth.ui.AddAccountActivity
import com.cytefen.android.framework.model.ServerRegion
import com.cytefen.android.framework.providers.EnvironmentSettingsProvider
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AuthViewModel(
    private val environment: EnvironmentSettingsProvider,
    val accountHost: AddAccountActivity.AccountFragmentHost,
    private val accountInfoRepository: AccountInfoRepository,
    val isGoogleAllowedByServer: Boolean
) {

    private val serverRegionLiveData = MutableLiveData<ServerRegion>()
    val loginServerRegionLiveData: LiveData<ServerRegion> get() = serverRegionLiveData

    init {
        // Setting value directly needs the main thread, so the object must be built there.
        serverRegionLiveData.value = environment.getServerRegion()
    }

    fun updateRegion(serverRegion: ServerRegion) {
        // Settings are written before the LiveData, so observers that react to the change and read
        // the environment see the new region.
        environment.updateServerRegion(serverRegion)
        serverRegionLiveData.value = serverRegion
    }

    fun performTotpAuth(reCaptchaExecutableProvider: ReCaptchaExecutableProvider, otpUrlRequest: String, scope: CoroutineScope, resultCallback: (String?) -> Unit) {
        scope.launch(Dispatchers.Main) {
            val response = obtainCaptcha(reCaptchaExecutableProvider)
            // With no captcha token, the request is never sent.
            if (response == null) {
                resultCallback(null)
            } else {
                resultCallback(sendCaptcha(otpUrlRequest, response))
            }
        }
    }

    // Returns null when the captcha could not be obtained
    suspend fun obtainCaptcha(reCaptchaExecutableProvider: ReCaptchaExecutableProvider): String? {
        // Any Exception from the provider becomes null, which performTotpAuth reports as no
        // result.
        return try {
            reCaptchaExecutableProvider.executeReCaptchaForLogin()
        } catch (e: Exception) {
            null
        }
    }

    suspend fun sendCaptcha(otpUrlRequest: String, recaptcha: String): String? {
        // Whatever the provider returns, null included, goes straight to the callback.
        return TotpUrlProvider(otpUrlRequest, recaptcha).execute()
    }
}
