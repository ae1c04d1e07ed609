/*
 * Tracks and draws four EdgeEffect glows for a view that scrolls on both axes. onDrag pulls a glow
 * while a drag would move past 0 or the scroll range, onScrolling makes a glow absorb velocity as
 * an animated scroll crosses an edge, onRelease lets every glow fade, and draw paints each
 * unfinished glow rotated onto its edge. The four active flags record which glows were pulled or
 * absorbed since their last release, so a fling absorbs at most once per edge until released.
 * onDrag and draw post further animation frames on the holder while a glow is still animating.
 */
package com.cytefen.android.ux.scrollable;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EdgeEffect;

import androidx.core.view.ViewCompat;

import com.cytefen.android.util.Assume;

/**
 * Over-scroll "glow" effect for a scrolling view, handling both horizontal and vertical over-scrolling.
 */
public final class ScrollingViewEdgeGlow {

    /** The view in which the glow is drawn. */
    public final View m_holder;
    /** Over-scroll indicator effects. */
    public final EdgeEffect m_edgeGlowLeft;
    public final EdgeEffect m_edgeGlowRight;
    public final EdgeEffect m_edgeGlowTop;
    public final EdgeEffect m_edgeGlowBottom;

    /**
     * Set when that edge is pulled or absorbs velocity and cleared only by the matching release
     * method; onScrolling skips an edge whose flag is still set.
     */
    public boolean m_edgeLeftActive;
    public boolean m_edgeRightActive;
    public boolean m_edgeTopActive;
    public boolean m_edgeBottomActive;

    public ScrollingViewEdgeGlow(View holder) {
        m_holder = holder;
        Context ctx = Assume.notNull(holder.getContext());
        m_edgeGlowLeft = new EdgeEffect(ctx);
        m_edgeGlowRight = new EdgeEffect(ctx);
        m_edgeGlowTop = new EdgeEffect(ctx);
        m_edgeGlowBottom = new EdgeEffect(ctx);
    }

    public void onDrag(int dx, int scrollX, int scrollWidth, int dy, int scrollY, int scrollHeight) {
        final int overscrollMode = m_holder.getOverScrollMode();
        // With OVER_SCROLL_IF_CONTENT_SCROLLS, an axis whose range is 0 shows no glow, and
        // OVER_SCROLL_NEVER shows none on either axis.
        final boolean canOverscrollX = (overscrollMode == View.OVER_SCROLL_ALWAYS ||
                (overscrollMode == View.OVER_SCROLL_IF_CONTENT_SCROLLS && scrollWidth > 0));
        final boolean canOverscrollY = (overscrollMode == View.OVER_SCROLL_ALWAYS ||
                (overscrollMode == View.OVER_SCROLL_IF_CONTENT_SCROLLS && scrollHeight > 0));

        // Draw over-scroll effect.
        if (canOverscrollX) {
            // e.g. scrollX 10, dx -30 gives pulledToX -20, which is below 0, so the left glow is
            // pulled by -30 divided by the holder's full width. Pulling one edge releases the
            // opposite edge so that both do not show at once.
            final int pulledToX = scrollX + dx;
            if (pulledToX < 0) {
                m_edgeGlowLeft.onPull((float) dx / m_holder.getWidth());
                m_edgeLeftActive = true;
                if (!m_edgeGlowRight.isFinished()) {
                    releaseRight();
                }
            } else if (pulledToX > scrollWidth) {
                m_edgeGlowRight.onPull((float) dx / m_holder.getWidth());
                m_edgeRightActive = true;
                if (!m_edgeGlowLeft.isFinished()) {
                    releaseLeft();
                }
            }
            // Posting a frame lets draw run again; draw keeps posting frames for as long as
            // EdgeEffect.draw reports it is still animating.
            if (!m_edgeGlowLeft.isFinished() || !m_edgeGlowRight.isFinished()) {
                ViewCompat.postInvalidateOnAnimation(m_holder);
            }
        }
        if (canOverscrollY) {
            final int pulledToY = scrollY + dy;
            if (pulledToY < 0) {
                m_edgeGlowTop.onPull((float) dy / m_holder.getHeight());
                m_edgeTopActive = true;
                if (!m_edgeGlowBottom.isFinished()) {
                    releaseBottom();
                }
            } else if (pulledToY > scrollHeight) {
                m_edgeGlowBottom.onPull((float) dy / m_holder.getHeight());
                m_edgeBottomActive = true;
                if (!m_edgeGlowTop.isFinished()) {
                    releaseTop();
                }
            }
            if (!m_edgeGlowTop.isFinished() || !m_edgeGlowBottom.isFinished()) {
                ViewCompat.postInvalidateOnAnimation(m_holder);
            }
        }
    }

