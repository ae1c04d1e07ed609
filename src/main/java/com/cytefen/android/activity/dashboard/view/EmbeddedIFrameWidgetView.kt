/*
 * Shows a dashboard widget whose body is a web page framed in an iframe inside an EmbeddedWebView,
 * or an HTML-escaped error message when the widget has an overall error. onFinishInflate creates
 * the web view inside the inflated container; setWidget then prepares the header, chrome client
 * and HTML pieces, and setZoomScale formats them into the chosen template and loads them, so
 * setWidget must run before setZoomScale and before measuring. A gesture detector turns a single
 * tap into opening the widget URI through the listener and a double tap into a zoom request. Links
 * followed inside the page open in an external activity, and for non-YouTube sources a chrome
 * client moves fullscreen video into the activity's dashboard container. While the view is
 * attached, the host lifecycle pauses and resumes the web view.
 */
package com.cytefen.android.activity.dashboard.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.net.Uri
import android.text.Html
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Toast

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import com.cytefen.android.R
import com.cytefen.android.activity.dashboard.WidgetActionListener
import com.cytefen.android.logger.Logger
import com.cytefen.android.metrics.MetricsReporter
import com.cytefen.android.model.widgets.IFrameWidget
import com.cytefen.android.util.ErrorUtil
import com.cytefen.android.util.ScreenUtil

import java.util.Locale

/**
 * View presenter for IFrameWidgets.
 */
class EmbeddedIFrameWidgetView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), WidgetView<IFrameWidget> {

    /**
     * Found in onFinishInflate; holds the header view and the web view.
     */
    private lateinit var _widgetContainer: LinearLayout
    private lateinit var _webView: EmbeddedWebView
    private var _widgetHeaderView: WidgetHeaderView? = null
    private var _widgetActionListener: WidgetActionListener? = null

    private lateinit var _widget: IFrameWidget
    private lateinit var _displayData: DisplayData

    /**
     * Format string chosen in initContent and filled in loadContent with the viewport width, scale
     * text, a fixed "no" and _innerHtmlText.
     */
    private lateinit var _htmlTemplate: String
    private lateinit var _innerHtmlText: String

    private var _zoomScale = 1f
    /**
     * True after setWidget, so the next setZoomScale performs a full load; loading clears it.
     */
    private var _contentReset = true

