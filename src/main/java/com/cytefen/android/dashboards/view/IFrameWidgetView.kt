/*
 * Draws a dashboard tile for an embedded-web widget as a logo picked from the widget's content
 * source, plus the URL text when allowed, or an error message when the widget reports an overall
 * error. setWidget stores the widget and display data, picks the logo and builds the title and
 * content. Later, setZoomScale sizes the mobile style, and an exact measure pass in onMeasure
 * sizes the desktop style. A GestureDetector turns single taps into opening the URI and double
 * taps into a zoom request. The views must be bound in onFinishInflate before setWidget, and
 * setWidget must run before zooming or measuring, because these read lateinit fields.
 */
package com.cytefen.android.dashboards.view

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.util.TypedValue
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

import com.cytefen.android.cellview.DisplayData
import com.cytefen.android.dashboards.DashboardActivityProvider
import com.cytefen.android.dashboards.R
import com.cytefen.android.dashboards.WidgetActionListener
import com.cytefen.android.metrics.MetricsScreen
import com.cytefen.android.model.widgets.IFrameWidget
import com.cytefen.android.util.UrlUtil

import java.util.Locale
import kotlin.math.min

class IFrameWidgetView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), WidgetView<IFrameWidget> {
    /**
     * Reading this before setWidget throws UninitializedPropertyAccessException, which affects
     * getWidget, canHandleUnspecifiedHeight, onWidgetClicked and the sizing code.
     */
    private lateinit var widget: IFrameWidget
    lateinit var displayData: DisplayData
    lateinit var widgetContainer: LinearLayout
    /**
     * Null until initTitle runs. resetTitleView gets the previous instance and returns the one to
     * keep, so a repeated setWidget can reuse it.
     */
    var widgetHeaderView: WidgetHeaderView? = null
    /**
     * Null until initContent runs and kept the same way as the header, via resetErrorView.
     */
    var errorView: TextView? = null

    private var widgetActionListener: WidgetActionListener? = null

    lateinit var contentLogo: ImageView
    lateinit var contentLink: TextView

    /**
     * Indicate what is the default background color used for the dashboard view.
     */
    @ColorInt
    var defaultBackgroundColor = 0

    /**
     * Besides choosing the logo, this value decides link text: only the generic URL logo ever
     * shows the URL.
     */
    @DrawableRes
    var drawableResId = R.drawable.ic_widget_generic_url

    /**
     * Kept so that desktop sizing during onMeasure uses the latest value passed to setZoomScale.
     */
    private var zoomScale = 1.0f

