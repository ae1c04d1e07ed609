/*
 * Shows a dashboard widget's HTML in an embedded web view, placed under an optional header inside
 * the inflated container. setWidget resets the header and the web view, chooses the template and
 * the body (the widget's HTML, or an escaped error message) and marks the content as stale. The
 * page is only formatted and loaded on the next setZoomScale; later zoom calls just rescale the
 * loaded page. Touches are watched in onInterceptTouchEvent without being taken from the web view,
 * so a GestureDetector can turn taps into widget clicks and zoom requests. Link taps inside the
 * page go through the WebViewClient and suppress the widget tap.
 */
package com.cytefen.android.dashboards.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.cytefen.android.cellview.DisplayData;
import com.cytefen.android.dashboards.DashboardActivityProvider;
import com.cytefen.android.dashboards.R;
import com.cytefen.android.dashboards.WidgetActionListener;
import com.cytefen.android.logger.Logger;
import com.cytefen.android.model.CellHyperlink;
import com.cytefen.android.model.CellHyperlinkFactory;
import com.cytefen.android.model.widgets.GridGanttWidget;
import com.cytefen.android.framework.util.ErrorUtil;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HtmlWidgetView extends FrameLayout implements WidgetView<GridGanttWidget> {

    /**
     * Matches only whole URLs made of a scheme, a letters-only object type and a decimal id; for
     * example, a path of sheet/42 gives the groups "sheet" and "42". A trailing slash or a query
     * makes the match fail.
     */
    private static final Pattern CYTEFEN_OBJECT_URL =
            Pattern.compile("smartsheet://([a-zA-Z]+)/(\\d+)");
    /**
     * Scratch rectangle for the hit tests in shouldEavesdropTouchEvent, overwritten on every use.
     */
    private final Rect m_rect = new Rect();

    private final WidgetViewHelper.ExpandButton m_expandButton = new WidgetViewHelper.ExpandButton(this);
    private LinearLayout m_widgetContainer;
    private WidgetHeaderView m_widgetHeaderView;
    private GridGanttWidget m_widget;
    /**
     * Format string from the display data: the embedded template for content, or the rich-text
     * template for errors.
     */
    private String m_htmlTemplate;
    private String m_innerHtmlText;
    private DisplayData m_displayData;
    private EmbeddedWebView m_webView;
    /**
     * The last zoom, clamped to at least 0.33 once set, and 0 after reset.
     */
    private float m_zoomScale;
    private boolean m_enableProgressBar;
    /**
     * True from setWidget until the page has been formatted and loaded; while it is false, zoom
     * changes only rescale the existing page.
     */
    private boolean m_contentReset;
    private WidgetActionListener m_widgetActionListener;
    private final GestureDetector m_gestureDetector;
    /**
     * When true, the page loads at scale 1.0 with the yes flag and scrolling is enabled. It takes
     * effect on the next setWidget and the load that follows.
     */
    private boolean m_expanded;
    // Set when a link in the web content was tapped, so the tap is not also handled as a widget tap.
    private boolean m_urlTapped;

    public HtmlWidgetView(Context context) {
        this(context, null);
    }

    public HtmlWidgetView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HtmlWidgetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        m_gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true keeps the rest of the gesture flowing to the detector.
                Logger.d("onDown %f %f %s", e.getX(), e.getY(), getWidget().getTitle() == null ? "" + getWidget().getId() : getWidget().getTitle().text);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Logger.d("onSingleTapUp %f %f %s", e.getX(), e.getY(), getWidget().getTitle() == null ? "" + getWidget().getId() : getWidget().getTitle().text);
                // Cleared at the start of each tap, so a link tap from an earlier gesture cannot
                // suppress this one; onUrlClicked sets it again if a link is handled before the
                // tap is confirmed.
                m_urlTapped = false;
                return false;
            }

            public boolean onSingleTapConfirmed(MotionEvent e) {
                Logger.d("onSingleTapConfirmed %f %f %s", e.getX(), e.getY(), getWidget().getTitle() == null ? "" + getWidget().getId() : getWidget().getTitle().text);
                // If a link in the page was handled since this tap began, the widget click is
                // skipped.
                return !m_urlTapped && onWidgetClicked();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                Logger.d("onDoubleTap %f %f %s", e.getX(), e.getY(), getWidget().getTitle() == null ? "" + getWidget().getId() : getWidget().getTitle().text);
                return !m_urlTapped && onZoomToView(e);
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                Logger.d("onDoubleTapEvent %f %f %d %s", e.getX(), e.getY(), e.getAction(), getWidget().getTitle() == null ? "" + getWidget().getId() : getWidget().getTitle().text);
                return true;
            }
        });

        // Ensure the WebView doesn't consume keypresses
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The detector only watches touches outside the expand button and the visible header. The
        // return value is FrameLayout's own, so the web view still receives the event.
        if (shouldEavesdropTouchEvent((int) ev.getX(), (int) ev.getY())) {
            m_gestureDetector.onTouchEvent(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return m_gestureDetector.onTouchEvent(ev);
    }

    @Override
    public void setWidget(GridGanttWidget widget, DisplayData displayData, boolean forceNoBorder, boolean neverExpand, int defaultBackgroundColor) {
        // Marks the content as stale, so the next setZoomScale loads the new page instead of only
        // rescaling.
        m_contentReset = true;
        m_widget = widget;
        m_displayData = displayData;
        // Order matters: initViews uses the header and web view made by the two init calls, and
        // sets the template and body that loadHtmlContent reads later.
        initHeaderView();
        initWebView();
        resetWebViewBackgroundColor();
        // The view is clickable only when there is a widget-wide hyperlink to open.
        setClickable(m_widget.getHyperlink() != null);
        initViews();

        // A border is drawn only when it is not forced off and the widget asks for one.
        WidgetViewHelper.setBackground(this, m_widget, !forceNoBorder && m_widget.hasBorder(), defaultBackgroundColor);
    }

    @Override
    public GridGanttWidget getWidget() {
        return m_widget;
    }

    @Override
    public void setWidgetActionListener(WidgetActionListener listener) {
        m_widgetActionListener = listener;
        m_expandButton.setWidgetListener(listener);
    }

    @Override
    public boolean canExpand() {
        return true;
    }

    @Override
    public void markShrunk(boolean canEdit) {

    }

    @Override
    public void onDetachedFromWindow() {
        Logger.d("HtmlWidgetView.onDetachedFromWindow %s", this);
        // Each lifecycle call is passed on only if the web view has been created.
        if (m_webView != null) {
            m_webView.onDetachedFromWindow();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onRecycled() {
        Logger.d("HtmlWidgetView.onRecycled %s", this);
        if (m_webView != null) {
            m_webView.onRecycled();
        }
    }

    @Override
    public void onDestroy() {
        Logger.d("HtmlWidgetView.onDestroy %s", this);
        if (m_webView != null) {
            m_webView.onDestroy();
        }
    }

    @Override
    public void setZoomScale(float zoomScale) {
        // Clamped from below: 0.2 becomes 0.33, while 0.5 is kept as it is.
        if (zoomScale < 0.33F) {
            zoomScale = 0.33F;
        }

        m_zoomScale = zoomScale;
        m_expandButton.setZoomScale(zoomScale, m_displayData);
        // Loads the page again if setWidget marked it stale; otherwise it only rescales it.
        loadHtmlContent();

        if (m_widgetHeaderView != null) {
            m_widgetHeaderView.setZoomScale(zoomScale, m_displayData);
        }
    }

    @Override
    public boolean canHandleUnspecifiedHeight() {
        return m_widget.canHandleUnspecifiedHeight();
    }

    public void setExpanded(boolean expanded) {
        m_expanded = expanded;
    }

    public void reset() {
        // Does nothing when no widget is set. The header and web view stay in the container for
        // reuse; only their content is hidden or cleared.
        if (m_widget != null) {
            m_widget = null;
            m_displayData = null;
            m_htmlTemplate = null;
            m_enableProgressBar = false;

            if (m_widgetHeaderView != null) {
                m_widgetHeaderView.setVisibility(View.GONE);
            }

            if (m_webView != null) {
                m_webView.clear();
            }

            m_zoomScale = 0;
        }
    }

    public void recreateHeaderView() {
        // Removing it makes the next initHeaderView pass null to resetTitleView.
        if (m_widgetHeaderView != null) {
            m_widgetContainer.removeView(m_widgetHeaderView);
            m_widgetHeaderView = null;
        }
    }

    public void onActivityPause() {
        if (m_webView != null) {
            m_webView.onPause();
        }
    }

    public void onActivityResume() {
        if (m_webView != null) {
            m_webView.onResume();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The container and the expand button are wired once inflation has made the children;
        // initHeaderView and initWebView both rely on the container.
        m_widgetContainer = findViewById(R.id.widget_container);
        m_expandButton.init();
    }

    private void initHeaderView() {
        // The header gets horizontal margins only, and no vertical margin.
        int horizontalMargin = getResources().getDimensionPixelSize(R.dimen.widget_item_horizontal_margin);
        m_widgetHeaderView = WidgetViewHelper.resetTitleView(
                m_widgetHeaderView,
                m_widgetContainer,
                m_widget,
                m_displayData,
                horizontalMargin, 0);
    }

    private void initWebView() {
        // The web view is created and added once, then reused; each later setWidget only clears
        // it.
        if (m_webView == null) {
            int horizontalMargin = getResources().getDimensionPixelSize(R.dimen.widget_item_horizontal_margin);
            m_webView = new EmbeddedWebView(getContext());
            m_webView.setContextMenuEnabled(false);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            // Same horizontal margin as the header, and no vertical margin.
            params.setMargins(horizontalMargin, 0, horizontalMargin, 0);
            m_widgetContainer.addView(m_webView, params);
            m_webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    Logger.d("onPageFinished %s", HtmlWidgetView.this);
                    HtmlWidgetView.this.onPageFinished();
                }

                // Both overloads go to onUrlClicked, whose true result stops the web view from
                // navigating by itself. The request-based overload is used on newer API levels,
                // the string one on older ones.
                @TargetApi(Build.VERSION_CODES.N)
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    Logger.d("shouldOverrideUrlLoading %s", request.getUrl().toString());
                    return onUrlClicked(request.getUrl().toString());
                }

                @SuppressWarnings("deprecation")
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Logger.d("shouldOverrideUrlLoading %s", url);
                    return onUrlClicked(url);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                }
            });
        } else {
            m_webView.clear();
        }
    }

    private void resetWebViewBackgroundColor() {
        if (m_webView != null) {
            m_webView.setWebViewBackgroundColor(ContextCompat.getColor(getContext(), R.color.widget_background_color));
        }
    }

    private void initViews() {
        if (m_widgetHeaderView != null) {
            m_widgetHeaderView.setIcon(ContextCompat.getDrawable(getContext(), R.drawable.ic_widget_info_html));
        }

        if (m_widget.getOverallError() == null) {
            // Without an error, the widget's HTML goes into the embedded template unescaped, and
            // the expand button is offered.
            m_htmlTemplate = m_displayData.embeddedTemplate;
            m_innerHtmlText = m_widget.getHtml();
            m_expandButton.show();
        } else {
            // On error, the localized message, or a generic network-failure text when there is
            // none, is HTML-escaped so it shows as literal text in the rich-text template.
            m_htmlTemplate = m_displayData.richTextTemplate;
            String errorMessage = ErrorUtil.getLocalizedMessage(getContext(), m_widget.getOverallError());
            if (errorMessage == null) {
                errorMessage = getResources().getString(R.string.error_failed_network_request);
            }
            m_innerHtmlText = Html.escapeHtml(errorMessage);
            m_expandButton.hide();
        }

        // The loading indicator is only used for real content; error pages never show it.
        m_enableProgressBar = m_widget.getOverallError() == null;

        if (m_webView != null) {
            m_webView.setProgressBarEnabled(m_enableProgressBar);
            // Scrolling follows m_expanded, so only an expanded widget can scroll.
            m_webView.setScrollEnabled(m_expanded);
        }
    }

    private void loadHtmlContent() {
        // While the content is current, only the zoom is applied. If no web view exists yet,
        // m_contentReset stays true so that a later call can still load the page.
        if (!m_contentReset) {
            if (m_webView != null) {
                m_webView.setZoomScale(m_zoomScale);
            }
            return;
        }

        if (m_webView != null) {
            m_contentReset = false;
            // The indicator shown here is turned off in onPageFinished.
            if (m_enableProgressBar) {
                m_webView.setShowLoading(true);
            }

            String html;
            if (m_expanded) {
                // The template gets four values in order: width, scale, a yes/no flag and the
                // body. Expanded pages get scale 1.0 and yes.
                html = String.format(
                        m_htmlTemplate,
                        "device-width",
                        "1.0",
                        "yes",
                        m_innerHtmlText);
            } else {
                // Locale.US keeps a dot as the decimal separator on any device locale: 0.5 gives
                // 0.50, not 0,50.
                String scale = String.format(Locale.US, "%.2f", m_zoomScale);
                html = String.format(
                        m_htmlTemplate,
                        "device-width",
                        scale,
                        "no",
                        m_innerHtmlText);
            }

            m_webView.loadHtmlData(getBaseUrl(), html);
        }
    }

    private String getBaseUrl() {
        // The context must implement DashboardActivityProvider.Factory, or the cast throws
        // ClassCastException. Only the scheme and authority of the app URI are kept; any path,
        // query or fragment is dropped.
        Uri appBaseUri = ((DashboardActivityProvider.Factory) getContext()).createDashboardProvider().getAppUri();
        return new Uri.Builder().scheme(appBaseUri.getScheme()).authority(appBaseUri.getAuthority()).build().toString();
    }

    private void onPageFinished() {
        if (m_enableProgressBar && m_webView != null) {
            m_webView.setShowLoading(false);
        }
    }

    private boolean shouldEavesdropTouchEvent(int touchX, int touchY) {
        boolean shouldEavesdrop = true;
        // The expand button's rect is only tested when getDrawingRect reports it can be used.
        boolean shouldDrawingRect = m_expandButton.getDrawingRect(m_rect);
        if (shouldDrawingRect && m_rect.contains(touchX, touchY)) {
            shouldEavesdrop = false;
        }

        if (m_widgetHeaderView != null && m_widgetHeaderView.getVisibility() == View.VISIBLE) {
            // The header's local drawing rect is shifted by its left and top before it is compared
            // with the touch point.
            m_widgetHeaderView.getDrawingRect(m_rect);
            m_rect.offset(m_widgetHeaderView.getLeft(), m_widgetHeaderView.getTop());
            if (shouldEavesdrop && m_rect.contains(touchX, touchY)) {
                shouldEavesdrop = false;
            }
        }

        return shouldEavesdrop;
    }

    @Override
    public boolean onWidgetClicked() {
        // Without a listener the tap is not consumed. With one it is consumed even when the widget
        // has no hyperlink.
        if (m_widgetActionListener == null) {
            return false;
        }

        CellHyperlink hyperlink = m_widget.getHyperlink();
        if (hyperlink != null) {
            m_widgetActionListener.onHyperlinkClicked(hyperlink);
        }
        return true;
    }

    private boolean onZoomToView(MotionEvent e) {
        if (m_widgetActionListener == null) {
            return false;
        }

        // The tap's y, cut to an int, is passed along with this view and its widget.
        m_widgetActionListener.onZoomToView(this, getWidget(), (int) e.getY());
        return true;
    }

    private boolean onUrlClicked(String url) {
        // A null or empty URL is swallowed without marking a link tap.
        if (url == null || url.isEmpty()) {
            return true;
        }

        Matcher matcher = CYTEFEN_OBJECT_URL.matcher(url);
        if (matcher.matches()) {
            String objectType = matcher.group(1);
            try {
                // For example, the id 42 parses to 42L. Digits beyond the range of long make
                // parseLong throw NumberFormatException, which is an IllegalArgumentException, so
                // they end in onFailToResolveCytefenLink.
                long objectId = Long.parseLong(matcher.group(2));
                CellHyperlink hyperlink = CellHyperlinkFactory.newCellHyperlink(objectType, objectId);
                // A null hyperlink from the factory is dropped without any callback.
                if (m_widgetActionListener != null && hyperlink != null) {
                    m_widgetActionListener.onHyperlinkClicked(hyperlink);
                }
            } catch (IllegalArgumentException e) {
                if (m_widgetActionListener != null) {
                    m_widgetActionListener.onFailToResolveCytefenLink(url);
                }
            }
        } else if (m_widgetActionListener != null) {
            // Any URL that does not match is handed to the listener as it is.
            m_widgetActionListener.onUrlClicked(url);
        }
        // Set for every non-empty URL, so the pending tap is not also handled as a widget gesture.
        // Returning true always keeps the web view from navigating by itself.
        m_urlTapped = true;
        return true;
    }
}