    /**
     * onDown returns true so this view, whose onTouchEvent returns the detector's result, keeps
     * receiving the rest of each gesture.
     */
    private val _gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            // If a child claims the tap, it is consumed here; otherwise onWidgetClicked's result
            // decides whether the tap counts as handled.
            return if (isSingleTapHandledByChild(e)) {
                true
            } else {
                onWidgetClicked()
            }
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            return onZoomToView(e)
        }

        override fun onDown(e: MotionEvent): Boolean {
            return true
        }
    }
    )

    /**
     * Registered only when the context is a LifecycleOwner; otherwise the web view is not paused
     * or resumed through this observer.
     */
    private val _activityLifecycleObserver: DefaultLifecycleObserver = object : DefaultLifecycleObserver {

        override fun onResume(owner: LifecycleOwner) {
            _webView.onResume()
        }

        override fun onPause(owner: LifecycleOwner) {
            _webView.onPause()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        (context as? LifecycleOwner)?.lifecycle?.addObserver(_activityLifecycleObserver)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        (context as? LifecycleOwner)?.lifecycle?.removeObserver(_activityLifecycleObserver)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The embedded HTML uses height=100%, so in mobile style the web view gets a fixed height:
        // the listener's content height in landscape, a 4:3 box based on the width otherwise.
        val useMobileStyle = _displayData.shouldUseMobileStyle() && _widget.overallError == null
        if (useMobileStyle) {
            val widthSize = MeasureSpec.getSize(widthMeasureSpec)
            val resources = context.applicationContext.resources
            val height: Int
            height = if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Requires a listener to be set, since the non-null assertion throws otherwise.
                _widgetActionListener!!.getContentHeight()
            } else {
                // For example, a 1080 px width gives an 810 px height.
                widthSize * 3 / 4
            }
            _webView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
            // Also stored in the layout params so the container's measure pass in super.onMeasure
            // keeps the same height.
            _webView.getLayoutParams().height = height
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun getWidget(): IFrameWidget {
        return _widget
    }

    override fun onRecycled() {
        _webView.onRecycled()
    }

    override fun onDestroy() {
        Logger.d("EmbeddedIFrameWidgetView.onDestroy %s", this)
        _webView.onDestroy()
    }

    override fun setWidget(widget: IFrameWidget, displayData: DisplayData, forceNoBorder: Boolean, isInFullscreen: Boolean) {
        // Marks the content as new so the following setZoomScale reloads instead of only
        // rescaling.
        _contentReset = true
        _widget = widget
        _displayData = displayData
        when (widget.contentSource) {
            else -> {
                initTitle()
                initContent()
                WidgetViewHelper.setBackground(this, !forceNoBorder && widget.hasBorder())
            }
        }
    }

    override fun setZoomScale(zoomScale: Float) {
        _zoomScale = zoomScale
        // Right after setWidget with no error the page loads at scale 1 whatever zoomScale is;
        // with an error, or on later calls, zoomScale is used. For example, 1.5 right after
        // setWidget loads at 1.00, and a later 1.5 applies 1.50.
        val webViewZoomScale = if (_contentReset) if (_widget.overallError != null) _zoomScale else 1f else _zoomScale

        if (!_contentReset) {
            if (_displayData!!.shouldUseMobileStyle()) {
                // Don't reload because that would result in re-rendering from scratch
                _webView.setZoomScale(webViewZoomScale)
            } else {
                // Outside mobile style a scale change reloads the whole HTML with the new scale.
                _contentReset = false
                loadContent(webViewZoomScale)
            }
        } else {
            _contentReset = false
            loadContent(webViewZoomScale)
        }

        // The header follows the zoom only outside mobile style.
        if (!_displayData!!.shouldUseMobileStyle()) {
            _widgetHeaderView?.setZoomScale(zoomScale, _displayData!!);
        }
    }

    private fun loadContent(webViewZoomScale: Float) {
        // Locale.US keeps a dot as the decimal mark, so 1.5 becomes "1.50" on every device. The
        // base URL uses the widget URI's host, which must be non-null even when showing an error.
        val html = String.format(_htmlTemplate!!, "device-width", String.format(Locale.US, "%.2f", webViewZoomScale), "no", _innerHtmlText)
        _webView.loadHtmlData("https://" + _widget.uri!!.host, html)
    }

    override fun setWidgetActionListener(widgetActionListener: WidgetActionListener?) {
        _widgetActionListener = widgetActionListener
    }

    override fun canHandleUnspecifiedHeight(): Boolean {
        return _widget.canHandleUnspecifiedHeight()
    }

    override fun shouldWidgetDecideFullscreenFit(): Boolean {
        return true
    }

    /**
     * Returns true whenever a listener exists, so the tap is consumed even if the URI is null and
     * nothing opens.
     */
    override fun onWidgetClicked(): Boolean {
        val uri = _widget.uri
        if (uri != null) {
            if (_widgetActionListener != null) {
                _widgetActionListener!!.onUrlClicked(uri.toString())
            }
        }
        return _widgetActionListener != null
    }

    override fun getFullscreenContentTop(): Int {
        return if (_widgetHeaderView != null) {
            if (_widgetHeaderView?.getVisibility() == View.VISIBLE) {
                // For example, a visible header measured at 120 px with a 16 px bottom margin
                // gives 136; the cast requires LinearLayout params.
                _widgetHeaderView!!.getMeasuredHeight() + (_widgetHeaderView?.getLayoutParams() as LinearLayout.LayoutParams).bottomMargin
            } else 0
        } else 0
    }

    /**
     * Shows fullscreen video from the page by adding the WebView's custom view to the activity's
     * dashboard container and notifying the listener.
     */
    private inner class FullScreenWebChromeClient(private val _activity: Activity) : WebChromeClient() {
        private var _customView: View? = null
        private var _customViewCallback: CustomViewCallback? = null
        private val _customViewContainer: FrameLayout
        private val _layoutParameters: FrameLayout.LayoutParams
        /**
         * The orientation in effect before the custom view showed; hiding restores it.
         */
        private var _orientation = -1
        override fun onShowCustomView(view: View, callback: CustomViewCallback) {
            // A detached widget does not enter fullscreen.
            if (!isAttachedToWindow) {
                // view is not attached to a window
                return
            }

            // Only one custom view is shown at a time; a second request is ignored and its
            // callback is not called.
            if (_customView != null) {
                return
            }

            if (!ScreenUtil.isTablet(_activity)) {
                // Phones save the requested orientation and force landscape; tablets keep their
                // orientation.
                _orientation = _activity.getRequestedOrientation()
                _activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            }
            _customViewContainer.setBackgroundResource(R.color.black_bg)
            view.setLayoutParams(_layoutParameters)
            _customViewContainer.addView(view)
            _customView = view
            _customViewCallback = callback
            if (_widgetActionListener != null) {
                _widgetActionListener!!.onShowFullscreen()
            }
        }

        override fun onHideCustomView() {
            if (!ScreenUtil.isTablet(_activity)) {
                // Orientation is restored before the destroyed or finishing check, so it is put
                // back even when the rest of the teardown is skipped.
                _activity.setRequestedOrientation(_orientation)
            }
            if (_activity.isDestroyed || _activity.isFinishing) {
                return
            }
            // Nothing to remove when no custom view is showing.
            val customView = _customView ?: return
            customView.setVisibility(View.GONE)
            _customViewContainer.removeView(customView)
            if (_customViewCallback != null) {
                // Tells the WebView that its custom view has been hidden.
                _customViewCallback!!.onCustomViewHidden()
            }
            _customView = null
            _customViewCallback = null
            if (_widgetActionListener != null) {
                _widgetActionListener!!.onHideFullscreen()
            }
        }

        init {
            _layoutParameters = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            _customViewContainer = _activity.findViewById(R.id.dashboard_container)
        }
    }

    private fun isSingleTapHandledByChild(e: MotionEvent?): Boolean {
        return false
    }

    private fun onZoomToView(e: MotionEvent?): Boolean {
        if (_widgetActionListener != null) {
            // Passes the tap's y position within this view as an int; a null event throws at the
            // non-null assertion.
            _widgetActionListener!!.onZoomToView(this, _widget, e?.y!!.toInt())
            return true
        }
        return false
    }

    override fun markShrunk(shrunk: Boolean) {}

    override fun canExpand(): Boolean {
        return true
    }

    /**
     * Runs once from onFinishInflate, so the same web view is reused across setWidget calls.
     */
    private fun initWebView() {
        val resources: Resources = resources
        val horizontalMargin: Int = resources.getDimensionPixelSize(R.dimen.widget_item_horizontal_margin)

        _webView = EmbeddedWebView(context)
        _webView.setContextMenuEnabled(false)

        val contentParams: LinearLayout.LayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        contentParams.setMargins(horizontalMargin, 0, horizontalMargin, 0)
        _widgetContainer.addView(_webView, contentParams)

        _webView.setWebViewClient(object : WebViewClient() {
            // Returns true for any non-null URL, so these navigations open outside the web view; a
            // null request lets the WebView load it.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                return onUrlClicked(request?.url)
            }
        })

        logChromeVersion()
    }

    private fun onUrlClicked(uri: Uri?): Boolean {
        if (uri == null) {
            return false
        }
        // YouTube sign-in pages show a hint instead of opening.
        if (isYoutubeSigninLink(uri)) {
            Toast.makeText(context, context.getString(R.string.widget_invalid_widget_hint), Toast.LENGTH_LONG).show()
        } else {
            val webIntent = Intent(Intent.ACTION_VIEW, uri)
            try {
                context.startActivity(webIntent)
            } catch (e: ActivityNotFoundException) {
                // No activity can open the URI, so a short hint is shown and the click still
                // counts as handled.
                Toast.makeText(context, context.getString(R.string.widget_invalid_widget_hint), Toast.LENGTH_SHORT).show()
            }
        }
        return true
    }

    private fun isYoutubeSigninLink(uri: Uri): Boolean {
        return _widget.contentSource === IFrameWidget.ContentSource.YOUTUBE &&
                uri.host.equals("www.youtube.com", ignoreCase = true) &&
                "/signin".equals(uri.path, ignoreCase = true)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Every touch goes through the detector, whose result decides whether this view handles
        // the event.
        return _gestureDetector.onTouchEvent(event)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The inflated layout must contain widget_container before the web view is added to it.
        _widgetContainer = findViewById(R.id.widget_container)
        initWebView()
    }

    private fun initTitle() {
        val resources: Resources = resources
        val horizontalMargin: Int = resources.getDimensionPixelSize(R.dimen.widget_item_horizontal_margin)
        val verticalMargin: Int = resources.getDimensionPixelSize(R.dimen.widget_item_vertical_margin)
                // Keeps the returned header, which may be reused or replaced, for zoom updates and
                // getFullscreenContentTop.
                _widgetHeaderView = WidgetViewHelper.resetTitleView(_widgetHeaderView, _widgetContainer, _widget, _displayData, horizontalMargin, verticalMargin)
    }

    private fun initContent() {
        // Clears the previous widget's page before the chrome client and template change.
        _webView.clear()

        // YouTube content gets no chrome client; other sources get fullscreen video support
        if (_widget.contentSource === IFrameWidget.ContentSource.YOUTUBE) {
            _webView.setWebChromeClient(null)
        } else {
            val context = context
            // Requires the view's context to be an Activity; the cast throws otherwise.
            val activity = context as Activity
            _webView.setWebChromeClient(FullScreenWebChromeClient(activity))
        }
        val error = _widget.overallError
        if (error == null) {
            _htmlTemplate = _displayData!!.embeddedTemplate
            // The URI is HTML-escaped so quotes or ampersands don't end the src attribute early;
            // allow="fullscreen" lets the page request fullscreen, which reaches the chrome
            // client.
            _innerHtmlText = """
                    <iframe width=100% height=100% src="${Html.escapeHtml(_widget.uri.toString())}" frameborder="0" allow="fullscreen">
                    </iframe>
                """
        } else {
            _htmlTemplate = _displayData!!.richTextTemplate
            val localized = ErrorUtil.getLocalizedMessage(context, error)
            // Uses the localized message when one exists, otherwise the generic load-failed text,
            // escaped for the rich-text template.
            _innerHtmlText = Html.escapeHtml(localized ?: resources.getString(R.string.widget_load_failed))
        }
    }

    /**
     * Logs the version of the system WebView package; if the package is missing, the lookup
     * failure goes to metrics instead of being thrown.
     */
    private fun logChromeVersion() {
        val pm = context.packageManager
        try {
            val info = pm.getPackageInfo("com.google.android.webview", 0)
            Logger.d("WebView version name: " + info.versionName + ", version code: " + info.versionCode)
        } catch (e: PackageManager.NameNotFoundException) {
            MetricsReporter.getInstance().reportException(e, false, "Android System WebView is not found")
        }
    }
}
