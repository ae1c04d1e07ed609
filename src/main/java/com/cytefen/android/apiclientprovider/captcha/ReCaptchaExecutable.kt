/*
 * Contract for preparing a verifier and then fetching a login token string.
 */
package com.cytefen.android.apiclientprovider.captcha

interface ReCaptchaExecutable {
  suspend fun initialize()
  suspend fun executeReCaptchaForLogin(): String
}
