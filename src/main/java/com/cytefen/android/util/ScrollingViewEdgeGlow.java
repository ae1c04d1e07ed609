/*
 * Draws overscroll glow on the four edges of a scrolling view, using one EdgeEffect per edge. The
 * holder view reports drags through onDrag, fling overshoot through onScrolling and finger lift
 * through onRelease, and each of these updates the effects and the per-edge active flags. The
 * view's own drawing then calls draw, which paints every unfinished effect and asks for another
 * frame while any effect is still animating. The active flags stop a fling from restarting a glow
 * that a drag already started on the same edge until that edge is released.
 */
package com.cytefen.android.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.view.View;
import android.widget.EdgeEffect;

import androidx.core.view.ViewCompat;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
final public class ScrollingViewEdgeGlow
{
    final private EdgeEffect        m_edgeGlowLeft;
    final private EdgeEffect        m_edgeGlowRight;
    final private EdgeEffect        m_edgeGlowTop;
    final private EdgeEffect        m_edgeGlowBottom;
    /**
     * Each flag is set when its edge is pulled or absorbs a fling, and is cleared only by that
     * edge's release method; onScrolling skips onAbsorb on an edge whose flag is set.
     */
    private boolean                 m_edgeLeftActive, m_edgeRightActive, m_edgeTopActive, m_edgeBottomActive;

    /**
     * The holder supplies the context, size, padding and overscroll mode, and it is the view that
     * gets invalidated to run the glow animation.
     */
    final private View              m_holder;

    public ScrollingViewEdgeGlow(final View holder)
    {
        m_holder = holder;
        final Context context = m_holder.getContext();
        // Each EdgeEffect below is built from this context, so the holder must already have one.
        Assume.notNull(context);
        m_edgeGlowLeft = new EdgeEffect(context);
        m_edgeGlowRight = new EdgeEffect(context);
        m_edgeGlowTop = new EdgeEffect(context);
        m_edgeGlowBottom = new EdgeEffect(context);
    }

    /**
     * dx is this drag step, origScrollX is the scroll offset before it, and deltaX is the largest
     * in-range offset: content scrolls only when deltaX is positive, and a position beyond it
     * overshoots the far edge. The vertical parameters work the same way.
     */
    public void onDrag(final int dx, final int origScrollX, final int deltaX, final int dy, final int origScrollY, final int deltaY)
    {
        final int mode = m_holder.getOverScrollMode();
        // OVER_SCROLL_NEVER turns the glow off on both axes, and OVER_SCROLL_IF_CONTENT_SCROLLS
        // turns it on only for an axis with a positive range.
        final boolean canScrollHorizontal = mode == View.OVER_SCROLL_ALWAYS || (mode == View.OVER_SCROLL_IF_CONTENT_SCROLLS && deltaX > 0);
        final boolean canScrollVertical = mode == View.OVER_SCROLL_ALWAYS || (mode == View.OVER_SCROLL_IF_CONTENT_SCROLLS && deltaY > 0);

        if (canScrollHorizontal)
        {
            // Example: with origScrollX 10 and dx -25 this gives -15, past the left edge. With
            // deltaX 300, origScrollX 290 and dx 20 it gives 310, past the right edge.
            final int overscrollX = origScrollX + dx;
            if (overscrollX < 0)
            {
                // The pull amount is the drag step as a fraction of the view width.
                m_edgeGlowLeft.onPull((float)dx / (float)m_holder.getWidth());
                m_edgeLeftActive = true;
                // The opposite edge is released so that a drag which reverses past the far side
                // leaves only one side glowing.
                if (!m_edgeGlowRight.isFinished())
                {
                    releaseRight();
                }
            }
            else if (overscrollX > deltaX)
            {
                m_edgeGlowRight.onPull((float)dx / (float)m_holder.getWidth());
                m_edgeRightActive = true;
                if (!m_edgeGlowLeft.isFinished())
                {
                    releaseLeft();
                }
            }
            // A frame is requested while either horizontal effect still has animation left, so
            // draw runs again.
            if (!(m_edgeGlowLeft.isFinished() && m_edgeGlowRight.isFinished()))
            {
                ViewCompat.postInvalidateOnAnimation(m_holder);
            }
        }
        if (canScrollVertical)
        {
            // The vertical axis repeats the horizontal logic, using the view height and the top
            // and bottom effects.
            final int newScrollY = origScrollY + dy;
            if (newScrollY < 0)
            {
                m_edgeGlowTop.onPull((float)dy / (float)m_holder.getHeight());
                m_edgeTopActive = true;
                if (!m_edgeGlowBottom.isFinished())
                {
                    releaseBottom();
                }
            }
            else if (newScrollY > deltaY)
            {
                m_edgeGlowBottom.onPull((float)dy / (float)m_holder.getHeight());
                m_edgeBottomActive = true;
                if (!m_edgeGlowTop.isFinished())
                {
                    releaseTop();
                }
            }
            if (!(m_edgeGlowTop.isFinished() && m_edgeGlowBottom.isFinished()))
            {
                ViewCompat.postInvalidateOnAnimation(m_holder);
            }
        }
    }

