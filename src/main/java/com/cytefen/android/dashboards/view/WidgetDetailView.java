package com.cytefen.android.dashboards.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.cytefen.android.cellview.DisplayData;
import com.cytefen.android.dashboards.WidgetActionListener;
import com.cytefen.android.metrics.Action;
import com.cytefen.android.metrics.MetricsEvents;
import com.cytefen.android.metrics.MetricsReporter;
import com.cytefen.android.model.widgets.Widget;
import com.cytefen.android.util.ScreenshotUtil;
import com.cytefen.android.util.ScrollGestureDetector;
import com.cytefen.android.ux.scrollable.ScrollableViewGroup;

import java.lang.ref.WeakReference;

/**
 * An extension of ScrollableViewGroup that, when added to the view hierarchy, implements gestures for
 *  specifically the 'detail' view of a widget. The WidgetDetailView's parent may want to intercept some
 *  touch events for their own gesture, so that is handled through the 'interceptTouch' flag.
 */
public class WidgetDetailView extends ScrollableViewGroup implements ImageLoadedListener {
    public Widget m_widget;
    public View m_widgetView;
    public ScrollGestureDetector m_gestureDetector;
    /**
     * Set once a drag, fling or scale begins; cleared on each ACTION_DOWN. While set, all events
     * are intercepted from the children.
     */
    public boolean m_interceptTouches;
    public WidgetActionListener m_widgetActionListener;

    /**
     * Scrolling is allowed only while a widget model is set.
     */
    public final class GestureListener extends ScrollableViewGroup.GestureListener {

        public GestureListener() {
            super();
        }

        @Override
        public boolean canScroll() {
            return hasModel();
        }

        @Override
        public void startDrag() {
            // Stop the parent from taking over the gesture once dragging starts.
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
            super.startDrag();
        }

        @Override
        public void drag(int x, int y) {
            m_interceptTouches = true;
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
            super.drag(x, y);
        }

        @Override
        public void fling(int xVelocity, int yVelocity) {
            // The flag is set even without a model, so the gesture is still claimed while the
            // fling itself is dropped.
            m_interceptTouches = true;
            if (!hasModel()) {
                return;
            }
            super.fling(xVelocity, yVelocity);
        }

        @Override
        public void scaleBegin(int x, int y) {
            // Only claims the touch stream; no scaling is done here.
            m_interceptTouches = true;
        }
    }

    /**
     * Stored so initWidgetView also applies it to child views created later. The child must be a
     * WidgetView.
     */
    public void setWidgetActionListener(WidgetActionListener listener) {
        m_widgetActionListener = listener;
        if (m_widgetView != null) {
            ((WidgetView) m_widgetView).setWidgetActionListener(listener);
        }
    }

    public void onConfigurationChanged() {
        if (m_widgetView instanceof ChartWidgetView) {
            ((ChartWidgetView) m_widgetView).onConfigurationChanged();
        }
    }

