/*
 * Hosts a form web page inside a toolbar screen and makes sure the web view carries a session
 * cookie before the form loads. createView inflates the layout, attaches listeners, calls
 * initCookie and then loads the form URI. initCookie either installs the current cookie at once or
 * refreshes it on lifecycleScope and reloads when the refresh finishes. The inner listeners turn
 * web view events into app actions: login redirects restart the cookie flow, file choosers
 * round-trip through onActivityResult with request code 701, and load errors show a toast.
 * onCreate must run before createView, since owner is lateinit and is read by the cookie failure
 * path and the menus.
 */
package com.cytefen.android.activity.form

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.core.app.ShareCompat
import androidx.lifecycle.lifecycleScope

import com.cytefen.android.AppController
import com.cytefen.android.R
import com.cytefen.android.activity.base.ViewControllerLifecycleOwner
import com.cytefen.android.activity.settings.HelpActivity
import com.cytefen.android.activity.webdoc.WebDocActivity
import com.cytefen.android.activity.workapp.WorkAppsTopLevelController
import com.cytefen.android.framework.activity.CytefenActivity
import com.cytefen.android.framework.legacymvc.ActionBarState
import com.cytefen.android.framework.legacymvc.ViewController
import com.cytefen.android.framework.legacymvc.ViewControllerHost
import com.cytefen.android.framework.legacymvc.ViewControllerWithMenu
import com.cytefen.android.framework.legacymvc.ViewControllerWithOverflowMenu
import com.cytefen.android.framework.legacymvc.WithActionBarController
import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.framework.model.CytefenItemType
import com.cytefen.android.logger.Logger
import com.cytefen.android.metrics.MetricsScreen
import com.cytefen.android.model.Cookie
import com.cytefen.android.model.Session
import com.cytefen.android.repositories.home.HomeRepository
import com.cytefen.android.util.await
import com.cytefen.android.util.UriUtil
import com.cytefen.android.ux.overflowmenu.OverflowMenu
import com.cytefen.android.webview.view.WebDocView
import com.cytefen.android.webview.view.WebFormView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class WebFormController(
    private val publishKey: String,
    private val queryString: String?,
    private val session: Session,
    private val homeRepository: HomeRepository,
    val callback: Callback,
) : ViewControllerLifecycleOwner(), ViewController, WorkAppsTopLevelController, WithActionBarController,
    ViewControllerWithOverflowMenu, ViewControllerWithMenu {
    /**
     * Taken from the session once, so invalidate and refresh below act on this same object.
     */
    private val cookie: Cookie = session.cookie
    /**
     * Counts refresh attempts over the controller's whole life, including those started by login
     * redirects.
     */
    private var cookieAttempts: Int = 0

    private lateinit var toolbar: androidx.appcompat.widget.Toolbar
    private lateinit var webView: WebFormView
    private var host: ViewControllerHost? = null

    private lateinit var owner: CytefenActivity
    /**
     * Only usable after onCreate has assigned owner.
     */
    private val context: Context get() = owner.activity

    /**
     * Built once at construction, so refresh, reload and share always use the same form address.
     */
    private val formUri: Uri = UriUtil.buildFormUri(null, publishKey, queryString)

    override fun reportMetricsScreen() {
        MetricsScreen.FORM.report()
    }

    override fun onCreate(owner: CytefenActivity, host: ViewControllerHost) {
        super.onCreate(owner, host)
        this.owner = owner
        this.host = host
    }

    override fun createView(parent: ViewGroup): View {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.web_form_controller, parent, false)

        toolbar = view.findViewById(R.id.toolbar)
        webView = view.findViewById(R.id.external_url_view)

        webView.initSettings(false, true, null)

        // With an invalid cookie the refresh runs asynchronously, so the reload below first loads
        // without it and cookieSuccess reloads again later; with a valid cookie the page is loaded
        // twice in a row.
        initCookie()

        finishInit()

        reload()

        return view
    }

    private fun finishInit() {
        webView.setWebFormViewListener(WebFormListener())
        webView.enableFileUpload()
        webView.setWebViewListener(WebListener())
    }

    private fun reload() {
        // The loading indicator is switched on for every load, including menu refresh and cookie
        // success.
        webView.setShowLoading(true)
        webView.loadUrl(formUri.toString())
    }

    override fun onDestroy(isResumable: Boolean) {
        super.onDestroy(isResumable)
    }

    @Suppress("ReturnCount")
    override fun onBackPressed(): Boolean {
        // The web view gets the first chance to consume back; returning false leaves back handling
        // to the host.
        if (webView.goBackFromReportAbuseForm()) {
            return true
        }
        if (webView.goBackFromError()) {
            return true
        }
        return false
    }

    override fun onActionBarUpdate(): ActionBarState {
        return ActionBarState.Builder().showUpEnabled(true).create()
    }

    interface Callback {
        fun close()
    }

    override fun getToolbar(): Toolbar = toolbar

    override val overflowMenuItemId: Int
        get() = R.id.menu_overflow

    override fun onCreateOverflowMenu(menu: OverflowMenu): Boolean {
        val inflater = MenuInflater(owner.activity)
        inflater.inflate(R.menu.web_form_overflow, menu)
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = owner.activity.menuInflater
        inflater.inflate(R.menu.web_form_controller, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handled items return true so dispatch stops there; unknown ids fall through with false.
        return when (item.itemId) {
            R.id.menu_share -> {
                // Runs in this controller's lifecycleScope, so the lookup and share are cancelled
                // if that lifecycle ends first.
                shareForm(owner.activity, lifecycleScope, homeRepository, formUri, publishKey)
                true
            }
            R.id.menu_refresh -> {
                reload()
                true
            }
            R.id.menu_help -> {
                val intent = Intent(context, HelpActivity::class.java)
                context.startActivity(intent)
                true
            }
            else -> false
        }
    }

    /**
     * A valid cookie is installed immediately; otherwise a refresh is launched and its outcome
     * goes to cookieSuccess or cookieFailure.
     */
    private fun initCookie() {
        if (cookie.isValid) {
            setCookie()
            cookieSuccess()
            return
        }

        // Give up after a limited number of refresh attempts
        if (cookieAttempts > 5) {
            // Because the check comes before the increment, calls with cookieAttempts 0 through 5
            // each launch a refresh, six in all, and the seventh call, seeing 6, fails here.
            val ex = Exception("Existing cookie has been rejected")
            cookieFailure(ex)
            return
        }
        cookieAttempts++

        lifecycleScope.launch {
            // A failed refresh is reported and the coroutine stops, so setCookie never runs after
            // a refresh that threw.
            try {
                cookie.refresh().await()
            } catch (e: Throwable) {
                cookieFailure(e)
                return@launch
            }
            // Installing the cookie or reloading can also throw; that is reported the same way as
            // a failed refresh.
            try {
                setCookie()
                cookieSuccess()
            } catch (e: Throwable) {
                cookieFailure(e)
            }
        }
    }

    private fun setCookie() {
        // The cookie is set only for the host of the app URL, so only requests to that host carry
        // it.
        CookieManager.getInstance().setCookie(AppController.getInstance().appUrl.host, cookie.build())
    }

    private fun cookieSuccess() {
        reload()
    }

    private fun cookieFailure(ex: Throwable) {
        // cookieAttempts fills the %d, so the log records how many refreshes were started.
        Logger.e(ex, "Could not get a cookie in %d tries", cookieAttempts)
        Toast.makeText(
            owner.activity,
            owner.activity.getString(R.string.error_cookie_failure_form),
            Toast.LENGTH_LONG
        ).show()
    }

    private inner class WebFormListener : WebFormView.WebFormViewListener {
        /**
         * A redirect to login while the cookie still reports valid means it was rejected, so it is
         * invalidated to push initCookie into the refresh path.
         */
        override fun onLoginRedirect() {
            if (cookie.isValid) {
                Logger.w("Login redirect detected but cookie is valid.")
                cookie.invalidate()
            }
            initCookie()
        }

        override fun finishWebDoc() {
            callback.close()
        }

        override fun startSelectFile(chooserIntent: Intent) {
            // Request code 701 must match the branch in onActivityResult that hands the chosen
            // file back to the web view.
            owner.activity.startActivityForResult(chooserIntent, 701)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            701 -> {
                // A cancelled result or one without data passes null to handleFileUpload.
                val uri = if (resultCode == Activity.RESULT_OK && data != null) {
                    data.data
                } else {
                    null
                }
                webView.handleFileUpload(uri)
            }
        }
    }

    private inner class WebListener : WebDocView.WebViewListener {
        /**
         * Kept per listener instance, and finishInit creates one instance for this controller.
         */
        private var noConnectionErrorShown = false

        override fun onReceivedError() {
            Toast.makeText(context, context.getString(R.string.error_generic_server_message), Toast.LENGTH_LONG).show()
            // Called both for server errors and, through onNoConnection, for a lost connection.
            webView.setDisplayingError()
        }

        override fun onPrivacyPolicyClicked(): Boolean {
            WebDocActivity.showPrivacyPolicy(context)
            return true
        }

        override fun onNoConnection(hasPageFinished: Boolean) {
            /* Only show the error for the first no-connection callback */
            if (!noConnectionErrorShown) {
                onReceivedError()
            }
            noConnectionErrorShown = true
        }

        override fun onPageFinished() {
            // The form screen metric is reported on every finished page load, including reloads.
            reportMetricsScreen()
        }
    }

    fun shareForm(
        activity: Activity,
        coroutineScope: CoroutineScope,
        homeRepository: HomeRepository,
        formUri: Uri,
        publishKey: String
    ) {
        coroutineScope.launch {
            // If the lookup result is not Content, name is null and the share carries only the
            // form URL, with no chooser title or subject.
            val shareableLookupResult = homeRepository.lookup(CytefenItemId(publishKey, CytefenItemType.FORM))
            val name = (shareableLookupResult as? HomeRepository.HomeItem.Content)?.name

            activity.startActivity(
                ShareCompat.IntentBuilder.from(activity)
                    .setType("text/plain")
                    .setChooserTitle(name)
                    .setText(formUri.toString())
                    .setSubject(name)
                    .createChooserIntent()
            )
        }
    }
}