    /**
     * Returns true if any glow absorbed velocity on this step. The one float velocity is truncated
     * to an int and used for whichever axis crosses.
     */
    public boolean onScrolling(float velocity, int toX, int fromX, int right, int toY, int fromY, int bottom) {
        final int overscrollMode = m_holder.getOverScrollMode();
        final boolean canOverscrollX = (overscrollMode == View.OVER_SCROLL_ALWAYS ||
                (overscrollMode == View.OVER_SCROLL_IF_CONTENT_SCROLLS && (right > 0)));
        final boolean canOverscrollY = (overscrollMode == View.OVER_SCROLL_ALWAYS ||
                (overscrollMode == View.OVER_SCROLL_IF_CONTENT_SCROLLS && (bottom > 0)));

        boolean result = false;
        // Update edge's indicator
        if (canOverscrollX) {
            // An edge counts only when crossed on this step, e.g. fromX 5, toX -3 absorbs, while
            // fromX -3, toX -8 is already past the edge and absorbs nothing.
            if (toX < 0 && fromX >= 0) {
                if (!m_edgeLeftActive) {
                    m_edgeGlowLeft.onAbsorb((int) velocity);
                    m_edgeLeftActive = true;
                    result = true;
                }
            } else if (toX > right && fromX <= right) {
                if (!m_edgeRightActive) {
                    m_edgeGlowRight.onAbsorb((int) velocity);
                    m_edgeRightActive = true;
                    result = true;
                }
            }
        }
        if (canOverscrollY) {
            if (toY < 0 && fromY >= 0) {
                if (!m_edgeTopActive) {
                    m_edgeGlowTop.onAbsorb((int) velocity);
                    m_edgeTopActive = true;
                    result = true;
                }
            } else if (toY > bottom && fromY <= bottom) {
                if (!m_edgeBottomActive) {
                    m_edgeGlowBottom.onAbsorb((int) velocity);
                    m_edgeBottomActive = true;
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Called at the end of a drag; clearing every active flag lets the next fling absorb at any
     * edge again.
     */
    public void onRelease() {
        releaseLeft();
        releaseRight();
        releaseTop();
        releaseBottom();
    }

    public final void releaseLeft() {
        m_edgeGlowLeft.onRelease();
        m_edgeLeftActive = false;
    }

    public final void releaseRight() {
        m_edgeGlowRight.onRelease();
        m_edgeRightActive = false;
    }

    public final void releaseTop() {
        m_edgeGlowTop.onRelease();
        m_edgeTopActive = false;
    }

    public final void releaseBottom() {
        m_edgeGlowBottom.onRelease();
        m_edgeBottomActive = false;
    }

    /**
     * Each glow is drawn inside its own saved canvas state, rotated and translated onto its edge
     * with the scroll offsets applied; restoreToCount undoes that transform before the next glow
     * is drawn.
     */
    public void draw(Canvas canvas, int scrollX, int scrollWidth, int scrollY, int scrollHeight) {
        // Internal glow.
        final int height = m_holder.getHeight() - m_holder.getPaddingTop() - m_holder.getPaddingBottom();
        final int width = m_holder.getWidth() - m_holder.getPaddingLeft() - m_holder.getPaddingRight();
        if (!m_edgeGlowLeft.isFinished()) {
            final int restoreCount = canvas.save();
            canvas.rotate(270);
            canvas.translate(
                    -height + m_holder.getPaddingTop() - scrollY,
                    Math.min(0, scrollX));
            m_edgeGlowLeft.setSize(height, m_holder.getWidth());
            // A true result means the glow is still animating, so another frame is posted to keep
            // it moving.
            if (m_edgeGlowLeft.draw(canvas)) {
                ViewCompat.postInvalidateOnAnimation(m_holder);
            }
            canvas.restoreToCount(restoreCount);
        }
        if (!m_edgeGlowRight.isFinished()) {
            final int restoreCount = canvas.save();
            canvas.rotate(90);
            canvas.translate(
                    -m_holder.getPaddingTop() + scrollY,
                    -(Math.max(scrollWidth, scrollX) + width));
            m_edgeGlowRight.setSize(height, m_holder.getWidth());
            if (m_edgeGlowRight.draw(canvas)) {
                ViewCompat.postInvalidateOnAnimation(m_holder);
            }
            canvas.restoreToCount(restoreCount);
        }
        if (!m_edgeGlowTop.isFinished()) {
            final int restoreCount = canvas.save();
            canvas.translate(
                    -m_holder.getPaddingLeft() + scrollX,
                    Math.min(0, scrollY));
            m_edgeGlowTop.setSize(width, m_holder.getHeight());
            if (m_edgeGlowTop.draw(canvas)) {
                ViewCompat.postInvalidateOnAnimation(m_holder);
            }
            canvas.restoreToCount(restoreCount);
        }
        if (!m_edgeGlowBottom.isFinished()) {
            final int restoreCount = canvas.save();
            canvas.rotate(180);
            canvas.translate(
                    -width + m_holder.getPaddingLeft() - scrollX,
                    -(Math.max(scrollHeight, scrollY) + height));
            m_edgeGlowBottom.setSize(width, height);
            if (m_edgeGlowBottom.draw(canvas)) {
                ViewCompat.postInvalidateOnAnimation(m_holder);
            }
            canvas.restoreToCount(restoreCount);
        }
    }
}
