package com.cytefen.android.dashboards.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.Keep;
import androidx.recyclerview.widget.RecyclerView;

import com.cytefen.android.cellview.DisplayData;
import com.cytefen.android.dashboards.R;
import com.cytefen.android.dashboards.WidgetActionListener;
import com.cytefen.android.model.widgets.Widget;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.MathUtil;

/**
 * This class holds the layout manager responsibilities for the dashboard widget grid layout.
 */
final class DesktopLayoutManager extends RecyclerView.LayoutManager
{
    public final RecyclerView m_recyclerView;
    /**
     * Kept from onMeasure, so setData and onScale can add and scrap views outside a layout pass.
     */
    public RecyclerView.Recycler m_recycler;

    // Containing values and objects which apply to the dashboard.
    public DisplayData m_displayData;
    public WidgetActionListener m_widgetActionListener;
    public final int m_widgetMargin;
    public int m_columnWidthFactorInPixels;
    public int m_rowHeightFactorInPixels;
    public int m_leftmostWidgetStartColumn;
    public int m_rightmostWidgetEndColumn;
    public int m_topmostWidgetStartRow;

    // The width and height of the dashboard at the current scale, cached for speed.
    public int m_physicalExtentX;
    public int m_physicalExtentY;

    // The raw width and height of the dashboard, i.e., not scaled in any way. This value is purely
    // used as an input to calculate the real width and height (above) that are cached for speed.
    public int m_extentX;
    public int m_extentY;

    // The canvas scale is the scale applied on top of the widget scale while the user
    // is scaling (or while a zoom animation runs). The two are kept as separate members
    // and the effective scale is provided through getScale().
    public float m_canvasScale = 1.0f;

    // The scale at which the widget views are laid out.
    public float m_widgetScale = 1.0f;

    // Minimum scale allowed for this content (less than or equal to 1.0f).
    public float m_minScale = 0.2f;

    // The current scroll positions.
    // The "physical" position is the scroll position at the effective scale, whereas
    // the "canvas" position is the physical position divided by the canvas scale,
    // as we do in scrollXBy and scrollYBy.
    public int m_physicalScrollX;
    public int m_physicalScrollY;
    public int m_canvasScrollX;
    public int m_canvasScrollY;

    /**
     * User scroll requests return 0 while this is false. onScaleStart clears it.
     */
    public boolean m_scrollEnabled = true;
    public boolean m_scaling;

    // Information about whether there's a widget in the dashboard which we were fitted to for
    // the last-seen dashboard width. This makes it possible to maintain the fit through
    // orientation changes.
    public final FitInfo m_fitInfo = new FitInfo();

    // Information set during scale start for use during scaling.
    public float m_focusX;
    public float m_focusY;
    /**
     * Physical scroll at scale start. Every onScale step measures its new scroll from these
     * values.
     */
    public int m_oldPhysicalScrollX;
    public int m_oldPhysicalScrollY;

    // When true, recycle all the views, e.g., after a scale happens.
    public boolean m_redrawEverything;

    // Cached objects for speed.
    public final Rect m_rectCache = new Rect();
    public final Point m_pointCache = new Point();

    // When true, don't actually enforce scrolling bounds on scroll.
    public boolean m_ignoreScrollRange;

    // Reference to currently running animation.
    public Animator m_currentAnimator;

    public DesktopLayoutManager(Context context, RecyclerView recyclerView)
    {
        m_widgetMargin = context.getResources().getDimensionPixelSize(R.dimen.widget_margin);
        m_recyclerView = recyclerView;
    }

    /**
     * Sets the widget scale and folds any canvas scale into it. With a canvas scale of 1, canvas
     * scroll equals physical scroll. All views are scrapped on the next fill because they were
     * measured at the old scale.
     */
    public void setScale(float scale)
    {
        m_canvasScale = 1f;
        m_widgetScale = scale;
        m_redrawEverything = true;
        // Example: an extent of 1001 at scale 0.5 gives ceil(500.5) = 501. Rounding up keeps the
        // last pixel column reachable.
        m_physicalExtentX = (int) Math.ceil(scale * m_extentX);
        m_physicalExtentY = (int) Math.ceil(scale * m_extentY);
        m_canvasScrollX = m_physicalScrollX;
        m_canvasScrollY = m_physicalScrollY;
    }

    /**
     * Order matters here. The row and column factors feed calculateLogicalExtent, and zeroing the
     * fit width makes the next measure re-evaluate the fit.
     */
    public void setData(final DisplayData displayData, final WidgetActionListener widgetActionListener)
    {
        m_displayData = displayData;
        m_widgetActionListener = widgetActionListener;
        final double widthSpace = displayData.getWidgetMinColumnUnitWidth() * 0.95;
        m_columnWidthFactorInPixels = displayData.getWidgetMinColumnUnitWidth();
        // Rows are 95% of a column's width divided by the aspect ratio. Example: a 200 px column
        // and a ratio of 1.9 give 190 / 1.9 = 100 px rows.
        m_rowHeightFactorInPixels = (int) Math.round(widthSpace / m_displayData.widgetAspectRatio);

        calculateLogicalExtent();
        forceRecalculateFitInfo();
        restoreFitWidget();

        // Existing views were bound to the previous data, so they are all scrapped and the
        // recycler's cache is cleared.
        if (m_recycler != null)
        {
            detachAndScrapAttachedViews(m_recycler);
            m_recycler.clear();
        }
    }

    /**
     * The scale is the product of the widget and canvas scales. The shortcuts return the same
     * value when either factor is exactly 1.
     */
    public float getScale()
    {
        if (m_canvasScale == 1.0f)
            return m_widgetScale;
        if (m_widgetScale == 1.0f)
            return m_canvasScale;
        return m_canvasScale * m_widgetScale;
    }

    public boolean isScaling()
    {
        return m_scaling;
    }

