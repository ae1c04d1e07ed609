/*
 * Shows a dashboard widget for embedded web content as a source logo with optional link text, and
 * reacts to taps on it. setWidget stores the widget and display data, picks the logo from the
 * content source, rebuilds the header and error views, and shows either the content or the error.
 * When the parent measures with exact width and height, onMeasure resizes the logo and link before
 * the children are measured. Touches go through a gesture detector: a confirmed single tap opens
 * the link, and a double tap asks the listener to zoom. onFinishInflate must run before setWidget,
 * and setWidget before setZoomScale or measurement, because those read late-initialised fields.
 */
package com.cytefen.android.activity.dashboard.view

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.GestureDetector
import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.cytefen.android.R
import com.cytefen.android.activity.dashboard.WidgetActionListener
import com.cytefen.android.activity.webdoc.WebDocActivity
import com.cytefen.android.metrics.MetricsScreen
import com.cytefen.android.model.widgets.IFrameWidget

import java.util.Locale

import kotlin.math.min

class IFrameWidgetView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    FrameLayout(context, attrs, defStyleAttr), WidgetView<IFrameWidget> {

    /**
     * Bound by id in onFinishInflate; any use before inflation throws because the field is
     * lateinit.
     */
    private lateinit var _widgetContainer: LinearLayout
    private lateinit var _contentLogo: ImageView
    private lateinit var _contentLink: TextView
    /**
     * Replaced on every setWidget call with whatever WidgetViewHelper returns for the current
     * error.
     */
    private var _errorView: TextView? = null
    private var _widgetHeaderView: WidgetHeaderView? = null
    private lateinit var _widget: IFrameWidget
    private lateinit var _displayData: DisplayData
    private var _widgetActionListener: WidgetActionListener? = null
    /**
     * Doubles as a flag: shouldDisplayLinkText shows the URL only while this is still the
     * unknown-URL logo.
     */
    private var _drawableResId: Int = R.drawable.ic_logo_unknown_url_128x128dp
    /**
     * Saved so that onMeasure sizing in desktop style uses the same scale that setZoomScale
     * applied.
     */
    private var _zoomScale: Float = 1f
    private val _gestureDetector: GestureDetector

    init {
        _gestureDetector = GestureDetector(
            getContext(),
            object : GestureDetector.SimpleOnGestureListener() {
                // Returning true on down lets the detector keep receiving the gesture; otherwise
                // onTouchEvent would return false on ACTION_DOWN and no later events would arrive.
                override fun onDown(e: MotionEvent?): Boolean {
                    return true
                }

                // Fires only once a second tap is ruled out, so a double tap never also opens the
                // link.
                override fun onSingleTapConfirmed(e: MotionEvent?): Boolean {
                    return (isSingleTapHandledByChild(e) || onWidgetClicked())
                }

                override fun onDoubleTap(e: MotionEvent?): Boolean {
                    return onZoomToView(e)
                }
            }
        )
    }

    override fun setWidget(
        widget: IFrameWidget,
        displayData: DisplayData,
        forceNoBorder: Boolean,
        isInFullscreen: Boolean
    ) {
        _widget = widget
        _displayData = displayData

        val contentSource = widget.contentSource
        // YouTube, Vimeo and form sources get their own logos; every other source keeps the
        // unknown-URL logo, which also enables the link text.
        _drawableResId = when (contentSource) {
            IFrameWidget.ContentSource.YOUTUBE -> {
                R.drawable.ic_youtube_logo_48x48dp
            }

            IFrameWidget.ContentSource.VIMEO -> {
                R.drawable.ic_vimeo_logo_48x48dp
            }

            IFrameWidget.ContentSource.FORM -> {
                R.drawable.ic_form_48x48dp
            }

            else -> {
                R.drawable.ic_logo_unknown_url_128x128dp
            }
        }

        // Both init steps read _widget and _displayData, so the two assignments above must come
        // first.
        initTitle()
        initContent()
        // A border is drawn only when the widget asks for one and the caller has not forced it
        // off.
        WidgetViewHelper.setBackground(this, !forceNoBorder && widget.hasBorder())
    }

    override fun getWidget(): IFrameWidget {
        return _widget
    }

    override fun canExpand(): Boolean {
        return false
    }

    override fun markShrunk(shrunk: Boolean) {}

