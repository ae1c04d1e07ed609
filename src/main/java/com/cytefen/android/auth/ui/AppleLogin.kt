/*
 * Drives a Sign in with Apple flow from the host activity's side. getLoginIntent launches the web
 * activity carrying this instance's state, and onActivityResult checks the echoed state, stores
 * the code, token and optional name, then reports to the Listener. save and restore carry both the
 * state and any results across activity recreation, so the host should call them from its matching
 * lifecycle callbacks. signUpData and loginData read the stored token and code, so they are usable
 * only after onDone.
 */
package com.cytefen.android.auth.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.google.gson.GsonBuilder
import com.cytefen.android.logger.Logger
import com.cytefen.android.model.LoginRequestData
import com.cytefen.android.model.SignUpData
import java.util.UUID

class AppleLogin(private val _listener: Listener) {
    private var firstName: String? = null
    private var lastName: String? = null
    private var idToken: String? = null
    private var appleAuthCode: String? = null
    /**
     * A random value for each instance, kept across save and restore. The result must echo it
     * back, so a response from a flow this instance did not start is rejected.
     */
    private var state: String = UUID.randomUUID().toString()

    /**
     * Both getters throw a NullPointerException when idToken or appleAuthCode is null, for example
     * after clear or before a successful result.
     */
    val signUpData: SignUpData.Apple
        get() = SignUpData.Apple((idToken)!!, appleAuthCode!!, firstName, lastName)

    val loginData: LoginRequestData.Apple
        get() = LoginRequestData.Apple((idToken)!!, appleAuthCode!!)

    data class UserData(val name: UserName?)

    class UserName(val firstName: String?, val lastName: String?)
    /**
     * State is left unchanged, so a later login with this instance still expects the same value
     * back.
     */
    fun clear() {
        firstName = null
        lastName = null
        appleAuthCode = null
        idToken = null
    }

    fun save(bundle: Bundle) {
        bundle.putString("appleAuthCode", appleAuthCode)
        bundle.putString("idToken", idToken)
        bundle.putString("firstName", firstName)
        bundle.putString("lastName", lastName)
        bundle.putString("state", state)
    }

    fun restore(bundle: Bundle) {
        bundle.getString("state")?.let { state = it }
        // save writes all its keys even when a value is null, so any bundle produced by save
        // passes this check.
        if (bundle.containsKey("idToken") || bundle.containsKey("appleAuthCode")) {
            firstName = bundle.getString("firstName")
            lastName = bundle.getString("lastName")
            idToken = bundle.getString("idToken")
            appleAuthCode = bundle.getString("appleAuthCode")
        }
    }

    fun getLoginIntent(context: Context): Intent {
        return AppleLoginWebViewActivity.getIntent(context, state)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent): Boolean {
        // Returns false for any other request code so the host can pass the result elsewhere; the
        // login intent must therefore be started with request code 101.
        if (requestCode != 101) return false
        when (resultCode) {
            Activity.RESULT_OK -> {
                // A missing state extra gives null, which also fails this comparison and is
                // reported as an error.
                if (state != data.getStringExtra("state")) {
                    _listener.onError(IllegalStateException())
                    return true
                }
                appleAuthCode = data.getStringExtra("code")
                idToken = data.getStringExtra("token")
                val userDataJson = data.getStringExtra("user")
                try {
                    // The user JSON, shaped like {"name":{"firstName":"A","lastName":"B"}}, may be
                    // absent or empty, and then the names keep their current values.
                    if (userDataJson != null && userDataJson.isNotEmpty()) {
                        val gson = GsonBuilder().create()
                        val userData = gson.fromJson(userDataJson, UserData::class.java)
                        // A JSON object without name makes name!! throw; the catch only logs it,
                        // so login still completes with the token and code.
                        firstName = userData.name!!.firstName
                        lastName = userData.name.lastName
                    }
                } catch (e: Exception) {
                    Logger.w("Failed parsing user data")
                }
                _listener.onDone()
            }
            Activity.RESULT_CANCELED -> _listener.onCancel()
            else -> _listener.onError(IllegalStateException())
        }
        return true
    }

    interface Listener {
        fun onDone()
        fun onCancel()
        fun onError(ex: Throwable)
    }

}
