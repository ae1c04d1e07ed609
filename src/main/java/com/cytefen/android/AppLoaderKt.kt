@file:JvmName("AppLoaderKt")

package com.cytefen.android

import android.os.Debug

import com.cytefen.android.model.remote.requests.CallContext

private val INITIALIZED_STATE_SECONDS_TIMEOUT = (if (Debug.isDebuggerConnected()) 600 else 30).toLong()

/**
 * Example: "api.cytefen.com" gives "production", "api.test.cytefen.eu" gives "api.test", and
 * any other host gives the full server URI.
 */
fun CallContext.calculateEnvironmentName(): String {
    val serverUri = serverUri
    // Throws if the server URI has no host.
    val host = serverUri.host!!
    val hostWithoutSuffix = host.replace(".cytefen.com", "").replace(".cytefen.eu", "")
    if ("api" == hostWithoutSuffix) {
        return "production"
    } else if ("api.test" == hostWithoutSuffix) {
        return "api.test"
    }
    return serverUri.toString()
}
