/*
 * Drives scrolling for a custom view that supplies its own content size and scroll limits through
 * ScrollInfo. Finger drags move the view at once with clamped offsets. Flings, spring-backs and
 * timed scrolls run on one shared OverScroller that the host view must step each frame by calling
 * computeScroll. An optional edge-glow effect is fed the same positions and velocities, and the
 * two compute methods turn the content size into scrollbar ranges that grow while the view is
 * overscrolled.
 */
package com.cytefen.android.util;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import androidx.core.view.ViewCompat;

/**
 * The view both is the scrolled View and reports its content size (extent) and maximum scroll
 * offset (range); fling uses extent minus padded view size as its limit, while drag and springBack
 * use the reported range.
 */
public final class ViewScrollHandler<T extends View & ViewScrollHandler.ScrollInfo>
{
    public ViewScrollHandler(T view)
    {
        m_view = view;
        Context context = view.getContext();
        Assume.notNull(context);
        Context nonNullContext = context;
        m_scroller = new OverScroller(nonNullContext);
        ViewConfiguration configuration = ViewConfiguration.get(nonNullContext);
        // Both distances come from ViewConfiguration already scaled to the screen density, so they
        // are in pixels.
        m_overscrollDistance = configuration.getScaledOverscrollDistance();
        m_overflingDistance = configuration.getScaledOverflingDistance();
        m_showScrollbars = view.isHorizontalScrollBarEnabled() || view.isVerticalScrollBarEnabled();
        enableOverscroll(m_view.getOverScrollMode() != View.OVER_SCROLL_NEVER);
        if (m_showScrollbars)
        {
            // A View flagged as not drawing skips onDraw, so this flag is cleared when scroll bars
            // are enabled.
            view.setWillNotDraw(false);
        }
    }

    /**
     * Draws any available effects (e.g. edge glow).
     */
    public void drawEffects(Canvas canvas)
    {
        if (m_showScrollbars && m_edgeGlow != null)
        {
            // The glow gets the current offsets and both ranges so it can tell which edge, if any,
            // the view is past.
            m_edgeGlow.draw(canvas, m_view.getScrollX(), m_view.getScrollRangeX(), m_view.getScrollY(),
                    m_view.getScrollRangeY());
        }
    }

    public void enableOverscroll(boolean enabled)
    {
        if (enabled)
        {
            // A glow that already exists is kept, so its current animation state survives repeated
            // enable calls.
            if (m_edgeGlow == null)
            {
                m_edgeGlow = new ScrollingViewEdgeGlow(m_view);
            }
        }
        else
        {
            // With no glow, drag, endDrag, computeScroll and drawEffects all skip their glow
            // steps.
            m_edgeGlow = null;
        }
    }

    public void computeScroll()
    {
        // computeScrollOffset advances the animation and returns false once it has finished, which
        // ends the frame-by-frame loop.
        if (!m_scroller.computeScrollOffset())
        {
            return;
        }
        int oldX = m_view.getScrollX();
        int oldY = m_view.getScrollY();
        int x = m_scroller.getCurrX();
        int y = m_scroller.getCurrY();
        if (oldX != x || oldY != y)
        {
            if (m_edgeGlow != null)
            {
                final float velocity = m_scroller.getCurrVelocity();
                // The glow is told about the move before scrollTo, while the view still holds the
                // old offsets.
                m_edgeGlow.onScrolling(velocity, x, oldX, m_view.getScrollRangeX(), y, oldY, m_view.getScrollRangeY());
            }
            m_view.scrollTo(x, y);
        }
        // Posting the next animation frame leads back into computeScroll until the scroller
        // finishes.
        ViewCompat.postInvalidateOnAnimation(m_view);
    }

    public boolean isFlinged()
    {
        return !m_scroller.isFinished();
    }

    public void drag(int deltaX, int deltaY)
    {
        int offsetX = m_view.getScrollX();
        int offsetY = m_view.getScrollY();
        int scrollRangeX = m_view.getScrollRangeX();
        int scrollRangeY = m_view.getScrollRangeY();

        // Offsets and ranges are read before the scroll so the glow below sees the pre-drag
        // position it compares against.
        manualScrollBy(deltaX, deltaY, offsetX, offsetY, scrollRangeX, scrollRangeY);
        if (m_edgeGlow != null)
        {
            m_edgeGlow.onDrag(deltaX, offsetX, scrollRangeX, deltaY, offsetY, scrollRangeY);
        }
        m_view.postInvalidate();
    }

    public void endDrag()
    {
        if (m_edgeGlow != null)
        {
            m_edgeGlow.onRelease();
        }
    }

    public void fling(int velocityX, int velocityY)
    {
        int right = m_view.getWidth() - m_view.getPaddingRight();
        int left = m_view.getPaddingLeft();
        int viewWidth = right - left;
        int bottom = m_view.getHeight() - m_view.getPaddingBottom();
        int top = m_view.getPaddingTop();
        int viewHeight = bottom - top;
        int scrollExtentX = m_view.getScrollExtentX();
        int scrollExtentY = m_view.getScrollExtentY();

        // Bounds are 0 up to content extent minus padded view size, e.g. extent 1000 and a
        // 400-pixel-wide view with no padding give a maximum X of 600; the overfling distance lets
        // the fling pass an edge briefly before returning.
        m_scroller.fling(m_view.getScrollX(), m_view.getScrollY(), velocityX, velocityY,
                0, Math.max(0, scrollExtentX - viewWidth), 0, Math.max(0, scrollExtentY - viewHeight),
                m_overflingDistance, m_overflingDistance);
        ViewCompat.postInvalidateOnAnimation(m_view);
    }