    public float getCanvasScale()
    {
        return m_canvasScale;
    }

    /**
     * User scrolling stays disabled while a pinch is in progress, because onScale drives the
     * scroll itself.
     */
    public void onScaleStart(float focusX, float focusY)
    {
        m_scaling = true;
        m_scrollEnabled = false;
        m_focusX = focusX;
        m_focusY = focusY;
        prepareScaleStart();
    }

    /**
     * Ends a pinch: the canvas scale reached is folded into the widget scale, as at the end of a
     * zoom animation, and user scrolling is enabled again.
     */
    public void onScaleEnd()
    {
        m_scaling = false;
        m_scrollEnabled = true;
        setScale(getScale());
    }

    public void onScale(float scale, float previousScale)
    {
        // Remember old values.
        int oldScrollX = m_physicalScrollX;
        int oldScrollY = m_physicalScrollY;
        int oldCanvasScrollX = m_canvasScrollX;
        int oldCanvasScrollY = m_canvasScrollY;

        // Average the two scale changes and apply the result to the canvas scale.
        float smoothedChange = (scale + previousScale) / 2.0f;
        // Averaging the current and previous factors damps jitter between gesture events.
        // setAnimationScale passes the same factor twice, so for animations the value is used
        // unchanged.
        float newCanvasScale = m_canvasScale * smoothedChange;

        // The clamp bounds is from [minimumScaleAllowed, maximumScaleAllowed].
        // These values are normalized down by the widget "scale" because the canvas
        // scale is always relative to the widget scale.
        float clampedCanvasScale = MathUtil.clamp(newCanvasScale, m_minScale / m_widgetScale, 3.0f / m_widgetScale);
        // Changes smaller than this after clamping are dropped, so pinching past a scale limit
        // does no scroll or layout work. Clamp example: with a widget scale of 1.5 the canvas
        // scale stays within [m_minScale / 1.5, 2], which keeps the effective scale within
        // [m_minScale, 3].
        float smallValue = 0.000001f;
        if (Math.abs(clampedCanvasScale - m_canvasScale) < smallValue)
            return;

        setCanvasScale(clampedCanvasScale);

        // Scroll so that the focus point stays in the same screen position:
        //      x' = (x + f) * k - f
        // where x is the scroll position at scale start, f the focus position
        // on screen and k the canvas scale.
        float focusX = m_focusX;
        // Example: a scroll of 100 at scale start, a focus of 200 and a canvas scale of 2 give
        // (100 + 200) * 2 - 200 = 400. The formula is relative to the scroll saved by
        // prepareScaleStart, so that must run before the first onScale.
        int newScrollX = (int) Math.floor((m_oldPhysicalScrollX + focusX) * m_canvasScale - focusX);
        float focusY = m_focusY;
        int newScrollY = (int) Math.floor((m_oldPhysicalScrollY + focusY) * m_canvasScale - focusY);
        scrollXBy(newScrollX - m_physicalScrollX);
        scrollYBy(newScrollY - m_physicalScrollY);

        // Fast-forward to the newly-scaled view.
        int dx = m_canvasScrollX - oldCanvasScrollX;
        int dy = m_canvasScrollY - oldCanvasScrollY;
        // Children move by the change in canvas scroll rather than physical scroll, because they
        // are laid out in canvas units. Without a recycler, views can't be added or scrapped, so
        // the attached ones are only shifted.
        if (m_recycler != null)
            fillVisibleChildren(m_recycler, getHorizontalSpace(), getVerticalSpace(), dx, dy);
        else
            scrollChildren(dx, dy);
    }

