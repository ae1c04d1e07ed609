/*
 * Builds an https link to a feedback form. The form is prefilled through query parameters with the
 * caller's origin, app version and user details, plus the device model and Android release.
 */
package com.cytefen.android.home.settings

import android.net.Uri
import android.os.Build

fun buildFeedbackFormUrl(origin: String, mobileAppVersion: String, firstName: String, lastName: String, workEmail: String): String =
    Uri.Builder().apply {
        scheme("https")
        authority("feedback.example")
        appendEncodedPath("b/form/feedback-form-id")
        // appendQueryParameter percent-encodes both keys and values, so labels containing spaces
        // or "?" are passed as written. The path above is appended as already encoded.
        appendQueryParameter("Origin", origin)
        appendQueryParameter("What is your feedback about?", "Mobile")
        appendQueryParameter("Mobile Device Name", Build.MODEL)
        appendQueryParameter("Mobile OS Version", "Android ${Build.VERSION.RELEASE}")
        appendQueryParameter("Mobile App Version", mobileAppVersion)
        appendQueryParameter("First Name", firstName)
        appendQueryParameter("Last Name", lastName)
        appendQueryParameter("Work Email", workEmail)
    }.build().toString()