    public void abortFling()
    {
        m_scroller.abortAnimation();
    }

    public void springBack()
    {
        int scrollRangeX = m_view.getScrollRangeX();
        int scrollRangeY = m_view.getScrollRangeY();
        // springBack returns true only when the position lies outside the range and a return
        // animation was started, so a redraw is posted only then.
        if (m_scroller.springBack(m_view.getScrollX(), m_view.getScrollY(), 0, scrollRangeX, 0, scrollRangeY))
        {
            ViewCompat.postInvalidateOnAnimation(m_view);
        }
    }

    public void manualScrollBy(int deltaX, int deltaY, int offsetX, int offsetY)
    {
        manualScrollBy(deltaX, deltaY, offsetX, offsetY, m_view.getScrollRangeX(), m_view.getScrollRangeY());
    }

    /**
     * Worked example: range 500, overscroll distance 20, mode ALWAYS, offset 490 and delta 50 give
     * 540, clamped to 520; with OVER_SCROLL_NEVER both distances are 0 and the clamp is exactly 0
     * to range.
     */
    private void manualScrollBy(int deltaX, int deltaY, int offsetX, int offsetY, int scrollRangeX, int scrollRangeY)
    {
        final int overscrollMode = m_view.getOverScrollMode();
        // Content counts as scrollable only when its scrollbar range exceeds the full view size on
        // that axis.
        final boolean canScrollHorizontally = computeHorizontalScrollRange() > m_view.getWidth();
        final boolean canScrollVertically = computeVerticalScrollRange() > m_view.getHeight();

        final boolean overscrollHorizontal = overscrollMode == View.OVER_SCROLL_ALWAYS ||
                (overscrollMode == View.OVER_SCROLL_IF_CONTENT_SCROLLS && canScrollHorizontally);
        final boolean overscrollVertical = overscrollMode == View.OVER_SCROLL_ALWAYS ||
                (overscrollMode == View.OVER_SCROLL_IF_CONTENT_SCROLLS && canScrollVertically);

        final int overscrollDistanceX = overscrollHorizontal ? m_overscrollDistance : 0;
        final int overscrollDistanceY = overscrollVertical ? m_overscrollDistance : 0;

        offsetX = MathUtil.clamp(offsetX + deltaX, -overscrollDistanceX, scrollRangeX + overscrollDistanceX);
        offsetY = MathUtil.clamp(offsetY + deltaY, -overscrollDistanceY, scrollRangeY + overscrollDistanceY);

        if (!m_scroller.isFinished())
        {
            // A running fling or animated scroll is stopped so the next computeScroll does not
            // move the view back to the scroller's position.
            m_scroller.abortAnimation();
        }

        m_view.scrollTo(offsetX, offsetY);
    }

    public void animateScrollBy(int deltaX, int deltaY, int startX, int startY)
    {
        // Aborting first lets a new request replace any running animation instead of queueing
        // after it.
        if (!m_scroller.isFinished())
        {
            m_scroller.abortAnimation();
        }
        int duration = 200;
        // The animation starts from the caller's start point, not the view's current offset.
        m_scroller.startScroll(startX, startY, deltaX, deltaY, duration);
        ViewCompat.postInvalidateOnAnimation(m_view);
    }

    /**
     * Returns the content extent grown by how far the view is scrolled past either end, so the
     * scrollbar shrinks during overscroll; e.g. extent 1000 and padded height 400 give a bottom of
     * 600, then scrollY -30 yields 1030 and scrollY 650 yields 1050.
     */
    public int computeVerticalScrollRange()
    {
        int contentHeight = m_view.getHeight() - m_view.getPaddingTop() - m_view.getPaddingBottom();
        int scrollRange = m_view.getScrollExtentY();
        int scrollY = m_view.getScrollY();
        int overscrollBottom = Math.max(0, scrollRange - contentHeight);
        if (scrollY < 0)
        {
            scrollRange -= scrollY;
        }
        else if (scrollY > overscrollBottom)
        {
            scrollRange += scrollY - overscrollBottom;
        }

        return scrollRange;
    }

    /**
     * Same rule as the vertical range, applied to the X axis with the padded width.
     */
    public int computeHorizontalScrollRange()
    {
        int contentWidth = m_view.getWidth() - m_view.getPaddingLeft() - m_view.getPaddingRight();
        int scrollRange = m_view.getScrollExtentX();
        final int scrollX = m_view.getScrollX();
        final int overscrollRight = Math.max(0, scrollRange - contentWidth);
        int horizontalScrollRange;
        if (scrollX < 0)
        {
            horizontalScrollRange = scrollRange - scrollX;
        }
        else if (scrollX > overscrollRight)
        {
            horizontalScrollRange = scrollRange + (scrollX - overscrollRight);
        }
        else
        {
            horizontalScrollRange = scrollRange;
        }
        return horizontalScrollRange;
    }

    private final boolean m_showScrollbars;
    private final OverScroller m_scroller;

    private final int m_overscrollDistance;
    private final int m_overflingDistance;

    private final T m_view;
    private ScrollingViewEdgeGlow m_edgeGlow;

    public interface ScrollInfo
    {
        int getScrollRangeX();
        int getScrollRangeY();
        int getScrollExtentX();
        int getScrollExtentY();
    }
}
