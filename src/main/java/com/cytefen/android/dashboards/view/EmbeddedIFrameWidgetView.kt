/*
 * A dashboard widget view that shows an IFrameWidget's URL inside an embedded web view, or an
 * escaped, localized error message when the widget carries an overall error. setWidget stores the
 * widget and display data, rebuilds the header and picks an HTML template and inner markup.
 * setZoomScale then either loads that markup with a viewport scale or only rescales the page
 * already loaded, and the contentReset flag tells it which. Taps, double taps and links inside the
 * page go to the widget action listener or to an external activity. HTML5 fullscreen content is
 * moved into the activity's dashboard container, with a temporary landscape lock on phones.
 */
package com.cytefen.android.dashboards.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.text.Html
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Toast

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import com.cytefen.android.cellview.DisplayData
import com.cytefen.android.dashboards.R
import com.cytefen.android.dashboards.WidgetActionListener
import com.cytefen.android.framework.util.ErrorUtil
import com.cytefen.android.logger.Logger
import com.cytefen.android.metrics.MetricsReporter
import com.cytefen.android.model.widgets.IFrameWidget
import com.cytefen.android.model.widgets.IFrameWidget.ContentSource
import com.cytefen.android.util.ScreenUtil

import java.util.Locale

/**
 * Needs inflating from a layout holding R.id.widget_container, because onFinishInflate creates the
 * web view there. setWidget must then run before the first measure or zoom, since both read the
 * lateinit widget and displayData.
 */
class EmbeddedIFrameWidgetView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), WidgetView<IFrameWidget> {
    private lateinit var widget: IFrameWidget
    private var widgetActionListener: WidgetActionListener? = null
    /**
     * Last scale passed to setZoomScale. It is used for the header and for every reload except the
     * first clean load of a working widget.
     */
    private var zoomScale = 1.0f
    /**
     * Set by setWidget so the next setZoomScale does a full load rather than rescaling a page that
     * belongs to the previous widget.
     */
    var contentReset = true

    /**
     * Icon resource chosen from the widget's content source in setWidget. Until then it holds the
     * generic URL icon.
     */
    var drawableResId = R.drawable.ic_widget_generic_url

