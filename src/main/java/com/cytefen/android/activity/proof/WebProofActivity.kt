/*
 * Loads a proof page in the inherited web document view only after the session cookie is stored in
 * the WebView cookie store for the app server's origin. With no session, onCreate hands off to the
 * launcher. Otherwise initCookie sets the cookie, or treats an invalid cookie as rejected, and
 * onSetCookieCompleted refreshes and retries. Success loads the intent URI if isUriValid allows
 * it; failure logs, shows a toast and finishes.
 */
package com.cytefen.android.activity.proof

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.webkit.CookieManager
import android.widget.Toast
import com.cytefen.android.AppController
import com.cytefen.android.R
import com.cytefen.android.activity.base.DefaultCallback
import com.cytefen.android.activity.launcher.LauncherActivity
import com.cytefen.android.activity.webdoc.WebDocActivity
import com.cytefen.android.logger.Logger
import com.cytefen.android.model.Cookie
import com.cytefen.android.model.Session
import com.cytefen.android.util.PendingModelCall
import com.cytefen.android.util.UrlUtil
import com.cytefen.smsheet.async.CallbackFactory
import java.util.EnumSet

/**
 * WebDocActivity with extra behavior for handling proof pages.
 *
 * During onCreate the session cookie is set, and refreshed if it is rejected, before
 * requesting the document.
 */
class WebProofActivity : WebDocActivity() {
    /**
     * Counts refreshes and is checked before it grows, so up to six refreshes run: it goes 0 to 6,
     * and the next rejection, with 6 > 5, ends in cookieFailure.
     */
    private var cookieAttempts = 0
    /**
     * Refresh callbacks go through a main-looper Handler, so setCookie and the toasts run on the
     * UI thread.
     */
    private val currentcall = PendingModelCall(CallbackFactory.FromHandler(Handler(Looper.getMainLooper())), EnumSet.of<PendingModelCall.Option>(PendingModelCall.Option.CancelOnReset))

    private var cookie: Cookie? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val session = AppController.getInstance().model.session
        if (session != null) {
            cookie = session.cookie
            initCookie()
        } else {
            // Sends the requested URI on to the launcher in a cleared, new task; the content
            // description below is still set on this finishing activity.
            val intent = Intent(Intent.ACTION_VIEW, intent.data).setClass(this, LauncherActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            finish()
        }
        webView.contentDescription = resources.getString(R.string.proof_root_content_description)
    }

    override fun isUriValid(uri: Uri): Boolean {
        return UrlUtil.isCytefenUri(uri)
    }

    fun initCookie() {
        // A missing cookie stops here, so no page is loaded.
        val cookie = cookie ?: return

        if (cookie.isValid()) {
            setCookie()
        } else {
            // An invalid cookie skips the store and enters the refresh path as if it had been
            // rejected.
            onSetCookieCompleted(false)
        }
    }

    fun setCookie() {
        val cookieManager = CookieManager.getInstance()
        val appUrl = AppController.getInstance().appUrl
        val serverUrl = getServerUri(appUrl)
        cookieManager.setCookie(serverUrl, cookie!!.build()) { success -> onSetCookieCompleted(success) }
    }

    fun onSetCookieCompleted(setCookieSucceeded: Boolean) {
        if (setCookieSucceeded) {
            cookieSuccess()
        } else {
            if (cookieAttempts > 5) {
                cookieFailure(Exception("Existing cookie has been rejected"))
                return
            }
            cookieAttempts++
            val cr = cookie!!.refresh()
            // The refreshed String value is ignored; setCookie rebuilds from the same cookie
            // object and the loop repeats.
            currentcall.setCurrent(cr, object : DefaultCallback<String>(this, cr) {
                override fun onSuccess(value: String?) {
                    setCookie()
                }

                override fun clearProgress() {}

                override fun onFailure(ex: Throwable?) {
                    cookieFailure(ex)
                }
            })
        }
    }

    fun getServerUri(uri: Uri): String? {
        val scheme = uri.scheme
        if (scheme == null || uri.host == null) {
            return null
        }
        return scheme + "://" + uri.host
    }

    fun cookieSuccess() {
        // Throws if the launching intent has no data URI.
        val uri = intent.data!!
        if (isUriValid(uri)) {
            webView.loadUrl(uri.toString())
        } else {
            Toast.makeText(this@WebProofActivity, R.string.cannot_handle_url, Toast.LENGTH_LONG).show()
            finish()
        }
    }

    fun cookieFailure(ex: Throwable?) {
        Logger.e(ex, "Could not get a cookie in %d tries", cookieAttempts)
        Toast.makeText(this@WebProofActivity, getString(R.string.error_cookie_failure_proof), Toast.LENGTH_LONG).show()
        finish()
    }

    companion object {
        fun showProof(context: Context, proofRequestUrl: String, proofName: String) {
            context.startActivity(getStartIntent(context, proofRequestUrl, proofName))
        }

        fun getStartIntent(context: Context, proofRequestUrl: String, proofName: String): Intent {
            val webdocUrlBuilder = Uri.parse(proofRequestUrl).buildUpon()
            // Targets this class so the cookie step runs before the page loads.
            return WebDocActivity.createStartIntent(context, webdocUrlBuilder.build(), proofName, false, false, null, WebProofActivity::class.java)
        }
    }
}