    /**
     * A fling glow starts only on the step that crosses a boundary, where origScrollX is inside
     * the range and newScrollX is outside it. The float velocity is truncated to int for onAbsorb.
     * The method returns true if any edge started absorbing, and both axes can absorb in the same
     * call.
     */
    public boolean onScrolling(final float velocity, final int newScrollX, final int origScrollX, final int deltaX, final int newScrollY, final int origScrollY, final int deltaY)
    {
        boolean glowingLeftOrRight = false;
        final int mode = m_holder.getOverScrollMode();
        final boolean canOverScrollHorizontally = mode == View.OVER_SCROLL_ALWAYS || (mode == View.OVER_SCROLL_IF_CONTENT_SCROLLS && deltaX > 0);
        final boolean canOverScrollVertically = mode == View.OVER_SCROLL_ALWAYS || (mode == View.OVER_SCROLL_IF_CONTENT_SCROLLS && deltaY > 0);

        if (canOverScrollHorizontally)
        {
            // Example: origScrollX 5 and newScrollX -3 start the left glow; on the next step
            // origScrollX is -3, so the check fails and the glow is not absorbed again.
            if (newScrollX < 0 && origScrollX >= 0 && !m_edgeLeftActive)
            {
                m_edgeGlowLeft.onAbsorb((int)velocity);
                m_edgeLeftActive = glowingLeftOrRight = true;
            }
            else if (newScrollX > deltaX && origScrollX <= deltaX && !m_edgeRightActive)
            {
                m_edgeGlowRight.onAbsorb((int)velocity);
                m_edgeRightActive = glowingLeftOrRight = true;
            }
        }

        if (canOverScrollVertically)
        {
            if (newScrollY < 0 && origScrollY >= 0 && !m_edgeTopActive)
            {
                m_edgeGlowTop.onAbsorb((int)velocity);
                m_edgeTopActive = true;
                return true;
            }
            else if (newScrollY > deltaY && origScrollY <= deltaY && !m_edgeBottomActive)
            {
                m_edgeGlowBottom.onAbsorb((int)velocity);
                m_edgeBottomActive = true;
                return true;
            }
        }
        return glowingLeftOrRight;
    }

    /**
     * Releasing every edge lets pulled glows fade and clears all the active flags, so the next
     * drag or fling can start glows again.
     */
    public void onRelease()
    {
        releaseLeft();
        releaseRight();
        releaseTop();
        releaseBottom();
    }

    private void releaseLeft()
    {
        m_edgeGlowLeft.onRelease();
        m_edgeLeftActive = false;
    }
    private void releaseRight()
    {
        m_edgeGlowRight.onRelease();
        m_edgeRightActive = false;
    }
    private void releaseTop()
    {
        m_edgeGlowTop.onRelease();
        m_edgeTopActive = false;
    }
    private void releaseBottom()
    {
        m_edgeGlowBottom.onRelease();
        m_edgeBottomActive = false;
    }

    /**
     * EdgeEffect draws along the top of its canvas, so each other edge is rotated to bring that
     * top onto its own side, then translated by padding and scroll offset so it sits at the
     * visible edge. Math.min and Math.max use the overshot offset only when the scroll lies below
     * 0 or beyond the maximum.
     */
    public void draw(final Canvas canvas, final int scrollX, final int maxScrollX, final int scrollY, final int maxScrollY)
    {
        // This is the padded content area, which sets the length of each glow.
        final int height = m_holder.getHeight() - m_holder.getPaddingTop() - m_holder.getPaddingBottom();
        final int width = m_holder.getWidth() - m_holder.getPaddingLeft() - m_holder.getPaddingRight();

        if (!m_edgeGlowLeft.isFinished())
        {
            // Saving and then restoring to this count keeps each rotation and translation from
            // reaching the next edge or the caller's drawing.
            final int restoreCount = canvas.save();

            // A 270-degree rotation turns the effect's top edge onto the left side of the view.
            canvas.rotate(270);
            canvas.translate(-height + m_holder.getPaddingTop() - scrollY, Math.min(0, scrollX));
            m_edgeGlowLeft.setSize(height, m_holder.getWidth());
            // draw returns true while the effect is still animating, so another frame is
            // requested.
            if (m_edgeGlowLeft.draw(canvas))
            {
                ViewCompat.postInvalidateOnAnimation(m_holder);
            }
            canvas.restoreToCount(restoreCount);
        }

        if (!m_edgeGlowRight.isFinished())
        {
            final int restoreCount = canvas.save();

            // A 90-degree rotation puts the glow on the right side.
            canvas.rotate(90);
            canvas.translate(-m_holder.getPaddingTop() + scrollY, -(Math.max(maxScrollX, scrollX) + width));
            m_edgeGlowRight.setSize(height, m_holder.getWidth());
            if (m_edgeGlowRight.draw(canvas))
            {
                ViewCompat.postInvalidateOnAnimation(m_holder);
            }
            canvas.restoreToCount(restoreCount);
        }

        if (!m_edgeGlowTop.isFinished())
        {
            final int restoreCount = canvas.save();

            // The top edge needs no rotation, only a shift to the scrolled viewport.
            canvas.translate(-m_holder.getPaddingLeft() + scrollX, Math.min(0, scrollY));
            m_edgeGlowTop.setSize(width, m_holder.getHeight());
            if (m_edgeGlowTop.draw(canvas))
            {
                ViewCompat.postInvalidateOnAnimation(m_holder);
            }
            canvas.restoreToCount(restoreCount);
        }

        if (!m_edgeGlowBottom.isFinished())
        {
            final int restoreCount = canvas.save();

            // A 180-degree rotation flips the glow onto the bottom edge.
            canvas.rotate(180);
            canvas.translate(-width + m_holder.getPaddingLeft() - scrollX, -(Math.max(maxScrollY, scrollY) + height));
            m_edgeGlowBottom.setSize(width, height);
            if (m_edgeGlowBottom.draw(canvas))
            {
                ViewCompat.postInvalidateOnAnimation(m_holder);
            }
            canvas.restoreToCount(restoreCount);
        }
    }
}
