/*
 * Models the credentials for each sign-in method and turns them into the AuthParams sent with a
 * login request. Each subclass keeps its raw inputs and builds a fresh AuthParams every time
 * params is read, so a change to a mutable flag shows up on the next read. Google and Apple carry
 * a loginAfterSignup flag that is sent as "true" or "false". The two Azure variants also add a
 * fixed issuer value.
 */
package com.cytefen.android.model

import com.cytefen.android.apiclientprovider.dto.AuthParam
import com.cytefen.android.apiclientprovider.dto.AuthParams

/**
 * Sealed, so a when over the subclasses can be exhaustive; every subclass must supply params.
 */
sealed class LoginRequestData {
    abstract val params: AuthParams

    class UsernamePassword(val username: String, val password: String) : LoginRequestData() {
        /**
         * Has no backing field: a new map is built on each access.
         */
        override val params: AuthParams
            get() = AuthParams().apply {
                put(AuthParam.USERNAME, username)
                put(AuthParam.PASSWORD, password)
                put(AuthParam.RECAPTCHA_TOKEN, "")
            }
    }

    class Google(private val _token: String) : LoginRequestData() {
        /**
         * Must be set before params is read, because the getter reads its current value each time.
         */
        var loginAfterSignup: Boolean = false

        override val params: AuthParams
            get() = AuthParams().apply {
                put(AuthParam.GOOGLE_TOKEN, _token)
                // Boolean.toString gives "true" or "false", since AuthParams stores string values
                // here.
                put(AuthParam.LOGIN_AFTER_SIGNUP, loginAfterSignup.toString())
            }
    }

    class Apple(private val _idToken: String, private val _authCode: String) : LoginRequestData() {
        var loginAfterSignup: Boolean = false

        override val params: AuthParams
            get() = AuthParams().apply {
                put(AuthParam.APPLE_TOKEN, _idToken)
                put(AuthParam.APPLE_CODE, _authCode)
                put(AuthParam.LOGIN_AFTER_SIGNUP, loginAfterSignup.toString())
            }
    }

    class Azure(private val _token: String) : LoginRequestData() {
        override val params: AuthParams
            get() = AuthParams().apply {
                put(AuthParam.AZURE_TOKEN, _token)
                // AzureTicket uses the same issuer constant, so the two Azure variants differ only
                // in whether a token or a ticket is sent.
                put(AuthParam.AZURE_ISSUER, "AZUREAD")
            }
    }

    class AzureTicket(private val _ticket: String) : LoginRequestData() {
        override val params: AuthParams
            get() = AuthParams().apply {
                put(AuthParam.AZURE_TICKET, _ticket)
                put(AuthParam.AZURE_ISSUER, "AZUREAD")
            }
    }

    class Ticket(private val _ticket: String) : LoginRequestData() {
        override val params: AuthParams
            get() = AuthParams().apply {
                // Only the ticket is sent; unlike AzureTicket, no issuer is added.
                put(AuthParam.TICKET, _ticket)
            }
    }

}
