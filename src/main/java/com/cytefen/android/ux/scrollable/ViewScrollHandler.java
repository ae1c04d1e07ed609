package com.cytefen.android.ux.scrollable;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import androidx.core.view.ViewCompat;

import com.cytefen.android.util.Assume;
import com.cytefen.android.util.MathUtil;

/**
 * Utility class to handle animations and edge effects in a "scrollable" view.
 */
public final class ViewScrollHandler<T extends View & ViewScrollHandler.ScrollInfo> {

    /**
     * Notifies implementers about the view's overall scroll/size info.<br/>
     * <br/>
     * Refer to {@link android.widget.Scroller} for parameter/member info.
     */
    public interface ScrollInfo {
        /** @return Maximum x value that the view can scroll to. Note Scroller uses 0 as the min. */
        int getScrollRangeX();
        /** @return Maximum y value that the view can scroll to. Note Scroller uses 0 as the min. */
        int getScrollRangeY();

        /** @return The extent/width of the scrollable view. Note, this should NOT be {@link android.view.View#getWidth()}. Useful if total view size doesn't equal scroll size. */
        int getScrollExtentX();
        /** @return The extent/height of the scrollable view. Note, this should NOT be {@link android.view.View#getHeight()}. Useful if total view size doesn't equal scroll size. */
        int getScrollExtentY();
    }

    /** The view to handle scrolling for. */
    public final T m_view;
    /** Scroller used for animating flings, drags, and "spring" effects. */
    public final OverScroller m_scroller;
    /** Maximum over-scroll distance that an item can be manually scrolled to. */
    public final int m_overscrollDistance;
    /** Maximum over-fling distance that an item can be flung to. */
    public final int m_overflingDistance;
    /** Over-scroll indicator effects. */
    public ScrollingViewEdgeGlow m_edgeGlow;

    /** Whether either scroll bar is enabled; edge effects are only drawn in that case. */
    public final boolean m_showScrollbars;

    public ViewScrollHandler(T view) {
        m_view = view;
        Context ctx = Assume.notNull(view.getContext());
        m_scroller = new OverScroller(ctx);
        final ViewConfiguration configuration = ViewConfiguration.get(ctx);
        m_overscrollDistance = configuration.getScaledOverscrollDistance();
        m_overflingDistance = configuration.getScaledOverflingDistance();
        m_showScrollbars = view.isHorizontalScrollBarEnabled() || view.isVerticalScrollBarEnabled();
        enableOverscroll(view.getOverScrollMode() != View.OVER_SCROLL_NEVER);
        if (m_showScrollbars) {
            view.setWillNotDraw(false);
        }
    }

    public void drawEffects(Canvas canvas) {
        if (m_showScrollbars && m_edgeGlow != null) {
            final int scrollX = m_view.getScrollX();
            final int scrollY = m_view.getScrollY();

            // Draw effects
            m_edgeGlow.draw(canvas, scrollX, m_view.getScrollRangeX(), scrollY, m_view.getScrollRangeY());
        }
    }

    /**
     * Change flag enabling/disabling overscroll.
     */
    public void enableOverscroll(boolean enabled) {
        if (enabled) {
            if (m_edgeGlow == null) {
                m_edgeGlow = new ScrollingViewEdgeGlow(m_view);
            }
        } else {
            m_edgeGlow = null;
        }
    }

    public void computeScroll() {
        if (m_scroller.computeScrollOffset()) {

            // Pull info.
            final int oldX = m_view.getScrollX();
            final int oldY = m_view.getScrollY();
            final int toX = m_scroller.getCurrX();
            final int toY = m_scroller.getCurrY();

            // Apply update if change.
            if (oldX != toX || oldY != toY) {
                // Update edge's indicator.
                if (m_edgeGlow != null) {
                    final float currVelocity = m_scroller.getCurrVelocity();
                    final int scrollRangeX = m_view.getScrollRangeX();
                    final int scrollRangeY = m_view.getScrollRangeY();
                    m_edgeGlow.onScrolling(currVelocity, toX, oldX, scrollRangeX, toY, oldY, scrollRangeY);
                }
                m_view.scrollTo(toX, toY);
            }
            ViewCompat.postInvalidateOnAnimation(m_view);
        }
    }

    /**
     * @return True if the scroller is currently animating.
     */
    public boolean isFlinged() {
        return !m_scroller.isFinished();
    }

    /**
     * Handle a drag.
     *
     * @param dx Change in x value from some start point.
     * @param dy Change in y value from some start point.
     */
    public void drag(int dx, int dy) {
        final int originX = m_view.getScrollX();
        final int originY = m_view.getScrollY();
        // Calculate resulting position
        final int scrollWidth = m_view.getScrollRangeX();
        final int scrollHeight = m_view.getScrollRangeY();
        manualScrollBy(dx, dy, originX, originY, scrollWidth, scrollHeight);
        // Show effect at the edges
        if (m_edgeGlow != null) {
            m_edgeGlow.onDrag(dx, originX, scrollWidth, dy, originY, scrollHeight);
        }

        m_view.postInvalidate();
    }

