/*
 * Shows an external web page in a WebView, either by loading the URL directly or by wrapping it in
 * an iframe document whose base URL is the app's origin. onCreate stores the activity and host,
 * and createView inflates the layout, configures the web view and starts the load. For
 * dynamic-view URIs the session cookie is installed first, after a refresh if it is invalid, and
 * is checked again on onStart and on every redirect. Downloads open a view/save bottom sheet, and
 * file-chooser results come back through onActivityResult under request code 801.
 */
package com.cytefen.android.activity.webdoc

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope

import com.cytefen.android.AppController
import com.cytefen.android.R
import com.cytefen.android.activity.attachment.OpenAttachmentActivity
import com.cytefen.android.activity.workapp.WorkAppsTopLevelController
import com.cytefen.android.framework.activity.CytefenActivity
import com.cytefen.android.framework.legacymvc.ActionBarState
import com.cytefen.android.framework.legacymvc.ViewController
import com.cytefen.android.framework.legacymvc.ViewControllerHost
import com.cytefen.android.framework.legacymvc.ViewControllerWithMenu
import com.cytefen.android.framework.legacymvc.ViewControllerWithOverflowMenu
import com.cytefen.android.framework.legacymvc.WithActionBarController
import com.cytefen.android.framework.model.AttachmentInfo
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.metrics.ApptentiveEngagement
import com.cytefen.android.metrics.MetricsScreen
import com.cytefen.android.model.Cookie
import com.cytefen.android.util.await
import com.cytefen.android.util.FileTypeLookup
import com.cytefen.android.util.FileTypeLookup.ContentType
import com.cytefen.android.util.KeyboardStateTracker
import com.cytefen.android.util.UrlUtil
import com.cytefen.android.ux.ChoiceBottomSheetDialogFragment
import com.cytefen.android.ux.ChoiceBottomSheetDialogFragment.Mode
import com.cytefen.android.ux.ChoiceBottomSheetItem
import com.cytefen.android.ux.ChoiceBottomSheetItems
import com.cytefen.android.ux.ChoiceBottomSheetViewModel
import com.cytefen.android.ux.SimpleChoiceBottomSheetItem
import com.cytefen.android.ux.overflowmenu.OverflowMenu

import kotlinx.coroutines.launch

