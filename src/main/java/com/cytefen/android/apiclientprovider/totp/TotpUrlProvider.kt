/*
 * Posts an empty body, with the recaptcha token in a request header, to the given URL on the IO
 * dispatcher. It returns the response's location header instead of following the redirect.
 */
package com.cytefen.android.apiclientprovider.totp

import android.util.Log

import com.google.firebase.perf.network.FirebasePerfOkHttpClient

import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Fetches the TOTP URL from the location header of the response.
 */
class TotpUrlProvider(
    private val otpUrlRequest: String,
    private val recaptcha: String,
) {

    suspend fun execute(): String? = withContext(Dispatchers.IO) {
        var totpUrl: String? = null

        // Redirects are turned off so the redirect response itself comes back and its location
        // header can be read.
        val client = OkHttpClient.Builder()
            .followRedirects(false)
            .build()

        val postRequest = Request.Builder()
            .url(otpUrlRequest)
            .addHeader("x-smar-sc-mobile-recaptcha-token", recaptcha)
            .post("".toRequestBody(null))
            .build()

        try {
            val response = FirebasePerfOkHttpClient.execute(client.newCall(postRequest))
            // Gives an empty string when the header is absent, and `use` closes the response; the
            // result stays null only when the call throws an IOException.
            totpUrl = response.use { it.headers["location"] ?: "" }
        } catch (ex: IOException) {
            Log.e("AddAccountActivity", "Send recaptcha failed: $ex")
        }
        return@withContext totpUrl
    }
}