    /**
     * Reset internal drag state.
     */
    public void endDrag() {
        if (m_edgeGlow != null) {
            m_edgeGlow.onRelease();
        }
    }

    /**
     * Handle a fling.
     *
     * @param velocityX How fast to fling on the x axis.
     * @param velocityY How fast to fling on the y axis.
     */
    public void fling(int velocityX, int velocityY) {
        final int width = m_view.getWidth() - m_view.getPaddingRight() - m_view.getPaddingLeft();
        final int height = m_view.getHeight() - m_view.getPaddingBottom() - m_view.getPaddingTop();
        final int scrollWidth = m_view.getScrollExtentX();
        final int scrollHeight = m_view.getScrollExtentY();
        m_scroller.fling(m_view.getScrollX(), m_view.getScrollY(), velocityX, velocityY,
                0, Math.max(0, scrollWidth - width),// Set min at 0 since our scrolling starts from there
                0, Math.max(0, scrollHeight - height),
                // Allow fling near edges to "bounce" as if it has reached the edge.
                m_overflingDistance, m_overflingDistance);
        ViewCompat.postInvalidateOnAnimation(m_view);
    }

    /**
     * Stop any scroll animation that's in progress.
     */
    public void abortFling() {
        m_scroller.abortAnimation();
    }

    /**
     * Animate a spring-back effect at the bounds if the view has scrolled outside the bounds.
     */
    public void springBack() {
        if (m_scroller.springBack(m_view.getScrollX(), m_view.getScrollY(), 0, m_view.getScrollRangeX(), 0, m_view.getScrollRangeY())) {
            ViewCompat.postInvalidateOnAnimation(m_view);
        }
    }

    /**
     * Manually scroll the view by a given delta.
     * <p>
     * Note this will be constrained by the maximum over-scroll distance.
     *
     * @param dx The delta to scroll on the x axis.
     * @param dy The delta to scroll on the y axis.
     * @param originX The current view scroll x position.
     * @param originY The current view scroll y position.
     */
    public void manualScrollBy(int dx, int dy, int originX, int originY) {
        manualScrollBy(dx, dy, originX, originY, m_view.getScrollRangeX(), m_view.getScrollRangeY());
    }

    public final void manualScrollBy(int dx, int dy, int originX, int originY, int scrollWidth, int scrollHeight) {
        final int overScrollMode = m_view.getOverScrollMode();
        final boolean canScrollHorizontal =
                computeHorizontalScrollRange() > m_view.getWidth();
        final boolean canScrollVertical =
                computeVerticalScrollRange() > m_view.getHeight();

        final boolean allowOverScrollX = (overScrollMode == View.OVER_SCROLL_ALWAYS ||
                (overScrollMode == View.OVER_SCROLL_IF_CONTENT_SCROLLS && canScrollHorizontal));
        final boolean allowOverScrollY = (overScrollMode == View.OVER_SCROLL_ALWAYS ||
                (overScrollMode == View.OVER_SCROLL_IF_CONTENT_SCROLLS && canScrollVertical));

        // Apply over-scroll distance, only if over-scroll is allowed.
        final int overScrollX = allowOverScrollX ? m_overscrollDistance : 0;
        final int overScrollY = allowOverScrollY ? m_overscrollDistance : 0;

        // Determine new location.
        final int targetX = MathUtil.clamp(originX + dx, -overScrollX, scrollWidth + overScrollX);
        final int targetY = MathUtil.clamp(originY + dy, -overScrollY, scrollHeight + overScrollY);

        if (!m_scroller.isFinished()) {
            m_scroller.abortAnimation();
        }
        m_view.scrollTo(targetX, targetY);
    }

    /**
     * Animate a quick "snap-scroll" effect.
     *
     * @param dx Delta to scroll.
     * @param dy Delta to scroll.
     * @param originX Start position.
     * @param originY Start position.
     */
    public void animateScrollBy(int dx, int dy, int originX, int originY) {
        if (!m_scroller.isFinished()) {
            m_scroller.abortAnimation();
        }

        m_scroller.startScroll(originX, originY, dx, dy, 200);
        ViewCompat.postInvalidateOnAnimation(m_view);
    }

    public int computeVerticalScrollRange() {
        final int contentHeight = m_view.getHeight() - m_view.getPaddingTop() - m_view.getPaddingBottom();
        int scrollRange = m_view.getScrollExtentY();
        final int scrollY = m_view.getScrollY();
        final int maxScroll = Math.max(0, scrollRange - contentHeight);
        if (scrollY < 0) {
            scrollRange -= scrollY;
        } else if (scrollY > maxScroll) {
            scrollRange += scrollY - maxScroll;
        }

        return scrollRange;
    }

    public int computeHorizontalScrollRange() {
        final int contentWidth = m_view.getWidth() - m_view.getPaddingLeft() - m_view.getPaddingRight();
        int scrollRange = m_view.getScrollExtentX();
        final int scrollX = m_view.getScrollX();
        final int maxScroll = Math.max(0, scrollRange - contentWidth);
        if (scrollX < 0) {
            scrollRange -= scrollX;
        } else if (scrollX > maxScroll) {
            scrollRange += scrollX - maxScroll;
        }

        return scrollRange;
    }
}
