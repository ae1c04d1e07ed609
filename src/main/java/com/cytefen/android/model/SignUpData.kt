package com.cytefen.android.model

import com.cytefen.android.model.remote.requests.CallContext
import com.cytefen.android.model.remote.requests.SignUpCall
import java.util.Locale
import java.util.TimeZone

/**
 * Provides support for creating SignUpCall instances
 */
abstract class SignUpData {

    /**
     * Each subclass turns its stored credentials into the matching SignUpCall. Locale and timezone
     * are read when the call is made, not when the data is built.
     */
    abstract fun makeCall(callContext: CallContext): SignUpCall

    /**
     * Gets the language and country region for this signup request
     * Ex: [ "en_US", "ja_JP", etc... ]
     */
    internal val languageIdentifier: String
        get() {
            // The default locale is read on every access. For example, English in the US gives
            // "en_US", and a locale with no country gives "en_".
            val locale = Locale.getDefault()
            return locale.language + "_" + locale.country
        }

    /**
     * Gets the timezone for this signup request
     */
    internal val timezoneName: String
        get() = TimeZone.getDefault().id


    /**
     * Provides all the necessary data needed for creating a SignUp request with an Apple user
     */
    class Apple(var _idToken: String,
                         var _authCode: String,
                         var _firstName: String?,
                         var _lastName: String?) : SignUpData() {
        override fun makeCall(callContext: CallContext): SignUpCall {
            // The first and last names may be null and are passed through unchanged. The final
            // argument is always null for every sign-up type.
            return SignUpCall.createApple(callContext, _idToken, _authCode, _firstName, _lastName, languageIdentifier, timezoneName, null)
        }
    }

    /**
     * Provides Azure specific signup data
     */
    class Azure(val _token: String) : SignUpData() {
        override fun makeCall(callContext: CallContext): SignUpCall {
            return SignUpCall.createAzure(callContext, _token, languageIdentifier, timezoneName, null)
        }
    }

    /**
     * Provides all the necessary data needed for creating a SignUp request with an Email/Password user
     */
    class Email(val _email: String) : SignUpData() {
        override fun makeCall(callContext: CallContext): SignUpCall {
            return SignUpCall.createEmail(callContext, _email, null, null, languageIdentifier, timezoneName, null)
        }
    }

    /**
     * Provides all the necessary data needed for creating a SignUp request with a Google user
     */
    class Google(val _token: String) : SignUpData() {
        override fun makeCall(callContext: CallContext): SignUpCall {
            return SignUpCall.createGoogle(callContext, _token, languageIdentifier, timezoneName, null)
        }
    }
}