    /**
     * Scales margins and text from base dimensions, so repeated calls do not compound; for
     * example, a 16px margin at scale 1.5 becomes 24px.
     */
    override fun setZoomScale(zoomScale: Float) {
        _zoomScale = zoomScale
        val r = resources
        val hMargin =
            Math.round(r.getDimensionPixelSize(R.dimen.widget_item_horizontal_margin) * zoomScale)
        val vPadding =
            Math.round(r.getDimensionPixelSize(R.dimen.widget_vertical_padding_mobile_view) * zoomScale)

        // Only mobile style without an error resizes the logo here; desktop style sizes it in
        // onMeasure.
        if (_displayData.shouldUseMobileStyle()) {
            // iFrame mobile styling
            if (_widget.overallError == null) {
                val logoLayoutParams = _contentLogo.layoutParams as LinearLayout.LayoutParams
                logoLayoutParams.setMargins(hMargin, vPadding, hMargin, 0)

                val logoDrawable = _contentLogo.drawable
                // Height follows the drawable's own size, so a 144px-tall logo at scale 0.5
                // becomes 72px.
                logoLayoutParams.height = (logoDrawable.intrinsicHeight * zoomScale).toInt()

                _contentLogo.setLayoutParams(logoLayoutParams)

                // The pixel dimension is divided back into sp, so mapServerFontSize receives an sp
                // value; its result times the zoom is then applied as pixels.
                val linkTextSizeSp =
                    r.getDimensionPixelSize(R.dimen.widget_shortcut_text_size_mobile)
                        .toFloat() / r.displayMetrics.scaledDensity
                _contentLink.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    _displayData.mapServerFontSize(linkTextSizeSp) * zoomScale
                )
            }
        }

