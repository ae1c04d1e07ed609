/*
 * A ViewGroup base that hands scrolling, fling animation and edge-glow drawing to one
 * ViewScrollHandler built over itself. Subclasses report each axis's scroll range and extent,
 * which the handler reads back through the ScrollInfo methods. The inner GestureListener forwards
 * drag, fling and spring-back events from a ScrollGestureDetector to that same handler.
 * computeScroll advances the handler's OverScroller once per frame, and draw paints the edge glows
 * after the view's own content.
 */
package com.cytefen.android.ux.scrollable;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.cytefen.android.util.ScrollGestureDetector;

/**
 * Convenience class to help view groups export scroll methods.
 */
public abstract class ScrollableViewGroup extends ViewGroup implements ViewScrollHandler.ScrollInfo {

    /**
     * Built during field initialization, after the ViewGroup super constructor has returned, so
     * the handler's constructor sees this view's scrollbar and over-scroll flags as set by then.
     */
    public final ViewScrollHandler<ScrollableViewGroup> m_scrollHandler = new ViewScrollHandler<>(this);

    public ScrollableViewGroup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void draw(Canvas canvas) {
        // Drawing the effects after super.draw places the glow over the children; the handler
        // draws only when a scroll bar is enabled and a glow object exists.
        super.draw(canvas);

        // Draw effects
        m_scrollHandler.drawEffects(canvas);
    }

    @Override
    public final void setOverScrollMode(int mode) {
        // May be called from the super constructor before the handler is assigned.
        if (m_scrollHandler != null) {
            // OVER_SCROLL_NEVER drops the handler's glow object, and any other mode creates one if
            // none exists.
            m_scrollHandler.enableOverscroll(mode != OVER_SCROLL_NEVER);
        }
        super.setOverScrollMode(mode);
    }

    @Override
    public final void computeScroll() {
        // While the scroller is still running, the handler scrolls this view and posts another
        // animation frame, so the fling keeps stepping until OverScroller reports it has finished.
        m_scrollHandler.computeScroll();
    }

    public final void manualScrollBy(int dx, int dy, int scrollX, int scrollY) {
        m_scrollHandler.manualScrollBy(dx, dy, scrollX, scrollY);
    }

    @Override
    public final int computeVerticalScrollRange() {
        // The extent grows by however far the view is scrolled past either end, e.g. extent 1000,
        // content height 400, scrollY 650: the maximum is 600, so the result is 1050.
        return m_scrollHandler.computeVerticalScrollRange();
    }

    @Override
    public final int computeHorizontalScrollRange() {
        return m_scrollHandler.computeHorizontalScrollRange();
    }

    @Override
    public abstract int getScrollExtentX();

    @Override
    public abstract int getScrollExtentY();

    @Override
    public abstract int getScrollRangeX();

    @Override
    public abstract int getScrollRangeY();

    public abstract class GestureListener implements ScrollGestureDetector.Listener {

        @Override
        public final boolean isFlinged() {
            return m_scrollHandler.isFlinged();
        }

        @Override
        public void drag(int dx, int dy) {
            m_scrollHandler.drag(dx, dy);
        }

        @Override
        public void endDrag() {
            m_scrollHandler.endDrag();
        }

        @Override
        public void fling(int velocityX, int velocityY) {
            m_scrollHandler.fling(velocityX, velocityY);
        }

        @Override
        public void abortFling() {
            m_scrollHandler.abortFling();
        }

        @Override
        public void springBack() {
            m_scrollHandler.springBack();
        }
    }
}
