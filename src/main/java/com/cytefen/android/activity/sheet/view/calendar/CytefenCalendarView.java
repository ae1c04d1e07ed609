package com.cytefen.android.activity.sheet.view.calendar;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.LinearLayout;

import androidx.core.view.NestedScrollingChild;

import com.cytefen.android.activity.sheet.viewmodel.CalendarDisplayState;
import com.cytefen.android.activity.sheet.viewmodel.GridViewModelData;
import com.cytefen.android.activity.sheet.viewmodel.ScrollState;
import com.cytefen.android.util.ScrollGestureDetector;

/**
 * This acts as a wrapper around the timeline view and data view and emits events that may be listened to via the
 * OnRowClickListener interface.
 */
public final class CytefenCalendarView extends LinearLayout implements NestedScrollingChild {
    /**
     * Listens for events that occurred in the calendar view.
     */
    public interface OnRowClickListener {
        /**
         * Called on all short click events on the main view.
         * @param rowIndex The row of the project or task that was selected.
         */
        void onRowClick(int rowIndex);

        void onRowLongPress(int rowIndex);

        void onRowSelectionCleared();
    }

    public TimelineView m_timelineView;
    public CalendarDataView m_dataView;
    public CalendarDisplayState m_calendarDisplayState;
    public ScrollGestureDetector m_gestureDetector;
    public boolean m_interceptTouch;

    public CytefenCalendarView(Context context) {
        super(context);
        init(context);
    }

    public CytefenCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CytefenCalendarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void load(CalendarDisplayState displayState, GridViewModelData viewModelData) {
        m_calendarDisplayState = displayState;

        // Scale and scroll are restored before the child views receive their data.
        if (m_calendarDisplayState != null) {
            // If there's saved scroll state, attempt restoring it.
            restoreScrollState(displayState);
        }

        m_timelineView.setData(viewModelData);
        m_dataView.setData(viewModelData);
    }

    public void onDestroy() {
        m_dataView.onDestroy();
    }

    public void setOnRowClickListener(OnRowClickListener sheetViewListener) {
        m_dataView.setOnRowClickListener(sheetViewListener);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setNestedScrollingEnabled(true);
        DisplayCache displayCache = new DisplayCache(context);

        // Date view
        m_timelineView = new TimelineView(context, displayCache);
        // A pivot at the left edge makes any scale transform on the timeline grow from its left
        // side.
        m_timelineView.setPivotX(0);
        LayoutParams columnTitlesParams = generateDefaultLayoutParams();
        columnTitlesParams.width = LayoutParams.MATCH_PARENT;
        // The timeline is two timeline rows tall.
        columnTitlesParams.height = displayCache.getViewSettings().getTimelineSettings().getTimelineRowHeight() * 2;
        addView(m_timelineView, columnTitlesParams);

        // Calendar view
        m_dataView = new CalendarDataView(getContext(), displayCache);
        LayoutParams dataViewParams = generateDefaultLayoutParams();
        dataViewParams.height = LayoutParams.MATCH_PARENT;
        dataViewParams.width = LayoutParams.MATCH_PARENT;
        addView(m_dataView, dataViewParams);

        // m_gestureListener is a field initializer, so it is already assigned when init runs from
        // the constructor body.
        m_gestureDetector = new ScrollGestureDetector(getContext(), m_gestureListener, true, this);
    }

    public final void restoreScrollState(ScrollState scrollState) {
        // Tell the sub-views their scale so the calculation for how much to scroll when rendering to a new display width uses correct data.
        m_dataView.restoreScaleState(scrollState);
        m_timelineView.restoreScaleState(scrollState);

        // Return the scrolled-to spot back to where the user left it.
        m_dataView.scrollTo(scrollState.getScrollX(), scrollState.getScrollY());
        // The timeline only follows the horizontal position and stays at y = 0.
        m_timelineView.scrollTo(scrollState.getScrollX(), 0);
    }

    /**
     * Stores the data view's current scale and scroll position in the display state.
     */
    public void saveScrollState() {
        DrawScale drawScale = m_dataView.getDrawScale();
        // Requires load to have been called with a non-null display state.
        m_calendarDisplayState.updateValues(drawScale.getScaleX(), drawScale.getScaleY(), m_dataView.getScrollX(), m_dataView.getScrollY());
    }

    /**
     * Stops flinging in the scrollable views.
     */
    public final void stopScrolling() {
        m_timelineView.getGestureListener().abortFling();
        m_dataView.getGestureListener().abortFling();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Every event goes to the detector. Whether this view takes over the touch stream depends
        // on m_interceptTouch, which the detector callbacks set.
        if (m_gestureDetector != null) {
            m_gestureDetector.onTouchEvent(event);
        }
        return m_interceptTouch;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return m_gestureDetector != null && m_gestureDetector.onTouchEvent(event);
    }