        _widgetHeaderView?.setZoomScale(zoomScale, _displayData)
        _errorView?.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            _displayData.errorTextFontSize * zoomScale
        )
        // Triggers a new measure pass so adjustContentSize reruns with the new _zoomScale.
        requestLayout()
    }

    override fun setWidgetActionListener(widgetActionListener: WidgetActionListener?) {
        this._widgetActionListener = widgetActionListener
    }

    override fun canHandleUnspecifiedHeight(): Boolean {
        return _widget.canHandleUnspecifiedHeight()
    }

    /**
     * Map links open in an embedded page; other URLs go to the listener. The tap counts as handled
     * whenever a listener is attached, even if the widget has no URI.
     */
    override fun onWidgetClicked(): Boolean {
        _widget.getUri()?.let { uri ->
            if (isGoogleMapUrl(uri)) {
                handleGoogleMapLink(uri.toString())
            } else {
                _widgetActionListener?.onUrlClicked(uri.toString())
            }
        }
        return _widgetActionListener != null
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Sizes are adjusted only when both dimensions are exact, and before super so the children
        // are measured with the updated layout params.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY && MeasureSpec.getMode(
                widthMeasureSpec
            ) == MeasureSpec.EXACTLY
        ) {
            adjustContentSize(widthMeasureSpec, heightMeasureSpec)
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    private fun isGoogleMapUrl(uri: Uri): Boolean {
        if (uri.host?.lowercase(Locale.getDefault())?.endsWith(".google.com") == true) {
            val pathSegments = uri.pathSegments
            if (pathSegments != null && pathSegments.size > 0) {
                val firstSegment = pathSegments[0]
                if (firstSegment == "maps") {
                    val scheme = uri.scheme?.lowercase(Locale.getDefault())
                    if (scheme == "https" || scheme == "http") {
                        return true
                    }
                }
            }
        }
        return false
    }

    private fun handleGoogleMapLink(urlString: String) {
        // Turns a share URL into its embed form (…/maps?pb=x becomes …/maps/embed?pb=x), then
        // HTML-escapes it, for example & to &amp;, so it can sit inside the src attribute below.
        val updatedUrl = TextUtils.htmlEncode(urlString.replace("maps?pb", "maps/embed?pb"))

        // Stretches the iframe over the whole viewport, with no margins, border or scrolling.
        val htmlString = """<html>
                <head>
                    <meta name="viewport" content="width=device-width, initial-scale=1"/>
                    <style type="text/css">
                    body, html
                    {
                        margin: 0; padding: 0; height: 100%; overflow: hidden;
                    }

                    iframe
                    {
                        border: 0; position:fixed; top:0; left:0; right:0; bottom:0; width:100%; height:100%;
                    }
                    </style>
                </head>
                <body>
                    <iframe src="$updatedUrl"/>
                </body>
            </html>"""

        // Falls back to the map title string when the widget title is null or empty.
        val widgetTitle = _widget.getTitle()?.text.let {
            if (it.isNullOrEmpty()) {
                resources.getString(R.string.web_google_map_title)
            } else {
                it
            }
        }

        val intent = WebDocActivity.createStartIntent(
            context, htmlString, widgetTitle,
            false,
            true,
            MetricsScreen.WEB_EMBEDDED_GOOGLE_MAP
        )

        context.startActivity(intent)
    }

    private fun adjustContentSize(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)

        // Desktop style sizes the logo to the widget and, when link text is shown, sizes that text
        // too. Mobile style only sets the link's side margins.
        if (!_displayData.shouldUseMobileStyle()) {
            val height = MeasureSpec.getSize(heightMeasureSpec)
            val imageHeight = adjustImageSizeProportionateToWidgetSize(height, width)
            if (shouldDisplayLinkText()) {
                adjustLinkSizeForDesktopMode(imageHeight, width)
            }
        } else if (shouldDisplayLinkText()) {
            adjustLinkMargins(width, 0)
        }
    }

    private fun adjustLinkSizeForDesktopMode(imageHeight: Int, width: Int) {
        // Widget height is capped at 55 before scaling, so a height of 30 gives about 21.8, and
        // any height of 55 or more gives 40.
        val h = 0.72727275f * min(
            55,
            _widget.height
        )
        val linkTextSize = _displayData.mapServerFontSize(h) * _zoomScale
        _contentLink.setTextSize(TypedValue.COMPLEX_UNIT_PX, linkTextSize)
        // The top margin grows with the logo and text: a 100px logo with 20px text gives (100 +
        // 20) × 0.1625 = 19px.
        adjustLinkMargins(width, ((imageHeight + linkTextSize) * 0.1625f).toInt())
    }

    private fun adjustImageSizeProportionateToWidgetSize(height: Int, width: Int): Int {
        val logoLayoutParams =
            _contentLogo.layoutParams as LinearLayout.LayoutParams
        // Each side of the logo is 40% of the matching widget dimension, capped at the zoomed
        // maximum. For height 300, width 500 and a cap of 160, the logo is 120 tall and 160 wide.
        // The height is returned so the link can be placed below it.
        val maxIconSize = (resources.getDimensionPixelSize(R.dimen.widget_iframe_icon_max_size_desktop_view) * _zoomScale).toInt()
        logoLayoutParams.height = min((height * 0.4f).toInt(), maxIconSize)
        logoLayoutParams.width = min((width * 0.4f).toInt(), maxIconSize)
        _contentLogo.setLayoutParams(logoLayoutParams)
        return logoLayoutParams.height
    }

    private fun adjustLinkMargins(width: Int, topMargin: Int) {
        // 10% of the width on each side, so a 500px-wide widget leaves a 400px band for the link.
        val widthMargin = (width * 0.1f).toInt()
        val contentLinkLogoParams = _contentLink.layoutParams as LinearLayout.LayoutParams
        contentLinkLogoParams.setMargins(widthMargin, topMargin, widthMargin, 0)
        _contentLink.layoutParams = contentLinkLogoParams
    }

    private fun onZoomToView(e: MotionEvent?): Boolean {
        val listener: WidgetActionListener? = _widgetActionListener
        if (listener != null) {
            // Passes the tap's y coordinate, relative to this view, so the listener can zoom
            // toward where the user tapped.
            listener.onZoomToView(this, _widget, e!!.y.toInt())
            return true
        } else {
            return false
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Every touch goes to the detector; its result on ACTION_DOWN decides whether later events
        // of the gesture reach this view.
        return _gestureDetector.onTouchEvent(event)
    }

    protected override fun onFinishInflate() {
        super.onFinishInflate()

        _widgetContainer = findViewById<LinearLayout>(R.id.widget_container)
        _contentLogo = findViewById<ImageView>(R.id.content_logo)
        _contentLink = findViewById<TextView>(R.id.content_link)
    }

    private fun initTitle() {
        val r = resources
        val hMargin = r.getDimensionPixelSize(R.dimen.widget_item_horizontal_margin)
        val vMargin = r.getDimensionPixelSize(R.dimen.widget_item_vertical_margin)

        _widgetHeaderView = WidgetViewHelper.resetTitleView(
            _widgetHeaderView, _widgetContainer, _widget, _displayData, hMargin, vMargin
        )
    }

    private fun initContent() {
        val r = resources
        val hMargin = r.getDimensionPixelSize(R.dimen.widget_item_horizontal_margin)
        val vMargin = r.getDimensionPixelSize(R.dimen.widget_item_vertical_margin)
        // The error view is rebuilt on every call; a non-null error hides the logo and link
        // altogether.
        val overallError = _widget.getOverallError()
        _errorView = WidgetViewHelper.resetErrorView(
            _errorView,
            overallError,
            _widgetContainer,
            R.string.iframe_widget_default_error,
            _displayData,
            hMargin,
            vMargin
        )

        if (overallError != null) {
            hideContentView()
        } else {
            _contentLogo.setImageDrawable(
                ContextCompat.getDrawable(
                    context, _drawableResId
                )
            )
            _contentLogo.setVisibility(VISIBLE)

            if (shouldDisplayLinkText()) {
                // Shows the URI's string form, which is the URL the tap handler opens.
                _contentLink.setText(_widget.getUri().toString())
                _contentLink.setVisibility(VISIBLE)
            } else {
                _contentLink.setVisibility(GONE)
            }
        }
    }

    private fun hideContentView() {
        _contentLink.setVisibility(GONE)
        _contentLogo.setVisibility(GONE)
    }

    private fun shouldDisplayLinkText(): Boolean {
        // Link text appears only with the unknown-URL logo, and then either in mobile style or
        // when the widget height is at least 9.
        return _drawableResId == R.drawable.ic_logo_unknown_url_128x128dp && (_displayData.shouldUseMobileStyle() || _widget.getHeight() >= 9)
    }

    /**
     * Always returns false, so every confirmed single tap goes on to onWidgetClicked.
     */
    private fun isSingleTapHandledByChild(e: MotionEvent?): Boolean {
        return false
    }
}
