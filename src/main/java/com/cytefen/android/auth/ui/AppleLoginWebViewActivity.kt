/*
 * Runs Apple's sign-in page inside AppleLoginWebView and returns the outcome as an activity
 * result. onCreate wires the listener, then loads an inline HTML page that includes Apple's
 * JavaScript SDK and starts sign-in with an environment-specific service id, a redirect under the
 * app base URL, and the state passed in through getIntent. A redirect with credentials finishes
 * with RESULT_OK and the extras token, code, user and state, which AppleLogin reads; an empty
 * redirect or a page error finishes with RESULT_CANCELED.
 */
package com.cytefen.android.auth.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import com.cytefen.android.AppController
import com.cytefen.android.R
import com.cytefen.android.framework.activity.CytefenActivityBase
import com.cytefen.android.metrics.MetricsScreen

class AppleLoginWebViewActivity : CytefenActivityBase() {

    private lateinit var webView: AppleLoginWebView

    override fun reportMetricsScreen() {
        MetricsScreen.APPLE_LOGIN.report()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_login_apple)

        webView = findViewById(R.id.webview_fragment)
        // The listener is set before the page is loaded below, so redirect and error callbacks
        // find it initialised.
        webView.setWebViewListener(object : AppleLoginWebView.WebViewListener {
            override fun onAuthenticated(
                userInfo: String,
                state: String,
                token: String,
                code: String
            ) {
                if (code.isEmpty() && token.isEmpty()) {
                    setResult(Activity.RESULT_CANCELED)
                    finish()
                    return
                }
                val resultIntent = Bundle().apply {
                    putString("token", token)
                    putString("code", code)
                    putString("user", userInfo)
                    // State goes back unchanged so AppleLogin can compare it with the value it
                    // generated.
                    putString("state", state)
                }

                setResult(Activity.RESULT_OK, Intent().apply { putExtras(resultIntent) })
                finish()
            }

            override fun onReceivedError() {
                Toast.makeText(
                    this@AppleLoginWebViewActivity,
                    getString(R.string.error_generic_server_message),
                    Toast.LENGTH_LONG
                )
                    .show()
                // A load failure is shown to the user but returned as RESULT_CANCELED, so
                // AppleLogin calls onCancel, not onError.
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
        })

        val serviceId = if (AppController.getInstance().currentEnvironmentIsProduction) {
            "com.cytefen.cytefen.signinwithapple"
        } else {
            "com.cytefen.test.signinwithapple"
        }

        val state = intent.getStringExtra("state")
        // The redirect path is appended to the current app URI, so test and production
        // environments redirect to different hosts.
        val redirectUri = baseUrl.buildUpon().appendPath("appleauthandroidredirect").build()
        val html =
            """<html><head></head><body>
            <script type='text/javascript' src='https://appleid.cdn-apple.com/appleauth/static/jsapi/appleid/1/en_US/appleid.auth.js'></script>
            <script type='text/javascript'>
            AppleID.auth.init({ clientId : '%s', scope : 'name email', redirectURI : '%s', state : '%s' });
            AppleID.auth.signIn();
            </script></body></html>
        """
        // The app base URL is the page's origin, which is the same host the redirect URI above
        // points to.
        webView.loadDataWithBaseUrl(
            baseUrl.toString(),
            String.format(html, serviceId, redirectUri, state),
            "text/html; charset=utf-8",
            "UTF-8",
            null
        )
    }

    override fun onPause() {
        super.onPause()
        webView.onPause()
    }

    override fun onResume() {
        super.onResume()
        webView.onResume()
    }

    /**
     * Read from AppController on each access, so it follows whatever call context is current.
     */
    val baseUrl: Uri
        get() = AppController.getInstance().callContext.appUri

    companion object {
        fun getIntent(context: Context, state: String): Intent {
            val intent = Intent(context, AppleLoginWebViewActivity::class.java)
            // CLEAR_TOP closes any activities above an existing instance of this activity in the
            // task.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            val bundle = Bundle()
            bundle.putString("state", state)
            intent.putExtras(bundle)
            return intent
        }
    }
}