    public void reset()
    {
        m_fitInfo.clear();
        // clear() sets fitsScreen to false, so it is set back to true afterwards.
        m_fitInfo.fitsScreen = true;

        // Set scrolling and scale.
        m_physicalScrollX = 0;
        m_physicalScrollY = 0;
        m_oldPhysicalScrollX = 0;
        m_oldPhysicalScrollY = 0;
        m_canvasScrollX = 0;
        m_canvasScrollY = 0;
        m_canvasScale = 1.0f;
        m_widgetScale = 1.0f;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams()
    {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,
            RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollHorizontally()
    {
        return true;
    }

    @Override
    public boolean canScrollVertically()
    {
        return true;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state)
    {
        if (!m_scrollEnabled)
            return 0;

        // Children are offset in canvas units, so they move by the difference of the floored
        // canvas positions rather than by delta. At canvas scale 2, a delta of 3 from 10 moves
        // them by 6 - 5 = 1. The returned value is the clamped delta, which tells RecyclerView
        // that an edge was reached.
        int oldCanvasScroll = (int) Math.floor(m_physicalScrollX / m_canvasScale);
        int delta = scrollXBy(dx);
        if (delta != 0)
        {
            int newCanvasScroll = (int) Math.floor(m_physicalScrollX / m_canvasScale);
            fillVisibleChildren(recycler, getHorizontalSpace(), getVerticalSpace(), newCanvasScroll - oldCanvasScroll, 0);
        }
        return delta;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state)
    {
        if (!m_scrollEnabled)
            return 0;

        // Same canvas-unit conversion as the horizontal case.
        int oldCanvasScroll = (int) Math.floor(m_physicalScrollY / m_canvasScale);
        int delta = scrollYBy(dy);
        if (delta != 0)
        {
            int newCanvasScroll = (int) Math.floor(m_physicalScrollY / m_canvasScale);
            fillVisibleChildren(recycler, getHorizontalSpace(), getVerticalSpace(), 0, newCanvasScroll - oldCanvasScroll);
        }
        return delta;
    }

    @Override
    public int computeHorizontalScrollOffset(RecyclerView.State state)
    {
        return m_physicalScrollX;
    }

    @Override
    public int computeHorizontalScrollExtent(RecyclerView.State state)
    {
        return getHorizontalSpace();
    }

    @Override
    public int computeHorizontalScrollRange(RecyclerView.State state)
    {
        return getExtentX();
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state)
    {
        return m_physicalScrollY;
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state)
    {
        return getVerticalSpace();
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state)
    {
        return getExtentY();
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec)
    {
        // Keep the recycler for use outside of layout passes.
        m_recycler = recycler;
        super.onMeasure(recycler, state, widthSpec, heightSpec);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state)
    {
        measureAllChildren(m_recyclerView.getMeasuredWidth(), m_recyclerView.getMeasuredHeight());
        fillVisibleChildren(recycler, getHorizontalSpace(), getVerticalSpace(), 0, 0);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler)
    {
        // Cancelling stops the animator from calling the setters after detach, and its cancel
        // listener clears m_scaling and m_ignoreScrollRange.
        if (m_currentAnimator != null)
            m_currentAnimator.cancel();
        super.onDetachedFromWindow(view, recycler);
    }

    /** Animates the scale and scroll position to fit the given widget, or the whole dashboard. */
    public void zoomToWidgetView(View widgetView, Widget widget, int yFocus)
    {
        // Cancel previous animation if it's still running.
        if (m_currentAnimator != null)
            m_currentAnimator.cancel();

        // This must come before calculateFitScaleAndPosition, which branches on the fitsScreen
        // flag set here.
        m_fitInfo.updateFitWidget(widgetView, widget, yFocus);
        float scale = calculateFitScaleAndPosition(widget, m_pointCache, getHorizontalSpace(), getVerticalSpace());

        AnimatorSet animSet = buildAnimatorSet(scale, m_pointCache, widget);
        m_scaling = true;
        // Intermediate positions can lie outside the scroll range at the intermediate scale, so
        // clamping is off until the animation ends or is cancelled.
        m_ignoreScrollRange = true;
        animSet.start();
        m_currentAnimator = animSet;
    }

    public final void calculateFocusPoint(float scale, Point desiredPosition, Widget fitWidget)
    {
        // If there isn't a fit widget, then we've zoomed out.
        if (fitWidget == null)
        {
            // Set the focus to be half-way along the canvas on-screen.
            m_focusX = getHorizontalSpace() / 2f;
            m_focusY = getVerticalSpace() / 2f;
        }
        else
        {
            // Find the screen point which stays fixed between the widget's current on-screen
            // bounds and its on-screen bounds at the target scale and position.

            // Calculate the widget's current on-screen bounds.
            calculateWidgetScaledBounds(m_rectCache, getScale(), fitWidget);
            double fBeginX = m_rectCache.left - m_physicalScrollX;
            double eBeginX = m_rectCache.right - m_physicalScrollX;
            double fBeginY = m_rectCache.top - m_physicalScrollY;

            // Calculate the widget's on-screen bounds at the end of the animation.
            calculateWidgetScaledBounds(m_rectCache, scale, fitWidget);
            double fEndX = m_rectCache.left - desiredPosition.x;
            double eEndX = m_rectCache.right - desiredPosition.x;
            double fEndY = m_rectCache.top - desiredPosition.y;

            // a - b
            double aMinusB = eBeginX - eEndX - fBeginX + fEndX;

            // If basically zero, don't divide by zero!
            if (Math.abs(aMinusB) < 5)
            {
                // Fall back to the center of the canvas on-screen.
                m_focusX = getHorizontalSpace() / 2f;
                m_focusY = getVerticalSpace() / 2f;
            }
            else
            {
                // The focus is the screen point that keeps the same relative position inside the
                // widget at the start and at the end of the animation. That point then stays still
                // while scale and scroll change together. Solving (f - fBeginX) / (eBeginX -
                // fBeginX) = (f - fEndX) / (eEndX - fEndX) for f gives this expression, with
                // aMinusB as its denominator. When the denominator is under 5 pixels, the widget's
                // on-screen width barely changes and the point lies far away or nowhere, so the
                // centre is used instead.
                m_focusX = (float) ((fEndX * eBeginX - fBeginX * eEndX) / aMinusB);
                // The vertical focus reuses the horizontal widths, because the widget scales by
                // the same factor on both axes. It solves (y - fBeginY) * widthEnd = (y - fEndY) *
                // widthBegin, where each width is e minus f.
                m_focusY = (float) ((fEndX * fBeginY - fBeginX * fEndY + eBeginX * fEndY - eEndX * fBeginY) / aMinusB);
            }
        }

        prepareScaleStart();
    }

    @Keep
    public void setAnimationScale(float scale)
    {
        // Calculate the scale used by the current canvas, and normalize the given
        // absolute scale into the *differential* scale from that value.
        float relativeScale = (float) (scale / ((double) m_widgetScale * m_canvasScale));
        // Example: widget scale 1, canvas scale 1.5 and a target of 2 give a relative factor of
        // about 1.333, which onScale multiplies into the canvas scale.
        onScale(relativeScale, relativeScale);
        m_recyclerView.invalidate();
    }

    @Keep
    public void setAnimationScrollX(int scrollX)
    {
        // Scrolling goes through the RecyclerView so that scrollHorizontallyBy refills the
        // children. While m_ignoreScrollRange is set, positions outside the current range are
        // allowed.
        m_recyclerView.scrollBy(scrollX - m_physicalScrollX, 0);
        m_recyclerView.invalidate();
    }

    @Keep
    public void setAnimationScrollY(int scrollY)
    {
        m_recyclerView.scrollBy(0, scrollY - m_physicalScrollY);
        m_recyclerView.invalidate();
    }

    public void restorePosition(Bundle inState)
    {
        m_fitInfo.restore(inState);

        // Set scrolling and scale.
        m_physicalScrollX = inState.getInt("desktopScrollX", 0);
        m_physicalScrollY = inState.getInt("desktopScrollY", 0);
        // The scroll must be restored before setScale, which copies it into the canvas scroll. A
        // missing scale keeps the current one.
        setScale(inState.getFloat("desktopScale", getScale()));
    }

    public void savePosition(Bundle outState)
    {
        m_fitInfo.save(outState);

        // Save scrolling and scale.
        outState.putInt("desktopScrollX", m_physicalScrollX);
        outState.putInt("desktopScrollY", m_physicalScrollY);
        // The effective scale is saved, so a pending canvas scale is folded in on restore.
        outState.putFloat("desktopScale", getScale());
    }

    public final void measureAllChildren(int width, int height)
    {
        // Need to account for any padding this display might have.
        width -= getPaddingLeft() + getPaddingRight();
        height -= getPaddingTop() + getPaddingBottom();

        float scaleBeforeMeasure = getScale();
        int oldScrollX = m_physicalScrollX;
        int oldScrollY = m_physicalScrollY;

        // This must run before recordScreenWidth, because setMinimumScale only acts when the width
        // differs from the recorded one.
        setMinimumScale(width);

        float newScale;

        // Scale and scroll are only re-evaluated when the usable width changes. A height-only
        // change keeps both.
        if (m_fitInfo.screenWidth != width)
        {
            if (m_fitInfo.fitsScreen)
            {
                // The size changed, we need to make sure that we're still entirely
                // fitted, if that's the case. We also need to make sure we don't
                // exceed any maximums because of the new shortened screen.
                newScale = Math.min(3.0f, getScaleFitTotalWidth(width));
            }
            else if (m_fitInfo.needToRefitWidget(width))
            {
                // The size changed while we're fitted to a widget that the user hasn't
                // scrolled away from, so fit to that widget again.
                newScale = calculateFitScaleAndPosition(m_fitInfo.fitWidget, m_pointCache, width, height);
                // The refit scroll is applied directly, without scrolling children, because the
                // scale change that follows scraps every view.
                m_physicalScrollX = m_pointCache.x;
                m_physicalScrollY = m_pointCache.y;

            }
            else
            {
                // Keeps the current scale, but never below the minimum for the new width.
                newScale = Math.max(scaleBeforeMeasure, m_minScale);
            }

            // Set the scale before clamping, so that the extent parameters
            // will be fully updated.
            if (newScale != scaleBeforeMeasure)
            {
                setScale(newScale);
                // The extent must be updated by setScale before clamping, or the old extent would
                // bound the scroll.
                clampScrollPosition(width, height);
            }
            else
            {
                // Make sure the scroll position is valid for the updated screen size, and
                // move the children if it changed.
                clampScrollPosition(width, height);

                int widgetScrollX = m_physicalScrollX;
                int widgetScrollY = m_physicalScrollY;

                // The existing views only need to follow the clamped scroll when it actually
                // changed.
                if (oldScrollX != widgetScrollX || oldScrollY != widgetScrollY)
                    scrollChildren(widgetScrollX - oldScrollX, widgetScrollY - oldScrollY);
            }
        }

        // Record the incoming width.
        m_fitInfo.recordScreenWidth(width);
    }

    public final void forceRecalculateFitInfo()
    {
        // A recorded width of 0 makes the next measure treat the width as changed.
        m_fitInfo.screenWidth = 0;
    }

    public final void restoreFitWidget()
    {
        // If there's a saved fit widget id, find the matching widget.
        if (m_fitInfo.fitWidgetId != 0)
        {
            DashboardAdapter adapter = (DashboardAdapter) m_recyclerView.getAdapter();
            int numberOfWidgets = adapter.getItemCount();
            // The first widget whose id matches is used. If none matches, fitWidget is left as it
            // was.
            for (int i = 0; i < numberOfWidgets; ++i)
            {
                Widget widget = adapter.getItem(i);
                if (widget.getId() == m_fitInfo.fitWidgetId)
                {
                    m_fitInfo.fitWidget = widget;
                    break;
                }
            }
        }
    }

    public final float getScaleFitTotalWidth(int screenWidth)
    {
        // Example: a screen width of 1080 and a total width of 1200 give a scale of 0.9.
        return (float) (screenWidth / (double) getTotalWidth());
    }
    /**
     * The minimum is capped at 1, so a dashboard narrower than the screen can't be zoomed below
     * its natural size.
     */
    public final void setMinimumScale(int width)
    {
        // Update the minimum scale as a preliminary step. The minimum scale is the scale
        // at which the whole dashboard just fits the screen width.
        if (width != m_fitInfo.screenWidth)
            m_minScale = Math.min(1.0f, getScaleFitTotalWidth(width));
    }

    public final void setCanvasScale(float newCanvasScale)
    {
        m_canvasScale = newCanvasScale;
        float scale = getScale();
        m_physicalExtentX = (int) Math.ceil(scale * m_extentX);
        m_physicalExtentY = (int) Math.ceil(scale * m_extentY);
    }

    public final int getVerticalSpace()
    {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    public final int getHorizontalSpace()
    {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    public final void calculateLogicalExtent()
    {
        DashboardAdapter adapter = (DashboardAdapter) m_recyclerView.getAdapter();
        int widgetCount = adapter.getItemCount();
        // An empty adapter gives a zero extent, so both scroll ranges become 0.
        if (widgetCount <= 0)
        {
            m_leftmostWidgetStartColumn = 0;
            m_rightmostWidgetEndColumn = 0;
            m_topmostWidgetStartRow = 0;
            m_extentX = 0;
            m_extentY = 0;
            m_physicalExtentX = 0;
            m_physicalExtentY = 0;
        }
        else
        {
            // Column bounds must come first, because calculateWidgetScaledBounds measures
            // positions from the leftmost column and the top row.
            calculateColumnRowBounds(adapter);
            calculateTotalBounds(adapter);
        }
    }

    public final void calculateColumnRowBounds(DashboardAdapter adapter)
    {
        int widgetCount = adapter.getItemCount();
        int col1 = Integer.MAX_VALUE;
        int col2 = 0;
        int row1 = Integer.MAX_VALUE;
        for (int i = 0; i < widgetCount; ++i)
        {
            Widget widget = adapter.getItem(i);
            col1 = Math.min(col1, widget.getXPosition());
            // The end column is inclusive. A widget at column 3 with width 2 ends at column 4.
            col2 = Math.max(col2, widget.getXPosition() + widget.getWidth() - 1);
            row1 = Math.min(row1, widget.getYPosition());
        }
        m_leftmostWidgetStartColumn = col1;
        m_rightmostWidgetEndColumn = col2;
        m_topmostWidgetStartRow = row1;
    }

    public final void calculateTotalBounds(DashboardAdapter adapter)
    {
        int widgetX0 = Integer.MAX_VALUE;
        int widgetX1 = 0;
        int widgetY1 = 0;

        int widgetCount = adapter.getItemCount();
        for (int i = 0; i < widgetCount; ++i)
        {
            Widget widget = adapter.getItem(i);

            // Measured at scale 1, so the logical extent is independent of the current zoom.
            calculateWidgetScaledBounds(m_rectCache, 1.0f, widget);
            widgetX0 = Math.min(widgetX0, m_rectCache.left);
            widgetX1 = Math.max(widgetX1, m_rectCache.right);
            widgetY1 = Math.max(widgetY1, m_rectCache.bottom);
        }

        // The rect already includes the left margin. Adding two margins to the span leaves room on
        // both sides.
        m_extentX = widgetX1 - widgetX0 + m_widgetMargin * 2;
        // The bottom already includes the top margin, so only the bottom margin is added.
        m_extentY = widgetY1 + m_widgetMargin;

        m_physicalExtentY = (int) Math.ceil(getScale() * m_extentY);

        m_physicalExtentX = (int) Math.ceil(getScale() * m_extentX);
    }

    public final void scrapChildrenOutOfView(RecyclerView.Recycler recycler, int horizontalSpace, int verticalSpace)
    {
        // If we're redrawing everything, just scrap it all.
        if (m_redrawEverything)
        {
            // The flag is consumed once, so later scrolls scrap by visibility again.
            m_redrawEverything = false;
            detachAndScrapAttachedViews(recycler);
            return;
        }

        float scale = m_widgetScale;
        // Iterating backwards keeps the indices of the remaining children valid while views are
        // detached.
        for (int i = getChildCount() - 1; i >= 0; --i)
        {
            View view = getChildAt(i);
            Widget widget = ((WidgetView) view).getWidget();
            calculateWidgetScaledBounds(m_rectCache, scale, widget);
            if (!isVisible(m_rectCache, horizontalSpace, verticalSpace))
                detachAndScrapView(view, recycler);
        }
    }

    public final void scrollChildren(int dx, int dy)
    {
        // Moving right means we're scrolling the viewport "away" from the
        // left edge, so the children need to come "back" toward the right.
        // The same applies vertically.
        if (dy != 0)
            offsetChildrenVertical(-dy);
        if (dx != 0)
            offsetChildrenHorizontal(-dx);
    }

    public final boolean isWidgetViewAttached(Widget widget)
    {
        for (int i = getChildCount() - 1; i >= 0; --i)
        {
            Widget other = ((WidgetView) getChildAt(i)).getWidget();
            // Matching also by id catches views bound to an equal widget instance from reloaded
            // data.
            if (other == widget || other.getId() == widget.getId())
                return true;
        }

        return false;
    }

    /**
     * Precondition: m_rectCache holds the widget's bounds at the given scale. This method then
     * shifts it into view coordinates.
     */
    public final void layoutNewView(RecyclerView.Recycler recycler, float scale, int widgetIndex)
    {
        View view = recycler.getViewForPosition(widgetIndex);
        WidgetView widgetView = (WidgetView) view;
        widgetView.setZoomScale(scale);
        widgetView.setWidgetActionListener(m_widgetActionListener);
        int wSpec = MeasureSpec.makeMeasureSpec(m_rectCache.width(), MeasureSpec.EXACTLY);
        int hSpec = MeasureSpec.makeMeasureSpec(m_rectCache.height(), MeasureSpec.EXACTLY);

        // Views that can handle an unspecified height are first measured without a height
        // constraint to find out whether they have to be shrunk, and then measured again
        // with the exact height.
        boolean canHandleUnspecifiedHeight = widgetView.canHandleUnspecifiedHeight();
        // With an unspecified height, the measured height shows whether the content is taller than
        // its slot.
        view.measure(wSpec, canHandleUnspecifiedHeight ?
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED) :
            hSpec);
        widgetView.markShrunk(view.getMeasuredHeight() > m_rectCache.height());

        if (canHandleUnspecifiedHeight)
            view.measure(wSpec, MeasureSpec.makeMeasureSpec(m_rectCache.height(), MeasureSpec.EXACTLY));

        addView(view);
        // Bounds are in canvas units, so they are shifted by the scroll divided by the canvas
        // scale.
        m_rectCache.offset(-(int) Math.floor(m_physicalScrollX / m_canvasScale), -(int) Math.floor(m_physicalScrollY / m_canvasScale));
        layoutDecorated(view, m_rectCache.left, m_rectCache.top, m_rectCache.right, m_rectCache.bottom);
    }

    public final void fillNewSpace(RecyclerView.Recycler recycler, int horizontalSpace, int verticalSpace)
    {
        // Fill the visible space with any widgets which are either not in the
        // scrap/cache or haven't been created yet.
        DashboardAdapter adapter = (DashboardAdapter) m_recyclerView.getAdapter();
        int widgetCount = adapter.getItemCount();
        float scale = m_widgetScale;
        for (int widgetIndex = 0; widgetIndex < widgetCount; ++widgetIndex)
        {
            Widget widget = adapter.getItem(widgetIndex);
            calculateWidgetScaledBounds(m_rectCache, scale, widget);
            if (isVisible(m_rectCache, horizontalSpace, verticalSpace))
            {
                if (isWidgetViewAttached(widget))
                    continue;
                layoutNewView(recycler, scale, widgetIndex);
            }
        }
    }

    public final void fillVisibleChildren(RecyclerView.Recycler recycler, int horizontalSpace, int verticalSpace, int dx, int dy)
    {
        // Bitmap requests made while binding views are bracketed into one set.
        m_displayData.getBitmapCache().startRequestSet();
        // Scrapping happens before shifting and filling, so filling only creates views for widgets
        // no longer attached.
        scrapChildrenOutOfView(recycler, horizontalSpace, verticalSpace);
        if (dx != 0 || dy != 0)
            scrollChildren(dx, dy);
        fillNewSpace(recycler, horizontalSpace, verticalSpace);
        m_displayData.getBitmapCache().endRequestSet();
    }

    /**
     * Left and top are floored and right and bottom are ceiled, so the rect covers every pixel the
     * widget touches. Example: column factor 200, margin 10, a widget two columns right of the
     * leftmost one with width 2 gives 410..800 at scale 1 and 205..400 at scale 0.5.
     */
    public final void calculateWidgetScaledBounds(Rect rect, float scale, Widget widget)
    {
        int widgetUnitX = widget.getXPosition() - m_leftmostWidgetStartColumn;
        int widgetUnitY = widget.getYPosition() - m_topmostWidgetStartRow;
        int x = m_columnWidthFactorInPixels * widgetUnitX + m_widgetMargin;
        int y = m_rowHeightFactorInPixels * widgetUnitY + m_widgetMargin;
        int actualWidth = getActualWidth(widget.getWidth());
        int actualHeight = getActualHeight(widget.getHeight());
        rect.set((int) Math.floor(x * scale), (int) Math.floor(y * scale),
            (int) Math.ceil((x + actualWidth) * scale), (int) Math.ceil((y + actualHeight) * scale));
    }

    public final int getTotalWidth()
    {
        int numColumns = (m_rightmostWidgetEndColumn - m_leftmostWidgetStartColumn) + 1;
        // Example: columns 2 to 5 with 200 px units and a 16 px margin give 4 * 200 + 16 = 816.
        return numColumns * m_displayData.getWidgetMinColumnUnitWidth() + m_widgetMargin;
    }

    public final int getActualWidth(int widgetWidth)
    {
        // One margin is taken off each widget, so neighbours are separated by exactly one margin.
        return m_columnWidthFactorInPixels * widgetWidth - m_widgetMargin;
    }

    public final int getActualHeight(int widgetHeight)
    {
        return m_rowHeightFactorInPixels * widgetHeight - m_widgetMargin;
    }

    public final boolean isVisible(Rect widgetRect, int horizontalSpace, int verticalSpace)
    {
        // Test if the widget's dimensions fit on the screen. Note that when
        // we call this method we've already scaled the widgetrect. We also
        // call this from the perspective of 'this is what your scroll position
        // is on the canvas: how much does this widget overlap your screen?',
        // i.e., the reverse question to 'how does this canvas overlap where
        // my view is?'.
        float scroll = m_canvasScale;
        // The viewport is converted into canvas units and widened by floor and ceil, so a widget
        // that is partly visible is never scrapped.
        return widgetRect.intersects(
            (int) Math.floor(m_physicalScrollX / scroll),
            (int) Math.floor(m_physicalScrollY / scroll),
            (int) Math.ceil((m_physicalScrollX + horizontalSpace) / scroll),
            (int) Math.ceil((m_physicalScrollY + verticalSpace) / scroll));
    }

    public final int scrollXBy(int dx)
    {
        dx = scrollBy(dx, 0, getScrollRangeX(), m_physicalScrollX);
        m_physicalScrollX += dx;
        m_canvasScrollX = (int) Math.floor(m_physicalScrollX / m_canvasScale);
        return dx;
    }

    public final int scrollYBy(int dy)
    {
        dy = scrollBy(dy, 0, getScrollRangeY(), m_physicalScrollY);
        m_physicalScrollY += dy;
        m_canvasScrollY = (int) Math.floor(m_physicalScrollY / m_canvasScale);
        return dy;
    }

    /**
     * Returns the delta that is actually applied, clamped so that pos + d stays in [begin, end]
     * unless range checks are suspended.
     */
    public final int scrollBy(int d, int begin, int end, int pos)
    {
        if (!m_ignoreScrollRange)
        {
            if (pos + d < begin)
                d = begin - pos;
            else if (pos + d > end)
                d = end - pos;
        }
        return d;
    }

    public final int getScrollRangeX()
    {
        // Content smaller than the viewport gives a range of 0, so it can't scroll.
        return Math.max(0, getExtentX() - getHorizontalSpace());
    }

    public final int getScrollRangeY()
    {
        return Math.max(0, getExtentY() - getVerticalSpace());
    }

    public final int getExtentX()
    {
        return m_physicalExtentX;
    }

    public final int getExtentY()
    {
        return m_physicalExtentY;
    }

    public final void clampScrollPosition(float scale, int horizontalSpace, int verticalSpace, Point pos)
    {
        // The scrolling space is the extent less the viewport's width/height.
        // (All of this is normalized to the top-left corner of the canvas.)
        int maxDx = (int) Math.ceil(scale * m_extentX - horizontalSpace);
        int maxDy = (int) Math.ceil(scale * m_extentY - verticalSpace);
        // The max is applied last, so when the content is smaller than the viewport the position
        // is 0.
        pos.x = Math.max(0, Math.min(pos.x, maxDx));
        pos.y = Math.max(0, Math.min(pos.y, maxDy));
    }

    public final void clampScrollPosition(int horizontalSpace, int verticalSpace)
    {
        // The scrolling space is the extent less the viewport's width/height.
        // (All of this is normalized to the top-left corner of the canvas.)
        m_physicalScrollX = Math.min(m_physicalScrollX, Math.max(0, m_physicalExtentX - horizontalSpace));
        m_physicalScrollY = Math.min(m_physicalScrollY, Math.max(0, m_physicalExtentY - verticalSpace));
        // Canvas scroll is set equal to physical scroll, which matches the case where the canvas
        // scale is 1.
        m_canvasScrollX = m_physicalScrollX;
        m_canvasScrollY = m_physicalScrollY;
    }

    /** Calculates information necessary for the start of a scale operation. */
    public final void prepareScaleStart()
    {
        m_recyclerView.setPivotX(m_focusX);
        m_recyclerView.setPivotY(m_focusY);
        // onScale computes every new scroll from these start values.
        m_oldPhysicalScrollX = m_physicalScrollX;
        m_oldPhysicalScrollY = m_physicalScrollY;
    }

    /**
     * Return an AnimatorSet which manages scaling and scrolling from the current scale and
     * scroll positions to the given scale and fitPosition.
     * @param scale The scale to scale to.
     * @param fitPosition The point to scroll to.
     * @param fitWidget The widget that we are finally intending to be at at the end of this
     *                  animation.
     * @return AnimatorSet which animates to the given position at the given scale.
     */
    public final AnimatorSet buildAnimatorSet(float scale, Point fitPosition, Widget fitWidget)
    {
        AnimatorSet animSet = new AnimatorSet();

        // This sets the pivot and the start scroll that onScale measures from, so it must run
        // before any animated value is applied.
        calculateFocusPoint(scale, fitPosition, fitWidget);

        animSet.play(ObjectAnimator.ofFloat(this, "animationScale", getScale(), scale))
            .with(ObjectAnimator.ofInt(this, "animationScrollX", m_physicalScrollX, fitPosition.x))
            .with(ObjectAnimator.ofInt(this, "animationScrollY", m_physicalScrollY, fitPosition.y));

        // 500 ms with deceleration. The scale and both scrolls run together under one
        // interpolator.
        animSet.setDuration(500);
        animSet.setInterpolator(new DecelerateInterpolator());

        animSet.addListener(new AnimatorListenerAdapter()
        {
            private boolean m_cancelled;

            @Override
            public void onAnimationEnd(Animator animator)
            {
                if (m_cancelled)
                    return;
                m_scaling = false;
                m_ignoreScrollRange = false;
                // Folds the canvas scale into the widget scale. This resets the canvas scale to 1
                // and forces every view to be rebound at the new scale. A cancelled animation
                // skips this and leaves the canvas scale as it was.
                setScale(scale);
                m_recyclerView.requestLayout();
                m_currentAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {
                m_cancelled = true;
                m_scaling = false;
                m_ignoreScrollRange = false;
                m_currentAnimator = null;
            }
        });

        return animSet;
    }

    /**
     * Calculates the zoom scale amount and position.
     * @param fit The fitWidget of the widget that we were most recently fitted to, or the one
     *            that we are requesting be fit to at the end of the animation in question.
     * @param position Expected to be fully allocated, and on return the values indicate the
     *                 scroll position to which to scale to.
     * @param horizontalSpace How wide the canvas is.
     * @param verticalSpace How tall the canvas is.
     * @return The scale amount to use.
     */
    public final float calculateFitScaleAndPosition(Widget fit, Point position, int horizontalSpace, int verticalSpace)
    {
        float scale;

        if (!m_fitInfo.fitsScreen)
        {
            // Scale so that the widget's width fills the screen, up to the maximum scale.
            scale = (float) (horizontalSpace / (double) (Assume.notNull(fit).getWidth() * m_columnWidthFactorInPixels + m_widgetMargin));
            // 3 is the maximum scale used throughout. Example: a 1080 px screen and a two-column
            // widget with 200 px units and a 10 px margin give 1080 / 410, about 2.63.
            scale = Math.min(3.0f, scale);

            calculateWidgetScaledBounds(m_rectCache, scale, fit);

            // Now, we position the dashboard according to the y-focus, so long as that gives
            // a valid position. Otherwise snap to the appropriate side.
            position.x = m_rectCache.left - (horizontalSpace - m_rectCache.width()) / 2;
            // A widget taller than the screen keeps the tapped point at its original screen
            // offset. It snaps to the widget's top or bottom when that offset would leave space
            // beyond the widget.
            if (m_rectCache.height() > verticalSpace)
            {
                // We take the percentage from the top (mapped just into this widget),
                int ySnap = (int) Math.ceil(m_rectCache.height() * m_fitInfo.yPercentInFitItem);
                if (ySnap <= m_fitInfo.yFocus)
                    position.y = m_rectCache.top - m_widgetMargin;
                else if ((m_rectCache.height() - ySnap) < (verticalSpace - m_fitInfo.yFocus))
                    position.y = m_rectCache.bottom - verticalSpace;
                else
                    position.y = m_rectCache.top - m_widgetMargin + (ySnap - m_fitInfo.yFocus);
            }
            else
            {
                // A shorter widget is centred vertically, within the dashboard's valid scroll
                // range.
                position.y = Math.min(Math.max(0, m_rectCache.top - (verticalSpace - m_rectCache.height()) / 2),
                    Math.max(0, (int) Math.ceil(m_extentY * scale) - verticalSpace));
            }

            // Now, restrict the scroll position to what's actually available.
            clampScrollPosition(scale, horizontalSpace, verticalSpace, position);

            // Remember the position, so that we know whether the user has scrolled
            // significantly since.
            m_fitInfo.lastWidgetScrollPosition.set(position.x, position.y);
        }
        else
        {
            // Fitting the whole dashboard uses the same scale that sets m_minScale for this width,
            // up to the maximum scale.
            scale = Math.min(3.0f, (float) (horizontalSpace / (double) getTotalWidth()));

            // When fitting the whole dashboard, we just fill the screen width
            // and make sure that the y-focus's position on screen is preserved.
            position.x = 0;

            // The tapped point's fraction of the dashboard height, at the target scale. The three
            // cases below mirror those for a tall widget.
            int ySnap = (int) Math.ceil(m_fitInfo.yPercentInFitItem * m_extentY * scale);
            int yEnd = (int) Math.ceil(m_extentY * scale);
            if (ySnap <= m_fitInfo.yFocus)
                position.y = 0;
            else if ((yEnd - ySnap) < (verticalSpace - m_fitInfo.yFocus))
                position.y = yEnd - verticalSpace;
            else
                position.y = ySnap - m_fitInfo.yFocus;

            // Now, restrict the scroll position to what's actually available.
            clampScrollPosition(scale, horizontalSpace, verticalSpace, position);
        }

        return scale;
    }

    /**
     * Remembers what the dashboard was last fitted to, so the fit survives width changes and state
     * restore.
     */
    public class FitInfo
    {
        /** Whether the whole dashboard is fitted to the screen. */
        public boolean fitsScreen = true;

        public Widget fitWidget;
        public long fitWidgetId;

        // The scroll position after the last fit to a widget, used to detect whether
        // the user has scrolled away from it since.
        public final Point lastWidgetScrollPosition = new Point();

        // The relative position of the focus point within the fit item.
        public float yPercentInFitItem;
        // The y-pixel-distance from the top of the screen for the y-value from which we calculate
        // the y-percent.
        public int yFocus;

        // The width of the screen which was last measured.
        public int screenWidth;

        public void clear()
        {
            // A cleared fit is neither whole-screen nor widget, and the remembered width of 0
            // forces re-evaluation.
            fitsScreen = false;
            fitWidget = null;
            lastWidgetScrollPosition.x = 0;
            lastWidgetScrollPosition.y = -1;
            yPercentInFitItem = 0;
            yFocus = -1;
            screenWidth = 0;
        }

        public void updateFitWidget(View view, Widget fitWidget, int yFocus)
        {
            // Fitting to the widget that is already fitted zooms out to the whole dashboard.
            fitsScreen = (fitWidget == null || (this.fitWidget != null && fitWidget.getId() == this.fitWidget.getId()));
            // Fitting the widget that is already fitted, or passing no widget, switches to fitting
            // the whole dashboard.
            if (!fitsScreen)
            {
                this.fitWidget = fitWidget;
                // The tap's fraction of the view's height, later mapped onto the widget at the
                // target scale.
                yPercentInFitItem = yFocus / (float) Assume.notNull(view).getHeight();
                // Converts the tap from view coordinates into RecyclerView coordinates.
                this.yFocus = view.getTop() + yFocus;
            }
            else
            {
                this.fitWidget = null;
                lastWidgetScrollPosition.x = 0;
                lastWidgetScrollPosition.y = -1;
                if (fitWidget == null)
                {
                    this.yFocus = yFocus;
                    // Records the tap's fraction of the whole dashboard height. An empty extent
                    // falls back to 1.
                    yPercentInFitItem = (m_physicalExtentY > 0) ? ((float) (m_physicalScrollY + this.yFocus) / m_physicalExtentY) : 1.0f;
                }
                else
                {
                    this.yFocus = Assume.notNull(view).getTop() + yFocus;
                    yPercentInFitItem = (m_physicalExtentY > 0) ? ((float) (m_physicalScrollY + this.yFocus) / m_physicalExtentY) : 1.0f;
                }
            }
        }

        public void recordScreenWidth(int screenWidth)
        {
            this.screenWidth = screenWidth;
        }

        public boolean hasScrollPositionChange()
        {
            // Moves of 5 px or less still count as staying at the fitted position.
            return Math.abs(m_physicalScrollX - lastWidgetScrollPosition.x) > 5 || Math.abs(m_physicalScrollY - lastWidgetScrollPosition.y) > 5;
        }

        public boolean needToRefitWidget(int width)
        {
            // A refit only happens when the width changed and the user hasn't scrolled away from
            // the fit.
            return (fitWidget != null && width != screenWidth && !hasScrollPositionChange());
        }

        public void restore(Bundle inState)
        {
            fitsScreen = inState.getBoolean("desktopFitInfoFitScreen", true);
            // restoreFitWidget resolves this id to a widget once data is loaded.
            fitWidgetId = inState.getLong("desktopFitInfoFitWidgetId", -1);
            lastWidgetScrollPosition.x = inState.getInt("desktopFitInfoLastWidgetScrollX", 0);
            lastWidgetScrollPosition.y = inState.getInt("desktopFitInfoLastWidgetScrollY", -1);
            yPercentInFitItem = inState.getFloat("desktopFitInfoYPercent", 0.0f);
            yFocus = inState.getInt("desktopFitInfoYFocus", -1);
            screenWidth = inState.getInt("desktopFitInfoScreenWidth", 0);
        }

        public void save(Bundle outState)
        {
            outState.putBoolean("desktopFitInfoFitScreen", fitsScreen);
            // The id is only written for a widget fit. Restore then reads its own default.
            if (fitWidget != null)
                outState.putLong("desktopFitInfoFitWidgetId", fitWidget.getId());
            outState.putInt("desktopFitInfoLastWidgetScrollX", lastWidgetScrollPosition.x);
            outState.putInt("desktopFitInfoLastWidgetScrollY", lastWidgetScrollPosition.y);
            outState.putFloat("desktopFitInfoYPercent", yPercentInFitItem);
            outState.putInt("desktopFitInfoYFocus", yFocus);
            outState.putInt("desktopFitInfoScreenWidth", screenWidth);
        }
    }
}