    public WidgetDetailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WidgetDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, 0);

        if (isInEditMode()) {
            return;
        }

        // In editor preview no gesture detector is created.
        m_gestureDetector = new ScrollGestureDetector(context, new GestureListener());
    }

    /**
     * Each call replaces the child view. If the current scroll lies beyond the new range it is
     * clamped, e.g. scrollY 350 with range 200 scrolls to 200.
     */
    public void setWidget(Widget widget, DisplayData displayData, boolean isLargeScreen,
                          int defaultWidgetBackgroundColor) {
        m_widget = widget;

        if (m_widgetView != null) {
            removeView(m_widgetView);
        }

        m_widgetView = WidgetViewFactory.createView(this, widget, displayData, isLargeScreen, true, defaultWidgetBackgroundColor);
        initWidgetView((WidgetView) m_widgetView);
        addView(m_widgetView);
        measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));

        // the detail view always shows the entire widget: ensure that the scroll position is
        // valid by either preserving the current scroll position OR limiting it to be <= the
        // scroll range.
        if (getScrollX() > getScrollRangeX() || getScrollY() > getScrollRangeY()) {
            scrollTo(getScrollX() > getScrollRangeX() ? getScrollRangeX() : getScrollX(),
                    getScrollY() > getScrollRangeY() ? getScrollRangeY() : getScrollY());
        } else {
            invalidate();
        }
    }

    @Override
    public void notifyImageLoaded(String attachmentId) {
        if (m_widgetView instanceof ImageLoadedListener) {
            ((ImageLoadedListener) m_widgetView).notifyImageLoaded(attachmentId);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return m_gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When the child WidgetView refuses interception, every event goes to the children.
        if (m_widgetView != null && ((WidgetView)m_widgetView).deniedMotionEventInterception()) { // Check if parent class denied MotionEvents.
            return false; // Deny all (children widgetViews) MotionEvents
        }

        final int action = ev.getActionMasked();

        if (action == MotionEvent.ACTION_DOWN) {
            m_interceptTouches = false;
        }

        // Once claimed, the rest of the gesture goes to onTouchEvent.
        if (m_interceptTouches) {
            return true;
        }

        // note that the return value of onTouchEvent is completely ignored:
        // if we are here, we will handle (or consume) all touch events anyway
        // (until pointer count is reduced to zero)
        m_gestureDetector.onTouchEvent(ev);
        // The callbacks may have set the flag during the call above.
        return m_interceptTouches;
    }

    public <V extends Widget.Visitor> V accept(V visitor) {
        Widget w = m_widget;
        // Without a model the visitor is returned unvisited.
        return w != null ? w.accept(visitor) : visitor;
    }

    public boolean onHyperlinkClicked() {
        return ((WidgetView) m_widgetView).onWidgetClicked();
    }

    public boolean onShowDataLabels() {
        // Valid only when the child is a ChartWidgetView; otherwise the cast throws.
        return ((ChartWidgetView) m_widgetView).onShowDataLabels();
    }

    public boolean onRemoveDataLabels() {
        return ((ChartWidgetView) m_widgetView).onHideDataLabels();
    }

    public Runnable onSaveToPng(ScreenshotUtil.OnScreenshotSaveListener listener) {
        return onSaveToPng(listener, m_widgetView, m_widget);
    }

    /**
     * Weak references keep a pending runnable from holding the view or model. The id is captured
     * by value for the check below.
     */
    public static Runnable onSaveToPng(ScreenshotUtil.OnScreenshotSaveListener listener,
                                       View widgetView, Widget widget) {
        final long widgetId = widget.getId();
        final WeakReference<View> wk_widgetView = new WeakReference<>(widgetView);
        final WeakReference<Widget> wk_widget = new WeakReference<>(widget);

        return () -> {
            View contentView = wk_widgetView.get();
            Widget w = wk_widget.get();

            // If the user has navigated away or onDestroyView is called due to rotation,
            // skip it.
            if (contentView == null || !contentView.isAttachedToWindow() || w == null || widgetId != w.getId()) {
                return;
            }
            listener.onResult(onSaveToPng(contentView, w));
        };
    }

    public static ScreenshotUtil.SaveResult onSaveToPng(View widgetView, Widget widget) {

        // Assign name to widget view, not to the WidgetLayout. The latter includes unnecessary stuff, such as line around the widget and the padding
        ScreenshotUtil.SaveResult result = ScreenshotUtil.onSaveToPng(widgetView, "chart",
                widget.getTitle() != null
                        ? widget.getTitle().text
                        : "");

        // Metrics are reported only for a successful save.
        if (!result.error) {
            MetricsReporter.getInstance().reportEvent(MetricsEvents.makeUIAction(Action.SCREENSHOT_SAVE, "charts"));
        }

        return result;
    }

    /**
     * Only the model is dropped; the child view stays. hasModel then turns false, so scroll
     * extents become 0 and scrolling stops.
     */
    public void reset() {
        // do not keep a reference to the Widget model object (it may have html data stored in it
        // which can be a lot of memory)
        m_widget = null;
    }

    @Override
    public void onDetachedFromWindow() {
        reset();
        super.onDetachedFromWindow();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Fall back to default measuring when there is no widget view
        if (m_widgetView == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // The height is first measured unconstrained to get the natural content height. If that is
        // shorter than the parent, the child is remeasured to fill it. For example, 800 content in
        // a 1200 parent becomes 1200, while 2000 stays 2000 and scrolls. This view always takes
        // the parent height.
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

        // measure the content view with unspecified height, but specified width
        m_widgetView.measure(MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.EXACTLY),
                             MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        // measuredHeight is the preferred height... only if it is smaller than the height of the
        // parent should we measure the child again with the specified value.
        if (m_widgetView.getMeasuredHeight() < parentHeight) {
            m_widgetView.measure(MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.EXACTLY),
                                 MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.EXACTLY));
        }

        int preferredHeightSpec = MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.EXACTLY);
        int measuredWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int measuredHeight = getDefaultSize(getSuggestedMinimumHeight(), preferredHeightSpec);

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Nothing to lay out without a widget view
        if (m_widgetView == null) {
            return;
        }

        // The child is never smaller than this view, so taller content overflows and is reached by
        // scrolling.
        int width = Math.max(r - l, m_widgetView.getMeasuredWidth());
        int height = Math.max(b - t, m_widgetView.getMeasuredHeight());

        m_widgetView.layout(0, 0, width, height);
        m_widgetView.invalidate();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // keep the scroll position in range when the size changes due to adding/removing things,
        // like toolbars, while maintaining visibility of the bottom of the card
        if (oldw != 0) {
            int currentYPos = getScrollY();
            int maxYPosPreserveBottom = Math.max(0, getScrollExtentY() - h);
            if (currentYPos > maxYPosPreserveBottom) {
                scrollTo(getScrollX(), maxYPosPreserveBottom);
            }
        }
    }

    public final void initWidgetView(WidgetView widgetView) {
        widgetView.setZoomScale(1.0f);
        if (m_widgetActionListener != null) {
            widgetView.setWidgetActionListener(m_widgetActionListener);
        }
    }

    @Override
    public int getScrollRangeX() {
        // The range is the extent minus the padded inner width, floored at 0. For example, an
        // extent of 1000 in a width of 1080 gives 0.
        return Math.max(0, getScrollExtentX() - (getWidth() - getPaddingLeft() - getPaddingRight()));
    }

    @Override
    public int getScrollRangeY() {
        return Math.max(0, getScrollExtentY() - (getHeight() - getPaddingTop() - getPaddingBottom()));
    }

    private boolean hasModel() {
        return m_widget != null;
    }

    @Override
    public int getScrollExtentX() {
        if (!hasModel()) {
            return 0;
        }

        return m_widgetView.getMeasuredWidth();
    }

    @Override
    public int getScrollExtentY() {
        if (!hasModel()) {
            return 0;
        }

        return m_widgetView.getMeasuredHeight();
    }
}
