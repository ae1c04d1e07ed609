/*
 * A string parameter map that starts with the device model and a fixed client id, and accepts
 * AuthParam keys.
 */
package com.cytefen.android.apiclientprovider.dto

import android.os.Build

class AuthParams : HashMap<String, String>() {
    init {
        put(AuthParam.DEVICE_NAME, Build.MODEL)
        put(AuthParam.CLIENT_ID, "2")
    }

    fun put(key: AuthParam, value: String) {
        put(key.key, value)
    }
}
