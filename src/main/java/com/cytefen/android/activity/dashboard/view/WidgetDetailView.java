package com.cytefen.android.activity.dashboard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;

import com.cytefen.android.activity.dashboard.WidgetActionListener;
import com.cytefen.android.metrics.Action;
import com.cytefen.android.metrics.MetricsEvents;
import com.cytefen.android.metrics.MetricsReporter;
import com.cytefen.android.model.widgets.Widget;
import com.cytefen.android.util.ScreenshotUtil;
import com.cytefen.android.util.ScrollGestureDetector;
import com.cytefen.android.widgets.ScrollableViewGroup;

import java.lang.ref.WeakReference;

/**
 * Displays a widget inside the full screen view.
 */
public class WidgetDetailView extends ScrollableViewGroup implements ImageLoadedListener {

    private Widget m_widget;
    private View m_widgetView;

    private ScrollGestureDetector m_gestureDetector;
    private WidgetActionListener m_widgetActionListener;
    /**
     * Set by GestureListener callbacks while the detector processes an event; read by
     * onInterceptTouchEvent.
     */
    private boolean m_interceptTouches;

    public WidgetDetailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WidgetDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);

        // In edit mode no gesture detector is created.
        if (isInEditMode()) {
            return;
        }

        m_gestureDetector = new ScrollGestureDetector(context,  new GestureListener());
    }

    public void setWidgetActionListener(WidgetActionListener listener) {
        m_widgetActionListener = listener;
        // Every view stored in m_widgetView is treated as a WidgetView.
        if (m_widgetView != null) {
            ((WidgetView) m_widgetView).setWidgetActionListener(listener);
        }
    }

    void onConfigurationChanged() {
        if (m_widgetView instanceof ChartWidgetView) {
            ((ChartWidgetView) m_widgetView).onConfigurationChanged();
        }
    }

    //region loading widget
    /**
     * Set the widget to be displayed, loading any widgets as needed.
     *
     * @param widget The widget to be displayed.
     * @param displayData related display data to widget
     * @param revertToPortraitIfLoadingHtmlWidget true iff it's okay to revert to portrait mode if
     *                                            HTML widget is loaded (and is not the same widget)
     */
    public void setWidget(final Widget widget, DisplayData displayData, boolean revertToPortraitIfLoadingHtmlWidget) {
        // Keeps at most one child: the old widget view is removed before the new one is added.
        m_widget = widget;

        if (m_widgetView != null) {
            removeView(m_widgetView);
        }

        m_widgetView = WidgetViewFactory.createView(this, widget, displayData,
                revertToPortraitIfLoadingHtmlWidget, true);

        initWidgetView((WidgetView) m_widgetView);
        addView(m_widgetView);
        measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));

        // The scroll position is clamped to the new widget's range. For example, scrollY 800 with
        // a new range of 300 scrolls to y = 300.
        if (getScrollX() <= getScrollRangeX() && getScrollY() <= getScrollRangeY()) {
            // Only need to redraw.
            invalidate();
        } else {
            // Clamp the scroll position to the new range to prevent overscrolling.
            int x = getScrollX() > getScrollRangeX() ? getScrollRangeX() : getScrollX();
            int y = getScrollY() > getScrollRangeY() ? getScrollRangeY() : getScrollY();

            scrollTo(x, y);
        }
    }

    @Override
    public void notifyImageLoaded(String imageUrl) {
        // Only forwarded when the current child view handles image loads.
        if (m_widgetView instanceof ImageLoadedListener) {
            ((ImageLoadedListener) m_widgetView).notifyImageLoaded(imageUrl);
        }
    }
    //endregion

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return m_gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // If the WidgetView denies event interception, pass the event up the hierarchy.
        if (m_widgetView != null && ((WidgetView) m_widgetView).deniedMotionEventInterception()) {
            return false;
        }

        // Reset internal state once a new series of events starts.
        if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            m_interceptTouches = false;
        }

        // Intercept right away if we already know we're handling this gesture.
        if (m_interceptTouches) {
            return true;
        }

        // Synchronize our internal state with the gesture detector's (the result is ignored).
        m_gestureDetector.onTouchEvent(ev);

        // Intercept if we're now going to be tracking touches.
        return m_interceptTouches;
    }

    /**
     * Allow the current {@link Widget} to accept a {@link Widget.Visitor} pattern.
     *
     * @param visitor The Visitor pattern to be applied to the Widget that is currently displayed.
     */
    <V extends Widget.Visitor> V accept(final V visitor) {
        // With no widget, for example after reset(), the visitor is returned unvisited.
        return null != m_widget ? m_widget.accept(visitor) : visitor;
    }

    boolean onHyperlinkClicked() {
        return ((WidgetView) m_widgetView).onWidgetClicked();
    }

    /**
     * Only valid while a ChartWidgetView is displayed; otherwise the cast throws
     * ClassCastException.
     */
    boolean onShowDataLabels() {
        return ((ChartWidgetView) m_widgetView).onShowDataLabels();
    }

    boolean onRemoveDataLabels() {
        return ((ChartWidgetView) m_widgetView).onHideDataLabels();
    }

    /**
     * Returns a task that saves the current widget view to a PNG file.
     */
    public Runnable onSaveToPng(ScreenshotUtil.OnScreenshotSaveListener listener) {
        return onSaveToPng(listener, m_widgetView, m_widget);
    }

    /**
     * The weak references keep the returned task from holding the view or widget alive. The id is
     * captured by value so a different widget can be detected. If the view is gone or detached, or
     * the widget is gone or different, the listener is never called.
     */
    private static Runnable onSaveToPng(@NonNull ScreenshotUtil.OnScreenshotSaveListener listener,
                                        @NonNull View view,
                                        @NonNull Widget widget) {
        // Be very careful of leaks caused by closures here!
        long id = widget.getId();
        WeakReference<View> viewReference = new WeakReference<>(view);
        WeakReference<Widget> widgetReference = new WeakReference<>(widget);

        return () -> {
            View v = viewReference.get();
            Widget w = widgetReference.get();

            // Be sure `widget` is the same.
            if (v != null && v.isAttachedToWindow() && null != w && id == w.getId()) {
                listener.onResult(onSaveToPng(v, w));
            }
        };
    }

    private static ScreenshotUtil.SaveResult onSaveToPng(@NonNull View view, @NonNull Widget widget) {
        String filePrefix = "chart";
        // Widgets without a title get an empty file name suffix.
        String fileNamePostFix = widget.getTitle() != null ? widget.getTitle().text : "";
        final ScreenshotUtil.SaveResult result = ScreenshotUtil.onSaveToPng(view, filePrefix, fileNamePostFix);

        // The metric is reported only for a successful save.
        if (!result.error) {
            MetricsReporter.getInstance().reportEvent(MetricsEvents.makeUIAction(Action.SCREENSHOT_SAVE, "charts"));
        }

        return result;
    }

    public void reset() {
        // Only the model is cleared; the child view stays. hasModel() then makes the scroll
        // extents 0 and disables scrolling.
        m_widget = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cleared before super so the widget is not kept after detaching.
        reset();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (m_widgetView == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // Measure the child with an unbounded height first.
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        int testHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int testWidthSpec = MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.EXACTLY);

        m_widgetView.measure(testWidthSpec, testHeightSpec);

        // If the child is smaller than the available height, expand it to fill this view.
        if (m_widgetView.getMeasuredHeight() < parentHeight) {
            testHeightSpec = MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.EXACTLY);
            m_widgetView.measure(testWidthSpec, testHeightSpec);
        }

        // Set dimensions for this View based on the desired width/height
        int h = getDefaultSize(getSuggestedMinimumHeight(),
                MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.EXACTLY));
        int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The child is laid out at least as large as this view.
        if (m_widgetView != null) {
            // The child is placed at the origin; scrolling, not layout position, moves the
            // content.
            int width = Math.max(right - left, m_widgetView.getMeasuredWidth());
            int height = Math.max(bottom - top, m_widgetView.getMeasuredHeight());
            m_widgetView.layout(0, 0, width, height);
            m_widgetView.invalidate();
        }
    }

    /**
     * Called when the view actually has size, so we can learn the max scroll values.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // oldw is 0 on the first sizing, when there is no earlier scroll to restore. For example,
        // an extent of 2000 and h of 1500 allow at most 500.
        if (oldw != 0) {
            // This is a resize (e.g.device rotation) so restore the scroll.
            int scrollY = getScrollY();
            int maxScrollY = Math.max(0, getScrollExtentY() - h);

            // Only restore Y; don't do horizontal
            if (scrollY > maxScrollY) {
                scrollTo(getScrollX(), maxScrollY);
            }
        }
    }

    private void initWidgetView(WidgetView widgetView) {
        // Reset zoom
        widgetView.setZoomScale(1.0f);

        if (m_widgetActionListener != null) {
            widgetView.setWidgetActionListener(m_widgetActionListener);
        }
    }

    //region ScrollableViewGroup interface overrides
    @Override
    public int getScrollRangeX() {
        // Content width minus the padded viewport, never negative. For example, an extent of 1500
        // and a width of 1080 with no padding give 420.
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
        // Without a model nothing is scrollable, even though a child view may still be attached.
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

    //endregion

    private final class GestureListener extends ScrollableViewGroup.GestureListener {

        @Override
        public boolean canScroll() {
            return hasModel();
        }

        @Override
        public void startDrag() {
            ViewParent parent = getParent();
            if (parent != null) {
                // Request that the parent not intercept our move events.
                parent.requestDisallowInterceptTouchEvent(true);
            }

            super.startDrag();
        }

        @Override
        public void drag(int distanceX, int distanceY) {
            // Block other listeners from seeing these motion events.
            m_interceptTouches = true;

            ViewParent parent = getParent();
            if (parent != null) {
                // Request that the parent not intercept our move events.
                parent.requestDisallowInterceptTouchEvent(true);
            }

            super.drag(distanceX, distanceY);
        }

        @Override
        public void fling(int velocityX, int velocityY) {
            // Block other listeners from seeing these motion events.
            m_interceptTouches = true;

            if (!hasModel()) {
                return;
            }
            super.fling(velocityX, velocityY);
        }

        @Override
        public void scaleBegin(int centerX, int centerY) {
            // Block other listeners from seeing these motion events.
            m_interceptTouches = true;
        }
    }
}
