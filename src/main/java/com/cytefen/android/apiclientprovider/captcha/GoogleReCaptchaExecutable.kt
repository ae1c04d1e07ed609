/*
 * Wraps the reCAPTCHA client behind ReCaptchaExecutable. initialize fetches a client and stores
 * it, and after that executeReCaptchaForLogin runs the login action and returns its token. Both
 * paths turn library errors into plain exceptions: network loss becomes ConnectException and any
 * other RecaptchaException becomes IllegalStateException.
 */
package com.cytefen.android.apiclientprovider.captcha

import android.app.Application
import android.content.Context

import com.google.android.recaptcha.Recaptcha
import com.google.android.recaptcha.RecaptchaAction
import com.google.android.recaptcha.RecaptchaClient
import com.google.android.recaptcha.RecaptchaErrorCode
import com.google.android.recaptcha.RecaptchaException
import com.cytefen.android.apiclientprovider.R

import java.net.ConnectException

class GoogleReCaptchaExecutable(private val appContext: Context) : ReCaptchaExecutable {

  /**
   * Set only by initialize. Calling executeReCaptchaForLogin first throws, because this property
   * is still uninitialized.
   */
  internal lateinit var client: RecaptchaClient

  override suspend fun initialize() {
    // Creating a Recaptcha Client, which execute and return tokens
    try {
      // The context must be an Application instance, or this cast throws ClassCastException.
      client = Recaptcha.fetchClient(
        appContext as Application,
        appContext.getString(R.string.captcha)
      )
    } catch (e: RecaptchaException) {
      throw e.toThrowable()
    }
  }

  override suspend fun executeReCaptchaForLogin(): String {
    try {
      // getOrThrow rethrows a failed Result. Only RecaptchaException failures are mapped below;
      // others propagate unchanged.
      return client.execute(RecaptchaAction.LOGIN).getOrThrow()
    } catch (e: RecaptchaException) {
      throw e.toThrowable()
    }
  }

  /**
   * The original error is kept as the cause only in the IllegalStateException case. The
   * ConnectException carries no message or cause.
   */
  fun RecaptchaException.toThrowable(): Throwable {
    return when (errorCode) {
      RecaptchaErrorCode.NO_NETWORK_FOUND,
      RecaptchaErrorCode.NETWORK_ERROR -> ConnectException()

      else -> IllegalStateException("Recaptcha error!", this)
    }
  }
}
