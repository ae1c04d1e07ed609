// Stand-in for Google reCAPTCHA Enterprise for Android (com.google.android.recaptcha), written
// for this app's calls. No Google service is reached: the client is made on the device, and each
// execute hands back a fresh one-off token naming the site key and the action, for the app's
// server (here the stand-in server) to take or refuse.
package com.google.android.recaptcha

import android.app.Application
import java.util.UUID

object Recaptcha {
    suspend fun fetchClient(application: Application, siteKey: String): RecaptchaClient {
        if (siteKey.isEmpty()) {
            throw RecaptchaException(RecaptchaErrorCode.INVALID_SITEKEY, "The site key is empty.")
        }
        return LocalRecaptchaClient(siteKey)
    }
}

interface RecaptchaClient {
    suspend fun execute(action: RecaptchaAction): Result<String>
}

private class LocalRecaptchaClient(private val siteKey: String) : RecaptchaClient {
    override suspend fun execute(action: RecaptchaAction): Result<String> =
        Result.success("standin.$siteKey.${action.action}.${UUID.randomUUID()}")
}

class RecaptchaAction private constructor(val action: String) {
    companion object {
        @JvmField
        val LOGIN = RecaptchaAction("login")
    }
}

enum class RecaptchaErrorCode {
    NETWORK_ERROR,
    NO_NETWORK_FOUND,
    INVALID_SITEKEY,
}

class RecaptchaException(val errorCode: RecaptchaErrorCode, message: String? = null) : Exception(message)