    private val gestureDetector =
        GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            // isSingleTapHandledByChild always returns false, so every confirmed single tap
            // reaches onWidgetClicked.
            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                // disable the single tap gesture if the current widget includes clickable child view of links.
                return isSingleTapHandledByChild(e) || onWidgetClicked()
            }

            override fun onDoubleTap(e: MotionEvent): Boolean {
                return onZoomToView(e)
            }

            // Returning true here makes onTouchEvent claim the down event; otherwise the view
            // would not receive the rest of the gesture, and taps would never be detected.
            override fun onDown(e: MotionEvent): Boolean {
                return true
            }
        })

    override fun setWidget(
        widget: IFrameWidget,
        displayData: DisplayData,
        forceNoBorder: Boolean,
        isInFullscreen: Boolean,
        defaultBackgroundColor: Int
    ) {
        this.widget = widget
        this.displayData = displayData

        // Any source other than FORM, YOUTUBE or VIMEO falls back to the generic URL logo.
        drawableResId = when (widget.contentSource) {
            IFrameWidget.ContentSource.FORM -> R.drawable.ic_widget_form
            IFrameWidget.ContentSource.YOUTUBE -> R.drawable.ic_widget_youtube
            IFrameWidget.ContentSource.VIMEO -> R.drawable.ic_widget_vimeo
            else -> R.drawable.ic_widget_generic_url
        }
        // Must be set before initContent, which derives the text and background colors from it.
        this.defaultBackgroundColor = defaultBackgroundColor

        initTitle()
        initContent()

        // A border is drawn only if the caller does not force it off and the widget asks for one.
        val drawBorder = !forceNoBorder && widget.hasBorder()
        WidgetViewHelper.setBackground(this, widget, drawBorder, defaultBackgroundColor)
    }

    override fun getWidget(): IFrameWidget {
        return widget
    }

    override fun setZoomScale(zoomScale: Float) {
        this.zoomScale = zoomScale

        // Margins scale linearly. For example, a 16 px margin at zoom 1.5 becomes 24 px.
        val marginPx = Math.round(resources.getDimensionPixelSize(R.dimen.widget_item_horizontal_margin) * zoomScale)
        val marginVerticalPx = Math.round(resources.getDimensionPixelSize(R.dimen.widget_vertical_padding_mobile_view) * zoomScale)
        // Only the mobile style without an error is sized here. Desktop sizing happens in
        // adjustContentSize, and when there is an error the logo and link are hidden.
        if (displayData.shouldUseMobileStyle()) {
            if (widget.overallError == null) {
                // The logo height is its drawable's intrinsic height times the zoom. For example,
                // 48 px at zoom 0.5 gives 24 px. The drawable is set by initContent in the
                // no-error case.
                val layoutParams = contentLogo.layoutParams as LinearLayout.LayoutParams
                layoutParams.setMargins(marginPx, marginVerticalPx, marginPx, 0)
                // Adjust layout according to zoom scale
                layoutParams.height = (contentLogo.drawable.intrinsicHeight * zoomScale).toInt()
                contentLogo.layoutParams = layoutParams

                // The pixel dimension is divided by scaledDensity to get sp, mapped by
                // mapServerFontSize, multiplied by the zoom, and then applied as pixels.
                val adjustedShortcutMobileFontSizeInPixel =
                    displayData.mapServerFontSize(
                        resources.getDimensionPixelSize(R.dimen.widget_shortcut_text_size_mobile)
                                / resources.displayMetrics.scaledDensity
                    ) * zoomScale
                contentLink.setTextSize(TypedValue.COMPLEX_UNIT_PX, adjustedShortcutMobileFontSizeInPixel)
            }
        }
        widgetHeaderView?.setZoomScale(zoomScale, displayData)
        // The error text is rescaled in both styles, whether or not an error view exists.
        errorView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayData.errorTextFontSize * zoomScale)
        // New layout params only take effect after a new layout. That pass also reruns onMeasure,
        // which redoes desktop sizing with the new zoom.
        requestLayout()
    }

    override fun canHandleUnspecifiedHeight(): Boolean {
        return widget.canHandleUnspecifiedHeight()
    }

    override fun setWidgetActionListener(listener: WidgetActionListener?) {
        this.widgetActionListener = listener
    }

    /**
     * Returns true whenever a listener is set, even when the URI is null. Google Maps links are
     * opened without the listener, yet the result is still false when no listener is set.
     */
    override fun onWidgetClicked(): Boolean {
        val uri = widget.uri
        if (uri != null) {
            if (isGoogleMapUrl(uri)) {
                handleGoogleMapLink(uri.toString())
            } else {
                widgetActionListener?.onUrlClicked(uri.toString())
            }
        }
        return widgetActionListener != null
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Proportional sizing needs both final dimensions, so it runs only when width and height
        // are both EXACTLY. super then measures the children with the updated params.
        if (View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.EXACTLY &&
            View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.EXACTLY
        ) {
            adjustContentSize(widthMeasureSpec, heightMeasureSpec)
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    fun isGoogleMapUrl(uri: Uri): Boolean {
        val host = uri.host
        if (host == null || !host.lowercase(Locale.ROOT).endsWith(".google.com")) {
            return false
        }

        val pathSegments = uri.pathSegments
        if (pathSegments == null || pathSegments.size <= 0 || pathSegments[0] != "maps") {
            return false
        }

        val scheme = uri.scheme?.lowercase(Locale.ROOT)
        return scheme == "https" || scheme == "http"
    }

    /**
     * The context must implement DashboardActivityProvider.Factory, otherwise the cast throws
     * ClassCastException.
     */
    fun handleGoogleMapLink(urlString: String) {
        // Google Maps links are converted to their embed form so that the WebView can display them.
        val iFrameLink = UrlUtil.getIFrameEmbeddedLink(urlString.replace("maps?pb", "maps/embed?pb"))
        // A null or empty widget title falls back to the generic map title string.
        val title = widget.title?.text?.takeIf { it.isNotEmpty() } ?: resources.getString(R.string.web_google_map_title)
        (context as DashboardActivityProvider.Factory).createDashboardProvider()
            .startIntentForEmbeddedHtmlWebDoc(
                iFrameLink, title, false, true,
                MetricsScreen.WEB_EMBEDDED_GOOGLE_MAP
            )
    }

    /**
     * Mobile style only fixes link margins here, while desktop style sizes the logo first and then
     * uses its height for the link.
     */
    fun adjustContentSize(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSize = View.MeasureSpec.getSize(widthMeasureSpec)
        if (displayData.shouldUseMobileStyle()) {
            // Mobile view: the shortcut link text size is adjusted in #setZoomScale, so only the link margins are
            // fixed here.
            if (shouldDisplayLinkText()) adjustLinkMargins(widthSize, 0)
        } else {
            // Desktop view
            val heightSize = View.MeasureSpec.getSize(heightMeasureSpec)
            // The returned height feeds the link's top margin.
            val adjustedLogoHeight = adjustImageSizeProportionateToWidgetSize(heightSize, widthSize)
            if (shouldDisplayLinkText()) adjustLinkSizeForDesktopMode(adjustedLogoHeight, widthSize)
        }
    }

    /**
     * Adjust the link's text size and margins according to the widget's height and the logo size.
     *
     * @param adjustedLogoHeight The current image height after apply the zoom scale. It may be smaller then
     *                           the original image height when it is limited by the
     *                           [R.dimen.widget_iframe_icon_max_size_desktop_view] value.
     */
    fun adjustLinkSizeForDesktopMode(adjustedLogoHeight: Int, widthSize: Int) {
        // The widget height is capped at 55 before scaling. For example, a height of 20 gives
        // about 14.5 and a height of 80 gives 40, both before mapping and zoom.
        val adjustedLinkFontSizeInPixel =
            displayData.mapServerFontSize(min(55, widget.height) * 0.72727275f) * zoomScale
        contentLink.setTextSize(TypedValue.COMPLEX_UNIT_PX, adjustedLinkFontSizeInPixel)

        // For example, a 100 px logo with 40 px text gives (140 × 0.1625) = 22.75, which truncates
        // to 22 px.
        val marginTop = ((adjustedLogoHeight + adjustedLinkFontSizeInPixel) * 0.1625f).toInt()
        adjustLinkMargins(widthSize, marginTop)
    }

    /**
     * Limit the logo to 40% of the widget's height and width, capped at a max size, and return the new logo height.
     */
    fun adjustImageSizeProportionateToWidgetSize(heightSize: Int, widthSize: Int): Int {
        val layoutParams = contentLogo.layoutParams as LinearLayout.LayoutParams
        val maxLogoSize =
            (resources.getDimensionPixelSize(R.dimen.widget_iframe_icon_max_size_desktop_view) * zoomScale).toInt()
        // Each side is 40% of the widget, capped at the zoomed max. For example, with a 300 × 200
        // px widget and a max of 120, the logo becomes 120 px high and 80 px wide.
        layoutParams.height = (min((heightSize * 0.4f).toDouble(), maxLogoSize.toDouble())).toInt()
        layoutParams.width = (min((widthSize * 0.4f).toDouble(), maxLogoSize.toDouble())).toInt()
        contentLogo.layoutParams = layoutParams
        return layoutParams.height
    }

    fun adjustLinkMargins(widthSize: Int, marginTop: Int) {
        // Ten percent of the width on each side. For example, 500 px gives 50 px margins.
        val horizontalMargin = (widthSize * 0.1f).toInt()
        val linkParam = contentLink.layoutParams as LinearLayout.LayoutParams
        linkParam.setMargins(horizontalMargin, marginTop, horizontalMargin, 0)
        contentLink.layoutParams = linkParam
    }

    /**
     * Returns false when no listener is set, so the double tap goes unhandled. The tap's y
     * position is truncated to an int.
     */
    private fun onZoomToView(e: MotionEvent): Boolean {
        if (widgetActionListener != null) {
            widgetActionListener!!.onZoomToView(this, widget, e.getY().toInt())
            return true
        }
        return false
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Every touch goes through the detector, and its result decides whether this view keeps
        // receiving the gesture.
        return gestureDetector.onTouchEvent(event)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // These ids must exist in the inflated layout, because the sizing and content code use
        // these fields without null checks.
        widgetContainer = findViewById(R.id.widget_container)
        contentLogo = findViewById(R.id.content_logo)
        contentLink = findViewById(R.id.content_link)
    }

    private fun initTitle() {
        val marginPx = resources.getDimensionPixelSize(R.dimen.widget_item_horizontal_margin)
        val marginVerticalPx = resources.getDimensionPixelSize(R.dimen.widget_item_vertical_margin)
        widgetHeaderView =
            WidgetViewHelper.resetTitleView(
                widgetHeaderView, widgetContainer, widget, displayData, marginPx, marginVerticalPx
            )
    }

    private fun initContent() {
        val marginPx = resources.getDimensionPixelSize(R.dimen.widget_item_horizontal_margin)
        val marginVerticalPx = resources.getDimensionPixelSize(R.dimen.widget_item_vertical_margin)

        // Both colors are passed to the error view so that the error text matches the widget's
        // styling.
        @ColorInt val textColor = getWidgetTextColor(context, widget, defaultBackgroundColor)
        @ColorInt val backgroundColor = calculateBackgroundColor(
            context, widget, defaultBackgroundColor,
            displayData.shouldUseMobileStyle(), true
        )

        val error = widget.overallError
        errorView = WidgetViewHelper.resetErrorView(
            errorView, error, widgetContainer, R.string.widget_content_unavailable,
            displayData, marginPx, marginVerticalPx, textColor, backgroundColor
        )
        // When there is an error, only the error view stays visible, and the logo and link are
        // hidden.
        if (error != null) {
            hideContentView()
        } else {
            contentLogo.setImageDrawable(ContextCompat.getDrawable(context, drawableResId))
            contentLogo.visibility = VISIBLE

            if (shouldDisplayLinkText()) {
                contentLink.text = widget.uri.toString()
                contentLink.visibility = VISIBLE
            } else {
                contentLink.visibility = GONE
            }
        }
    }

    private fun hideContentView() {
        contentLink.visibility = GONE
        contentLogo.visibility = GONE
    }

    /**
     * Should display shortcut text or not. For the mobile view, always need shortcut, for desktop view, generic
     * URL shortcut logo only show shortcut text when height >= 9.
     */
    fun shouldDisplayLinkText() =
        drawableResId == R.drawable.ic_widget_generic_url
                && (displayData.shouldUseMobileStyle() || widget.height >= 9)

    /**
     * Always false, so a single tap never defers to child views.
     */
    private fun isSingleTapHandledByChild(e: MotionEvent): Boolean {
        return false
    }

    /**
     * This widget never offers an expanded state.
     */
    override fun canExpand(): Boolean {
        return false
    }

    override fun markShrunk(shrunk: Boolean) {
    }
}
