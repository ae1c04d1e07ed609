package com.cytefen.android.activity.sheet.view.calendar;

import android.content.Context;

import com.cytefen.android.R;
import com.cytefen.android.activity.sheet.viewmodel.GridViewModelData;
import com.cytefen.android.activity.sheet.viewmodel.ScrollState;
import com.cytefen.android.util.ScrollGestureDetector;
import com.cytefen.android.ux.scrollable.ScrollableViewGroup;

/**
 * Serves as a base for nested scrollable views within the calendar. This class maintains a GridViewModelData
 * object and DrawScale.
 */
public abstract class NestedScrollableView extends ScrollableViewGroup {
    public GridViewModelData m_data;
    public final DrawScale m_drawScale;
    public final DisplayCache m_displayCache;

    public final GestureListener m_gestureListener;

    public NestedScrollableView(Context context, DisplayCache displayCache, boolean showScrollBar) {
        // A style resource of 0 applies no default style, so the scroll bar style only takes
        // effect when showScrollBar is true.
        super(context, null, 0, showScrollBar ? R.style.Widget_Cytefen_ScrollableView : 0);
        m_displayCache = displayCache;
        m_drawScale = new DrawScale(m_displayCache.getViewSettings(), 1.0f);
        m_gestureListener = new GestureListener();
    }

    public void setData(GridViewModelData data) {
        m_data = data;
        // Clearing the data sets the logical width to 0 instead of leaving the previous range in
        // the draw scale.
        m_drawScale.setLogicalWidth(m_data != null ? m_data.getRange() : 0);
    }

    public final boolean hasData() {
        return m_data != null;
    }

    /**
     * @return the data for this view, or null if setData has not yet been called
     */
    public final GridViewModelData getData() {
        return m_data;
    }

    public final DrawScale getDrawScale() {
        return m_drawScale;
    }

    public final DisplayCache getDisplayCache() {
        return m_displayCache;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // Keeps the draw scale's display width equal to the view width, so logical-to-physical
        // conversions follow every resize.
        getDrawScale().setDisplayWidth(w);
    }

    /**
     * Restore the scale according to the given scroll state.
     */
    public final void restoreScaleState(ScrollState scrollState) {
        // Tell the draw scale its current scale.
        m_drawScale.setScale(scrollState.getScaleX(), scrollState.getScaleY());
    }

    @Override
    public final int getScrollRangeX() {
        return calculateScrollRangeX(getScrollExtentX());
    }

    @Override
    public final int getScrollRangeY() {
        return calculateScrollRangeY(getScrollExtentY());
    }

    @Override
    public final int getScrollExtentX() {
        // The field is still null if this runs before the constructor body assigns it, for example
        // from the superclass constructor.
        return m_drawScale == null ? 0 : m_drawScale.getPhysicalWidth();
    }

    @Override
    public final int computeVerticalScrollOffset() {
        // Clamped so callers never see a negative offset.
        return Math.max(0, super.computeVerticalScrollOffset());
    }

    @Override
    public final int computeHorizontalScrollOffset() {
        return Math.max(0, super.computeHorizontalScrollOffset());
    }

    public final int calculateScrollRangeX(int scrollExtentX) {
        // Scrollable distance is the content extent minus the visible width inside the padding,
        // never below 0. For example, an extent of 1500 in a 1080-wide view with no padding gives
        // 420; an extent of 800 gives 0.
        return Math.max(0, scrollExtentX - (getWidth() - getPaddingLeft() - getPaddingRight()));
    }

    public final int calculateScrollRangeY(int scrollExtentY) {
        return Math.max(0, scrollExtentY - (getHeight() - getPaddingTop() - getPaddingBottom()));
    }

    public ScrollGestureDetector.Listener getGestureListener() {
        return m_gestureListener;
    }

    /**
     * Called after a scale gesture has been applied. Subclasses may override this to react to the new scale.
     */
    public void onScale(float newScaleX, float newScaleY) {}

    // ////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // //// DEAL WITH GESTURES AND PINCH ZOOM
    // ////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public final class GestureListener extends ScrollableViewGroup.GestureListener {
        @Override
        public boolean canScroll() {
            return true;
        }

        @Override
        public void scale(int focusX, int focusY, float scaleFactorX, float scaleFactorY) {
            // Determine what the scaled physical point of interest will be, and set the draw scale accordingly.
            int physicalX = focusX + getScrollX();
            int physicalY = focusY + getScrollY();
            // The focus point is converted to logical coordinates before rescaling, so it names
            // the same content position afterwards.
            float logicalPointX = m_drawScale.getLogicalX(physicalX);
            float logicalPointY = m_drawScale.getLogicalY(physicalY);
            m_drawScale.scaleBy(scaleFactorX, scaleFactorY);
            // This is the scroll position that puts the same logical point back under the finger
            // at the new scale.
            float newPhysicalX = (int) m_drawScale.getPhysicalX(logicalPointX) - focusX;
            float newPhysicalY = m_drawScale.getPhysicalY(logicalPointY) - focusY;

            // Chase that point, keeping the point of interest where it was in terms of displayed location.
            int diffX = (int) (newPhysicalX - getScrollX());
            int diffY = (int) (newPhysicalY - getScrollY());

            // Scrolls by the difference between the current scroll and that target, so the content
            // under the focus stays in place on screen.
            manualScrollBy(diffX, diffY, getScrollX(), getScrollY());
            NestedScrollableView.this.onScale(scaleFactorX, scaleFactorY);
        }
    }
}