    lateinit var displayData: DisplayData
    /**
     * Single taps are confirmed only once a double tap is ruled out, so a double tap never also
     * triggers the widget click.
     */
    private val gestureDetector: GestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            if (isSingleTapHandledByChild(e)) {
                return true
            }
            return onWidgetClicked() // gesture consumed if it has a handler
        }

        // On ACTION_DOWN, onTouchEvent returns this value. Returning true keeps the rest of the
        // gesture coming to this view; false would stop later events from arriving.
        override fun onDown(e: MotionEvent): Boolean {
            return true
        }

        // Without a listener this returns false and the double tap is not consumed.
        override fun onDoubleTap(e: MotionEvent): Boolean {
            return onZoomToView(e)
        }
    })

    override fun canExpand(): Boolean {
        return true
    }

    override fun shouldWidgetDecideFullscreenFit(): Boolean {
        return true
    }

    override fun markShrunk(isShrunk: Boolean) {
        // Do nothing
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        (context as? LifecycleOwner)?.lifecycle?.addObserver(activityLifecycleObserver)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        (context as? LifecycleOwner)?.lifecycle?.removeObserver(activityLifecycleObserver)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // In mobile style, the web view height is forced before the normal measure. In landscape
        // it uses the listener's contentHeight, and the !! throws if no listener is set. In
        // portrait it uses a 4:3 ratio, e.g. width 1080 gives 1080 * 3 / 4 = 810.
        if (displayData.shouldUseMobileStyle()) {
            if (widget.overallError == null) { // on widget error, the web view height is left as is
                val width = MeasureSpec.getSize(widthMeasureSpec)
                val height: Int = if (context.applicationContext.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    widgetActionListener!!.contentHeight
                } else {
                    width * 3 / 4
                }
                webView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
                // Writing the height into the layout params keeps it when super.onMeasure measures
                // the children again.
                webView.layoutParams.height = height
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun getFullscreenContentTop(): Int {
        // Height of the header plus its bottom margin, e.g. 48 + 8 = 56. It is 0 when there is no
        // header or the header is GONE or INVISIBLE. The cast requires the header to sit in a
        // LinearLayout.
        val widgetHeaderView = widgetHeaderView ?: return 0
        if (widgetHeaderView.visibility != VISIBLE) {
            return 0
        }
        val titleHeight = widgetHeaderView.measuredHeight
        val titleViewLayoutParams = widgetHeaderView.layoutParams as LinearLayout.LayoutParams
        val spaceBelowTitle = titleViewLayoutParams.bottomMargin
        return titleHeight + spaceBelowTitle
    }

    override fun onRecycled() {
        webView.onRecycled()
    }

    override fun onDestroy() {
        Logger.d("EmbeddedIFrameWidgetView.onDestroy %s", this)
        webView.onDestroy()
    }

    lateinit var htmlTemplate: String
    lateinit var innerHtmlText: String
    var widgetHeaderView: WidgetHeaderView? = null
    lateinit var webView: EmbeddedWebView
    lateinit var widgetContainer: LinearLayout

    /**
     * Content is not loaded here. The first setZoomScale after this call does the load, because
     * contentReset is set to true.
     */
    override fun setWidget(
        widget: IFrameWidget,
        displayData: DisplayData,
        forceNoBorder: Boolean,
        isInFullscreen: Boolean,
        widgetBackgroundColor: Int
    ) {
        // clear the cached values
        contentReset = true
        this.widget = widget
        this.displayData = displayData
        drawableResId = when (widget.contentSource) {
            ContentSource.FORM -> R.drawable.ic_widget_form
            ContentSource.YOUTUBE -> R.drawable.ic_widget_youtube
            ContentSource.VIMEO -> R.drawable.ic_widget_vimeo
            else -> R.drawable.ic_widget_generic_url
        }
        // Both init calls read widget and displayData, so those fields must be assigned first.
        initTitle()
        initContent()
        // show a border unless it is forced off
        val showBorder = !forceNoBorder && widget.hasBorder()
        WidgetViewHelper.setBackground(this, widget, showBorder, widgetBackgroundColor)
    }

    override fun getWidget(): IFrameWidget {
        return widget
    }

    /**
     * After setWidget, a working widget loads at scale 1.0 and later mobile-style calls only
     * rescale the web view. Error content loads at zoomScale, e.g. 0.75. Outside mobile style,
     * each later call reloads the whole page at zoomScale.
     */
    override fun setZoomScale(zoomScale: Float) {
        this.zoomScale = zoomScale
        // a freshly loaded iframe is built at 1.0 and zoomed afterwards; error content and later
        // calls follow the zoom scale
        val webViewZoomScale = if (contentReset && widget.overallError == null) 1.0f else this.zoomScale
        if (!contentReset && displayData.shouldUseMobileStyle()) {
            webView.setZoomScale(webViewZoomScale)
        } else {
            // Cleared before loading so the next call in mobile style rescales the page instead of
            // reloading it.
            contentReset = false
            loadContent(webViewZoomScale)
        }

        // set the header zoom scale
        if (!displayData.shouldUseMobileStyle()) {
            widgetHeaderView?.setZoomScale(zoomScale, displayData)
        }
    }

    fun loadContent(webViewZoomScale: Float) {
        // Locale.US fixes the decimal point, and two decimals are kept, e.g. 1.5 becomes "1.50".
        // The template receives four arguments in order: viewport width, scale, "no" and the inner
        // HTML.
        val scale = String.format(Locale.US, "%.2f", webViewZoomScale)
        val htmlBody = String.format(htmlTemplate, "device-width", scale, "no", innerHtmlText)
        // The base URL is https plus the widget URI's host. A widget with a null uri throws here.
        val baseUrl = "https://" + widget.uri!!.host
        webView.loadHtmlData(baseUrl, htmlBody)
    }

    override fun setWidgetActionListener(handler: WidgetActionListener?) {
        widgetActionListener = handler
    }

    override fun canHandleUnspecifiedHeight(): Boolean {
        return widget.canHandleUnspecifiedHeight()
    }

    /**
     * The URI is forwarded only when present. The result is true whenever a listener is set, even
     * when the widget has no URI.
     */
    override fun onWidgetClicked(): Boolean {
        widget.uri?.let { uri ->
            widgetActionListener?.onUrlClicked(uri.toString())
        }
        // We have a handler, consume the gesture
        return null != widgetActionListener
    }

    fun initWebView() {
        val margin = resources.getDimensionPixelSize(R.dimen.widget_item_horizontal_margin)
        webView = EmbeddedWebView(context)
        webView.setContextMenuEnabled(false)
        // The web view fills the container, with the same horizontal margin on both sides.
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        layoutParams.setMargins(margin, 0, margin, 0)
        widgetContainer.addView(webView, layoutParams)
        // Navigations started inside the page go to onUrlClicked. A true return keeps the web view
        // from loading them itself.
        webView.setWebViewClient(object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest?): Boolean {
                return onUrlClicked(request?.url)
            }
        })

        logChromeVersion()
    }

    /**
     * A null URL returns false and leaves the navigation to the web view. Any other URL returns
     * true. A YouTube sign-in link only shows a long toast. Anything else goes to an ACTION_VIEW
     * activity, and a short toast is shown when no activity can handle it.
     */
    fun onUrlClicked(uri: Uri?): Boolean {
        if (uri == null) {
            return false
        }
        if (isYoutubeSigninLink(uri)) {
            Toast.makeText(
                context,
                context.getString(R.string.embedded_web_widget_cannot_launch_link),
                Toast.LENGTH_LONG
            ).show()
        } else {
            val intent = Intent(Intent.ACTION_VIEW, uri)
            try {
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(
                    context,
                    context.getString(R.string.embedded_web_widget_cannot_launch_link),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

        return true
    }

    fun isYoutubeSigninLink(uri: Uri): Boolean {
        return (widget.contentSource == ContentSource.YOUTUBE
                && uri.host.equals("www.youtube.com", ignoreCase = true)
                && "/signin".equals(uri.path, ignoreCase = true))
    }

    private fun onZoomToView(e: MotionEvent): Boolean {
        widgetActionListener?.let {
            it.onZoomToView(this, widget, e.y.toInt())
            return true
        }

        return false
    }

    private fun isSingleTapHandledByChild(e: MotionEvent): Boolean {
        return false
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return gestureDetector.onTouchEvent(event)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The container must be found before initWebView adds the web view into it.
        widgetContainer = findViewById(R.id.widget_container)
        initWebView()
    }

    fun initTitle() {
        val margin = resources.getDimensionPixelSize(R.dimen.widget_item_horizontal_margin)
        val extraPadding = resources.getDimensionPixelSize(R.dimen.widget_item_vertical_margin)
        // The helper receives the current header view, which may be null, and its return value
        // replaces it.
        widgetHeaderView = WidgetViewHelper.resetTitleView(widgetHeaderView, widgetContainer, widget, displayData, margin, extraPadding)
    }

    fun initContent() {
        // Clears the web view before the template and markup for the new widget are chosen.
        webView.clear()

        // YouTube widgets get no chrome client, so they get no fullscreen custom view. Other
        // sources get the fullscreen client, and the cast requires the context to be an Activity.
        if (widget.contentSource === ContentSource.YOUTUBE) {
            webView.setWebChromeClient(null)
        } else {
            webView.setWebChromeClient(FullScreenWebChromeClient(context as Activity))
        }

        val widgetError = widget.overallError
        if (widgetError == null) {
            htmlTemplate = displayData.embeddedTemplate
            // The URI is HTML-escaped before it goes into the src attribute.
            innerHtmlText = """
                    <iframe width=100% height=100% src="${Html.escapeHtml(widget.uri.toString())}" frameborder="0" allow="fullscreen">
                    </iframe>
                """
        } else {
            htmlTemplate = displayData.richTextTemplate
            val errorMessage = ErrorUtil.getLocalizedMessage(context, widgetError)
            // The localized message is used when ErrorUtil returns one; otherwise the generic
            // unavailable string is shown. Either text is escaped before going into the rich text
            // template.
            innerHtmlText = Html.escapeHtml(errorMessage ?: resources.getString(R.string.widget_content_unavailable))
        }
    }

    /**
     * Registered only while attached to a window, and only when the context is a LifecycleOwner.
     * It passes resume and pause on to the web view.
     */
    private val activityLifecycleObserver: DefaultLifecycleObserver = object : DefaultLifecycleObserver {
        override fun onResume(owner: LifecycleOwner) {
            webView.onResume()
        }

        override fun onPause(owner: LifecycleOwner) {
            webView.onPause()
        }
    }

    /**
     * Holds at most one fullscreen view at a time. The orientation saved on show is put back on
     * hide.
     */
    inner class FullScreenWebChromeClient(_activity: Activity) : WebChromeClient() {
        private val _activity: Activity = _activity
        private var customView: View? = null
        private var customViewCallback: CustomViewCallback? = null
        /**
         * -1 is SCREEN_ORIENTATION_UNSPECIFIED until a show on a phone saves the real value.
         */
        private var orientation = -1
        private val layoutParameters = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        private val customViewContainer: FrameLayout

        init {
            // Looked up once, when the client is built. The activity must hold
            // R.id.dashboard_container as a FrameLayout, or the cast throws.
            customViewContainer = _activity.findViewById<View>(R.id.dashboard_container) as FrameLayout
        }

        override fun onShowCustomView(view: View, callback: CustomViewCallback) {
            // When detached, or when a view is already shown, the request is ignored and the
            // callback is not stored.
            if (!isAttachedToWindow) {
                return
            }

            if (customView != null) {
                return
            }

            // On phones the current orientation is saved before landscape is forced, so
            // onHideCustomView can restore it.
            if (!ScreenUtil.isTablet(_activity)) {
                // No need to worry about the orientation and screen lock if tablet
                orientation = _activity.requestedOrientation
                _activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }

            customViewContainer.setBackgroundResource(R.color.black_bg)
            view.layoutParams = layoutParameters
            customViewContainer.addView(view)
            customView = view
            customViewCallback = callback

            widgetActionListener?.onShowFullscreen()
        }

        override fun onHideCustomView() {
            // The orientation is reset before the finishing check, so it is restored even when the
            // activity is going away. It goes back to the orientation saved when fullscreen began.
            if (!ScreenUtil.isTablet(_activity)) {
                // No need to worry about the orientation if tablet
                _activity.requestedOrientation = orientation
            }
            if (_activity.isDestroyed || _activity.isFinishing) {
                // No view cleanup once the activity is going away
                return
            }
            // A hide with no shown view, such as one after an ignored show, ends here after the
            // orientation reset.
            val customView = customView ?: return

            customView.visibility = View.GONE
            customViewContainer.removeView(customView)
            // The page is told the view is hidden only after the view is removed from the
            // container.
            customViewCallback?.onCustomViewHidden()
            this.customView = null
            customViewCallback = null

            widgetActionListener?.onHideFullscreen()
        }
    }

    /**
     * Looks up the system WebView package with no flags, using the PackageInfoFlags overload on
     * API 33 and above. It logs longVersionCode from API 28 on, and versionCode before that. A
     * missing package is reported to metrics rather than thrown.
     */
    fun logChromeVersion() {
        val packageManager = context.packageManager
        val packageName = "com.google.android.webview"
        try {
            val flags = 0
            val packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(flags.toLong()))
            } else {
                packageManager.getPackageInfo(packageName, flags)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Logger.d("WebView version name: ${packageInfo.versionName}, version code: ${packageInfo.longVersionCode}")
            } else {
                Logger.d("WebView version name: ${packageInfo.versionName}, version code: ${packageInfo.versionCode}")
            }
        } catch (e: PackageManager.NameNotFoundException) {
            MetricsReporter.getInstance().reportException(e, "Android System WebView is not found")
        }
    }
}