class ExternalUrlController(
    url: String,
    // When true, the URL is loaded inside an iframe document
    private val _needsIframe: Boolean?,
    // Work app id included in load failure reports
    private val _workAppId: String?
) : ViewController, WorkAppsTopLevelController, WithActionBarController, ViewControllerWithOverflowMenu,
    ViewControllerWithMenu {

    /**
     * Mutable because loadUrl may add embedded=true, so later cookie setting and the failure toast
     * use the rewritten URI.
     */
    private var uri: Uri = Uri.parse(url)
    /**
     * owner and host are set in onCreate, while webView, container and toolbar are set in
     * createView; members that read them before then throw UninitializedPropertyAccessException.
     */
    private lateinit var owner: CytefenActivity
    private lateinit var host: ViewControllerHost
    private lateinit var webView: ExternalUrlView
    private lateinit var container: ViewGroup
    /**
     * Stays null until fetchCookie copies it from the session, and while it is null
     * verifyCookieAndRefreshIfNecessary does nothing.
     */
    private var cookie: Cookie? = null
    private var keyboardStateTracker: KeyboardStateTracker? = null
    private lateinit var toolbar: Toolbar

    /**
     * Must be assigned from outside before a page failure or a cookie refresh error is reported,
     * or the lateinit access throws.
     */
    lateinit var metricsProvider: MetricsProvider

    override fun getToolbar(): Toolbar = toolbar

    /**
     * Runs on every onPageFinished, so each finished page reports either the dynamic-view screen
     * or the simple web view screen.
     */
    override fun reportMetricsScreen() {
        (when {
            UrlUtil.isDynamicViewUri(uri) -> MetricsScreen.DYNAMIC_VIEW
            else -> MetricsScreen.SIMPLE_WEB_VIEW
        }).report()
    }

    override fun onCreate(owner: CytefenActivity, host: ViewControllerHost) {
        this.owner = owner
        this.host = host
    }

    override fun onCreateOverflowMenu(menu: OverflowMenu): Boolean {
        MenuInflater(owner.activity).inflate(R.menu.activity_external_url_overflow, menu)
        menu.findItem(R.id.menu_navigate_forward)?.apply {
            // Read only when the menu is created, so the state reflects the forward history at
            // that moment.
            isEnabled = webView.canGoForward()
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handles only the forward item and returns false for the rest, so other handlers still
        // receive them.
        return when (item.itemId) {
            R.id.menu_navigate_forward -> {
                webView.attemptForwardNavigation()
                true
            }
            else -> false
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu
        val inflater = owner.activity.menuInflater
        inflater.inflate(R.menu.activity_external_url, menu)
        return true
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun createView(parent: ViewGroup): View {

        val view = LayoutInflater.from(parent.context).inflate(R.layout.external_url_controller, parent, false)
        container = view.findViewById(R.id.container)
        toolbar = view.findViewById(R.id.toolbar)
        // The views must be bound before the load below, because loadUrl and setCookie use
        // webView.
        webView = view.findViewById(R.id.external_url_view)
        // Setup WebView
        webView.initSettings(true, null)

        webView.setDomStorageEnabled(true)

        // Only dynamic-view URIs take the cookie path, which may load asynchronously after a
        // refresh.
        if (needsCookie()) {
            fetchCookie() // this delays loadUrl call until the cookie has been fetched
        } else {
            loadUrl()
        }

        webView.setWebViewListener(object : ExternalUrlView.WebViewListener {
            override fun onReceivedError() {
                Toast.makeText(owner.activity, R.string.error_generic_server_message, Toast.LENGTH_LONG).show()
            }

            override fun onRedirect(redirectTarget: Uri) {
                verifyCookieAndRefreshIfNecessary()
            }

            override fun startSelectFile(chooserIntent: Intent) {
                // 801 is the same code that onActivityResult checks before passing the chosen file
                // to the page.
                owner.activity.startActivityForResult(chooserIntent, 801)
            }

            override fun onPageFinished() {
                reportMetricsScreen()
            }

            override fun onPageFailedToLoad() {
                // The message contains "null" when no work app id was given.
                metricsProvider.reportNonFatal(IllegalStateException(), "Failed to load webView for $_workAppId")
                Toast.makeText(
                    owner.activity,
                    owner.activity.getString(R.string.no_url_handler, uri.toString()),
                    Toast.LENGTH_LONG
                ).show()
            }

            override fun onDownload(url: String, userAgent: String, contentDisposition: String, mimetype: String, contentLength: Long) {
                // Only the mime type, URL and length are kept; the sheet's choice then decides
                // between viewing and saving.
                val attachmentInfo = AttachmentInfo(
                    mimetype,
                    url,
                    contentLength
                )
                openAttachmentOptionsMenu(attachmentInfo)
            }
        })

        return view
    }

    /**
     * Offers view and save for types canViewAttachment accepts, otherwise save alone; the choice
     * is matched by comparing it to the two item instances created here.
     */
    fun openAttachmentOptionsMenu(attachmentInfo: AttachmentInfo) {
        val view = SimpleChoiceBottomSheetItem(R.string.view_attachment)
        val download = SimpleChoiceBottomSheetItem(R.string.save_attachment)

        val optionsMenuModel = ChoiceBottomSheetViewModel(
            null,
            Mode.LIST,
            ChoiceBottomSheetItems().also {
                if (canViewAttachment(attachmentInfo)) it.addAll(view, download)
                else it.addAll(download)
            }
        )

        val optionsMenu = ChoiceBottomSheetDialogFragment.newInstance(optionsMenuModel) { choices ->
            when (choices.single() as ChoiceBottomSheetItem) {
                view -> openAttachment(attachmentInfo, false)
                download -> openAttachment(attachmentInfo, true)
                else -> error("unexpected selection $choices")
            }
            true
        }

        optionsMenu.show(owner.activity.supportFragmentManager, "bottom_sheet")
    }

    /**
     * True for raster images, video, audio and PDF as classified by FileTypeLookup; any other mime
     * type gets only the save option.
     */
    fun canViewAttachment(attachmentInfo: AttachmentInfo): Boolean {
        return FileTypeLookup.isRasterImage(attachmentInfo.mimeType) ||
            FileTypeLookup.isVideo(attachmentInfo.mimeType) ||
            (FileTypeLookup.getContentTypeOfMimeType(attachmentInfo.mimeType) == ContentType.Audio) ||
            (FileTypeLookup.getContentTypeOfMimeType(attachmentInfo.mimeType) == ContentType.Pdf)
    }

    /**
     * shouldDownload is the only argument that varies: false opens the attachment for viewing,
     * true saves it.
     */
    fun openAttachment(attachmentInfo: AttachmentInfo, shouldDownload: Boolean) {
        OpenAttachmentActivity.startForResult(
            owner.activity,
            null,
            attachmentInfo,
            shouldDownload,
            false,
            100,
            ApptentiveEngagement.ATTACHMENT_VIEWED,
            true
        )
    }

    /**
     * For dynamic-view URIs, shrinks the web view while the keyboard covers the last touched point
     * and restores it when the keyboard closes. Example: screen height 2000, keyboard 800, touch
     * at y 1500 gives 1200 < 1500, so a web view of height 1800 becomes 1000.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun handleKeyboardVisibility(rootView: View) {
        if (UrlUtil.isDynamicViewUri(uri)) {
            var lastTouchDownYAxes = 0f
            webView.setOnTouchListener { v, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    lastTouchDownYAxes = event.y
                }
                // Returning false leaves the touch for the web view to handle as usual.
                false
            }
            // Captured once at the first shrink, so every later open subtracts from the original
            // height rather than from an already reduced one.
            var webViewHeight = 0
            // onStart runs this on each start, so the previous observer is removed before a new
            // tracker is made.
            keyboardStateTracker?.removeKeyboardStateObserver()
            keyboardStateTracker = KeyboardStateTracker(owner.activity, rootView)

            owner.activity.lifecycleScope.launch {
                keyboardStateTracker?.let {
                    it.addKeyboardStateObserver { keyboardState ->
                        val displayHeight = keyboardStateTracker!!.screenHeight
                        if (keyboardState.status == KeyboardStateTracker.Status.OPEN) {
                            if (displayHeight - keyboardState.height < lastTouchDownYAxes) {
                                if (webViewHeight == 0)
                                    webViewHeight = webView.height
                                webView.layoutParams.height = webViewHeight - keyboardState.height
                                webView.requestLayout()
                            }
                        } else {
                            if (webViewHeight != 0) {
                                webView.layoutParams.height = webViewHeight
                                webView.requestLayout()
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onStart() {
        handleKeyboardVisibility(container)
        // Catches a cookie that expired while the screen was stopped.
        verifyCookieAndRefreshIfNecessary()
    }

    fun needsCookie(): Boolean {
        return UrlUtil.isDynamicViewUri(uri)
    }

    /**
     * Refreshes only a cookie that was already fetched and is now invalid; no callback is passed,
     * so the page is not reloaded.
     */
    fun verifyCookieAndRefreshIfNecessary() {
        if (needsCookie() && cookie != null && !cookie!!.isValid) {
            refreshCookie()
        }
    }

    fun loadUrl() {
        // A null flag is treated as false.
        val linkNeedsIframe = _needsIframe?.equals(true) ?: false
        if (linkNeedsIframe) {
            webView.post { // Post to get on UI thread
                webView.loadDataWithBaseUrl(
                    appUrl, // Base the document on the app's origin
                    UrlUtil.getIFrameEmbeddedLink(uri.toString()),
                    "text/html",
                    "utf-8",
                    null
                )
            }
        } else {
            // The parameter is added only when absent, and the URI is reassigned, so reloading
            // does not append it twice.
            if (UrlUtil.isDynamicViewUri(uri) &&
                uri.getQueryParameter("embedded") == null
            ) {
                uri = uri.buildUpon().appendQueryParameter("embedded", "true").build()
            }
            webView.loadUrl(uri.toString())
        }
    }

    private val appUrl: String
        get() {
            val fullUri = AppController.getInstance().callContext.appUri
            val uri = Uri.Builder()
                    .scheme(fullUri.scheme)
                    .authority(fullUri.authority)
                    .build()
            return uri.toString()
        }

    override fun onDestroy(isResumable: Boolean) {
        keyboardStateTracker?.removeKeyboardStateObserver()
    }

    override fun onBackPressed(): Boolean {
        // Returns whether the web view consumed the back press by going back in its own history.
        return webView.attemptBackwardNavigation()
    }

    override fun onActionBarUpdate(): ActionBarState {
        return ActionBarState.Builder()
            .showUpEnabled(true)
            .create()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != 801) {
            return
        }
        // A cancelled result or one with no data passes null, which still lets the web view finish
        // the pending chooser.
        val uri = if (resultCode == Activity.RESULT_OK && data != null) data.data else null
        webView.handleFileUpload(uri)
    }

    override val overflowMenuItemId: Int
        get() = R.id.menu_overflow

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        return true
    }

    fun fetchCookie() {
        // With no session the cookie keeps its earlier value, usually null, so the page loads
        // without one.
        val cytefenUser = AppController.getInstance().model.session
        if (cytefenUser != null) {
            this.cookie = cytefenUser.cookie
        }
        initCookie()
    }

    private fun initCookie() {
        // Copied to a local so the when branches can smart-cast it.
        val cookie = cookie
        when {
            cookie == null -> loadUrl()
            cookie.isValid -> {
                setCookie()
                loadUrl()
            }
            else -> {
                refreshCookie(::loadUrl)
            }
        }
    }

    /**
     * The refresh runs in the activity's lifecycle scope, and a failure, including a null cookie,
     * is caught and reported. postRefresh runs after success or failure, so the first load always
     * happens.
     */
    fun refreshCookie(postRefresh: (() -> Unit)? = null) {
        owner.activity.lifecycleScope.launch {
            try {
                cookie!!.refresh().await()
                setCookie()
            } catch (t: Throwable) {
                metricsProvider.reportNonFatal(t, "error refreshing cookie")
            }
            postRefresh?.invoke()
        }
    }

    private fun setCookie() {
        // The same cookie is set for the app's host and for the target URI's host, then flushed;
        // it must not be null here.
        val cm = CookieManager.getInstance()
        cm.setCookie(AppController.getInstance().appUrl.host, cookie!!.build())
        cm.setCookie(uri.host, cookie!!.build())
        cm.flush()
    }
}
