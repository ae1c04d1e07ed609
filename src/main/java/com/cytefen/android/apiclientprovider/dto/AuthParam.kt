/*
 * Names the request parameters for the various sign-in flows, each with the short key it is sent
 * under, which AuthParams.put uses.
 */
package com.cytefen.android.apiclientprovider.dto

enum class AuthParam(val key: String) {
    TICKET("wx"),
    DEVICE_NAME("d"),
    CLIENT_ID("c"),
    USERNAME("u"),
    PASSWORD("p"),
    GOOGLE_TOKEN("g"),
    LOGIN_AFTER_SIGNUP("authFollowingSignup"),
    APPLE_TOKEN("appleIdToken"),
    APPLE_CODE("appleCode"),
    AZURE_TOKEN("jwt"),
    AZURE_ISSUER("iss"),
    AZURE_TICKET("jx"),
    RECAPTCHA_TOKEN("recaptcha-token"),
    TOTP_RECAPTCHA_TOKEN("mobileRecaptchaToken")
}