    /**
     * Fans gestures out to both children. The timeline only ever receives horizontal movement, so
     * it stays aligned with the data view's columns.
     */
    public final ScrollGestureDetector.Listener m_gestureListener = new ScrollGestureDetector.Listener() {
        @Override
        public boolean canScroll() {
            return m_dataView.getGestureListener().canScroll();
        }

        @Override
        public boolean isFlinged() {
            return m_dataView.getGestureListener().isFlinged();
        }

        @Override
        public void startDrag() {
            // While dragging, this view keeps the events, and the parent is asked not to intercept
            // them.
            m_interceptTouch = true;
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
            m_timelineView.getGestureListener().startDrag();
            m_dataView.getGestureListener().startDrag();
        }

        @Override
        public void drag(int dx, int dy) {
            m_interceptTouch = true;
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
            m_timelineView.getGestureListener().drag(dx, 0);
            m_dataView.getGestureListener().drag(dx, dy);
        }

        @Override
        public void endDrag() {
            // Ending a drag releases interception so the next touch can reach the children.
            m_interceptTouch = false;
            m_timelineView.getGestureListener().endDrag();
            m_dataView.getGestureListener().endDrag();
        }

        @Override
        public void fling(int vx, int vy) {
            m_interceptTouch = true;
            m_timelineView.getGestureListener().fling(vx, 0);
            m_dataView.getGestureListener().fling(vx, vy);
        }

        @Override
        public void abortFling() {
            m_interceptTouch = false;
            stopScrolling();
            // Snaps the timeline to the data view's x so the two cannot stay out of step after a
            // fling stops early.
            m_timelineView.scrollTo(m_dataView.getScrollX(), 0);
        }

        @Override
        public void springBack() {
            m_interceptTouch = true;
            m_timelineView.getGestureListener().springBack();
            m_dataView.getGestureListener().springBack();
        }

        @Override
        public void scale(int focusX, int focusY, float scaleFactorX, float scaleFactorY) {
            // Scale both views together, keeping them in sync.
            // Adjust focusY for the data view to account for the timeline view above it.
            m_dataView.getGestureListener().scale(focusX, focusY - m_timelineView.getHeight(), scaleFactorX, scaleFactorY);
            m_timelineView.getGestureListener().scale(focusX, focusY, scaleFactorX, scaleFactorY);
        }

        @Override
        public void showPress(float x, float y) {
            // Taps and presses do not intercept, so the children still receive them, for example
            // to handle row clicks.
            m_interceptTouch = false;
        }

        @Override
        public void singleTap(float x, float y) {
            m_interceptTouch = false;
        }

        @Override
        public void singleTapConfirmed(float x, float y) {
            m_interceptTouch = false;
        }

        @Override
        public void longPress(float x, float y) {
            m_interceptTouch = false;
        }
    };

    /**
     * Change the scroll position to give focus to the top-left-most sheet row
     * @param topLeftTaskRowIndex The rowIndex of the sheet row to target with focus
     */
    public void scrollToTask(int topLeftTaskRowIndex) {
        Point point = m_dataView.resolvePositionToScroll(topLeftTaskRowIndex);
        m_dataView.scrollTo(point.x, point.y);
        // The timeline follows the data view horizontally only.
        m_timelineView.scrollTo(point.x, 0);
    }

    public int getTopLeftTaskRowIndex() {
        return m_dataView.getTopLeftTaskRowIndex();
    }

    public void scrollToToday() {
        stopScrolling();
        m_dataView.scrollToToday();

        // Keep the date bar in sync with the data view.
        m_timelineView.scrollTo(m_dataView.getScrollX(), m_timelineView.getScrollY());
    }

    @Override
    public void onSizeChanged(int newW, int newH, int oldW, int oldH) {
        super.onSizeChanged(newW, newH, oldW, oldH);

        // If either width is zero, nothing has been laid out yet, so return early.
        if (newW == 0 || oldW == 0) {
            return;
        }

        // Shift the horizontal position by the change in padding caused by the new width:
        int scrollX = m_dataView.getScrollX();
        // Limit the adjustment to keep it within the data view's range:
        int adjustment = Math.max(-scrollX, Math.min(DrawScale.getHorizontalPaddingDifferenceOnSizeChanged(newW, oldW), m_dataView.getScrollExtentX() - scrollX - newW));
        m_dataView.scrollBy(adjustment, 0);
        // The timeline gets the same adjustment to stay aligned.
        m_timelineView.scrollBy(adjustment, 0);
    }
}
