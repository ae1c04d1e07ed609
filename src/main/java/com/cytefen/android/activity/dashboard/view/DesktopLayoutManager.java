package com.cytefen.android.activity.dashboard.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.Keep;
import androidx.recyclerview.widget.RecyclerView;

import com.cytefen.android.R;
import com.cytefen.android.activity.dashboard.WidgetActionListener;
import com.cytefen.android.model.widgets.Widget;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.MathUtil;

/**
 * Layout manager that uses the logical location and size of widgets to lay them out on a scrollable, scalable canvas.
 */
final class DesktopLayoutManager extends RecyclerView.LayoutManager {
    /**
     * Listener that is passed to child WidgetViews.
     */
    private WidgetActionListener m_widgetActionListener;
    private DisplayData m_displayData;
    private boolean m_redrawEverything;

    /**
     * Canvas and widget scale values. Together these give the scale that the canvas is currently displayed at.
     *
     * Widget scale is used to scale the *rects* of child views during layout. Canvas scale is applied on top of it
     * while scaling is in progress, and is folded back into the widget scale when the scale is set.
     */
    private float m_canvasScale = 1,
                  m_widgetScale = 1;

    /**
     * The scroll position in pixels.
     */
    private int m_physicalScrollX,
                m_physicalScrollY;

    /**
     * The scroll position recorded when scaling starts. Used to compute the new scroll position during scaling.
     */
    private int m_oldPhysicalScrollX, m_oldPhysicalScrollY;

    /**
     * The extent in the x/y position in pixels. Updated whenever scaling is updated.
     */
    private int m_physicalExtentX, m_physicalExtentY;

    /**
     * The scroll position in canvas coordinates.
     */
    private int m_canvasScrollX, m_canvasScrollY;

    /**
     * The extents of the widget grid at a scale of 1. Updated whenever the widget data changes.
     */
    private int m_extentX, m_extentY;

    /**
     * The column bounds of the widgets.
     */
    private int m_leftmostWidgetStartColumn, m_rightmostWidgetEndColumn;

    /**
     * Conversion factors that convert from logical locations to physical locations.
     */
    private int m_columnWidthFactorInPixels, m_rowHeightFactorInPixels;

    /**
     * Row that the top of the topmost widget begins at
     */
    private int m_topmostWidgetStartRow;

    private final int m_widgetMargin;

    /**
     * The x/y location where we'd like our scaling to be centered on
     */
    private float m_focusX, m_focusY;

    private boolean m_scaling;
    private final RecyclerView m_recyclerView;
    private float m_minScale = 0.2f;

    /**
     * Saved when onMeasure is called so it can be used outside of layout passes.
     */
    private RecyclerView.Recycler m_recycler;
    private boolean m_scrollEnabled = true;

    private Animator m_currentAnimator;

    /**
     * This flag is used to bypass scroll bounds checking during zoom animations.
     */
    private boolean m_ignoreScrollRange;

    /**
     * This object stores info about what the last fit-to-screen type action was (zooming in, scaling canvas to the size
     * of the view etc.). It helps us refit the view as size changes.
     */
    private final FitInfo m_fitInfo = new FitInfo();

    /**
     * Reusable Rect objects, kept as temporaries that allow us to not create Rect objects for every potentially
     * visibility check for every node during scrolls and layouts.
     */
    private final Rect m_rectCache = new Rect();

    /**
     * Reusable point object
     */
    private final Point m_pointCache = new Point();

    DesktopLayoutManager(Context context, RecyclerView recyclerView) {
        m_widgetMargin = context.getResources().getDimensionPixelSize(R.dimen.widget_margin);
        m_recyclerView = recyclerView;
    }

    /**
     * The conversion factors must be set before the extents are computed from them. The adapter
     * must already be a DashboardAdapter holding the new data.
     */
    void setData(DisplayData displayData, WidgetActionListener widgetActionListener) {
        m_displayData = displayData;
        m_widgetActionListener = widgetActionListener;

        // set up the logical to physical position conversion factors
        m_columnWidthFactorInPixels = m_displayData.getWidgetMinColumnUnitWidth();
        // Example: a column unit of 100 px and an aspect ratio of 1.0 give round(95.0) = 95 px per
        // row.
        m_rowHeightFactorInPixels =  (int)Math.round(m_columnWidthFactorInPixels * 0.95 / m_displayData.widgetAspectRatio);

        // --- update physical/logical extents and restore the fit widget
        calculateLogicalExtent();

        forceRecalculateFitInfo();
        restoreFitWidget();

        // Take care of the old views.
        if (m_recycler != null) {
            // The views are scrapped and then the recycler is cleared, so no view bound to old
            // data is reused.
            detachAndScrapAttachedViews(m_recycler);

            // Clear the recycler so stale views aren't reused for the new data.
            m_recycler.clear();
        }
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollHorizontallyBy(int delta, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // While pinching, only onScale moves the scroll.
        if (!m_scrollEnabled) {
            return 0;
        }

        // Children are positioned in canvas coordinates, which are the physical scroll divided by
        // the canvas scale. The difference between the floored values before and after is how far
        // the existing children move. Example: scroll 101 at canvas scale 2 is canvas position 50.
        int oldValue = (int) Math.floor(m_physicalScrollX / m_canvasScale);
        int consumed = scrollXBy(delta);

        // Nothing new is coming into view if we aren't moving
        if (consumed != 0) {
            int newValue = (int) Math.floor(m_physicalScrollX / m_canvasScale);
            fillVisibleChildren(recycler, getHorizontalSpace(), getVerticalSpace(), newValue - oldValue, 0);
        }
        return consumed;
    }

    @Override
    public int scrollVerticallyBy(int delta, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (!m_scrollEnabled) {
            return 0;
        }

        int oldValue = (int) Math.floor(m_physicalScrollY / m_canvasScale);
        int consumed = scrollYBy(delta);

        // Nothing new is coming into view if we aren't moving
        if (consumed != 0) {
            int newValue = (int) Math.floor(m_physicalScrollY / m_canvasScale);
            fillVisibleChildren(recycler, getHorizontalSpace(), getVerticalSpace(), 0, newValue - oldValue);
        }
        return consumed;
    }

    @Override
    public int computeHorizontalScrollOffset(RecyclerView.State state) {
        return m_physicalScrollX;
    }

    @Override
    public int computeHorizontalScrollExtent(RecyclerView.State state) {
        return getHorizontalSpace();
    }

    @Override
    public int computeHorizontalScrollRange(RecyclerView.State state) {
        return getExtentX();
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        return m_physicalScrollY;
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        return getVerticalSpace();
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        return getExtentY();
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        m_recycler = recycler;
        super.onMeasure(recycler, state, widthSpec, heightSpec);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Measuring may change the scale and clamp the scroll, so it has to come before filling.
        measureAllChildren(m_recyclerView.getMeasuredWidth(), m_recyclerView.getMeasuredHeight());
        fillVisibleChildren(recycler, getHorizontalSpace(), getVerticalSpace(), 0, 0);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        // Cancel the running animation so it doesn't keep applying to this layout manager
        if (m_currentAnimator != null) {
            m_currentAnimator.cancel();
        }

        super.onDetachedFromWindow(view, recycler);
    }

    /**
     * Set the scale on the layout. This is *not* relative scaling. All previously held scaling will be erased and
     * the value specified will denote how much we will alter the size of our children as we perform layout.
     */
    public void setScale(final float scale) {
        m_canvasScale = 1;
        m_widgetScale = scale;
        m_redrawEverything = true;

        // Ceiling lets the last partial pixel be scrolled into view. Example: extent 1001 at scale
        // 0.5 becomes 501.
        m_physicalExtentX = (int) Math.ceil(m_extentX * scale);
        m_physicalExtentY = (int) Math.ceil(m_extentY * scale);

        // This copy is only exact because the canvas scale was just reset to 1.
        m_canvasScrollX = m_physicalScrollX;
        m_canvasScrollY = m_physicalScrollY;
    }

    /**
     * get the current scale. This method converts the scale from a canvas/widget mixed scale to just one which is the
     * overall current scale of the canvas.
     */
    public float getScale() {
        if (m_canvasScale == 1) {
            return m_widgetScale;
        }
        if (m_widgetScale == 1) {
            return m_canvasScale;
        }

        return m_canvasScale * m_widgetScale;
    }

    float getCanvasScale() {
        return m_canvasScale;
    }

    void onScaleStart(float focusX, float focusY) {
        m_scaling = true;
        // Scrolling is turned back on in onScaleEnd.
        m_scrollEnabled = false;

        m_focusX = focusX;
        m_focusY = focusY;

        prepareScaleStart();
    }

    public void onScale(float scaleFactorX, float scaleFactorY) {
        int oldX = m_physicalScrollX;
        int oldY = m_physicalScrollY;
        int oldCanvasScrollX = m_canvasScrollX,
            oldCanvasScrollY = m_canvasScrollY;

        // The two factors are averaged into one uniform scale. The clamp bounds the overall scale
        // (canvas * widget) to m_minScale..3. Example: with widget scale 2 and a minimum of 0.2,
        // the canvas scale may range from 0.1 to 1.5.
        float newScale = m_canvasScale * (scaleFactorX + scaleFactorY) / 2;
        newScale = MathUtil.clamp(newScale, m_minScale / m_widgetScale, 3.0f / m_widgetScale);

        // A clamped or unchanged scale would only cause a needless relayout.
        if (Math.abs(newScale - m_canvasScale) < 1e-6f) {
            return;
        }

        setCanvasScale(newScale);

        // calculate scroll offset based on the positions of the source and destination
        int amountToScrollX = (int) Math.floor((m_oldPhysicalScrollX + m_focusX) * m_canvasScale - m_focusX);
        int amountToScrollY = (int) Math.floor((m_oldPhysicalScrollY + m_focusY) * m_canvasScale - m_focusY);
        scrollXBy(amountToScrollX - oldX);
        scrollYBy(amountToScrollY - oldY);

        // Without a recycler, only move the existing children
        int modCanvasScrollX = m_canvasScrollX - oldCanvasScrollX;
        int modCanvasScrollY = m_canvasScrollY - oldCanvasScrollY;
        // m_recycler is only set in onMeasure, so it is null before the first measure.
        if (m_recycler != null) {
            fillVisibleChildren(m_recycler, getHorizontalSpace(), getVerticalSpace(), modCanvasScrollX, modCanvasScrollY);
        } else {
            scrollChildren(modCanvasScrollX, modCanvasScrollY);
        }
    }

    void onScaleEnd() {
        m_fitInfo.clear();
        // getScale() is evaluated before setScale resets m_canvasScale to 1, so the gesture's
        // canvas scale is folded into the widget scale. fitInfo.clear() also zeroes screenWidth,
        // so the next measure re-checks the scale against the new minimum.
        setScale(getScale());
        m_scaling = false;
        m_scrollEnabled = true;
    }

    boolean isScaling() {
        return m_scaling;
    }

    /**
     * Focuses the canvas scrolling on the bounds of the widget associated with the widgetView
     */
    void zoomToWidgetView(View widgetView, Widget widget, int touchPointInfoWidgetY) {

        if (m_currentAnimator != null) {
            m_currentAnimator.cancel();
        }

        // This must run before calculateFitScaleAndPosition, which reads fitsScreen, yFocus and
        // yPercentInFitItem from m_fitInfo.
        m_fitInfo.updateFitWidget(widgetView, widget, touchPointInfoWidgetY);

        // m_pointCache receives the target scroll, and buildAnimatorSet reads it from there.
        float fitScale = calculateFitScaleAndPosition(widget, m_pointCache, getHorizontalSpace(), getVerticalSpace());

        AnimatorSet animation = buildAnimatorSet(fitScale, m_pointCache, widget);

        m_scaling = true;
        // While the animation runs, the extents change with the scale, so an intermediate scroll
        // can lie outside the range for the current scale. Clamping it would pull the animation
        // off its target.
        m_ignoreScrollRange = true;
        animation.start();

        // Stored so a later zoom or detaching the view can cancel it.
        m_currentAnimator = animation;
    }

    /**
     * Resets the layout to fit the whole screen, with no scroll and no scaling.
     */
    void reset() {
        m_fitInfo.clear();
        // clear() leaves fitsScreen false, so it is set again here.
        m_fitInfo.fitsScreen = true;

        // Reset physical scroll *and* canvas scale/position as well.
        m_physicalScrollX = 0;
        m_physicalScrollY = 0;
        m_oldPhysicalScrollX = 0;
        m_oldPhysicalScrollY = 0;

        m_canvasScrollX = 0;
        m_canvasScrollY = 0;

        m_canvasScale = 1;
        m_widgetScale = 1;
    }

    void restorePosition(Bundle savedInstanceState) {
        m_fitInfo.restore(savedInstanceState);
        m_physicalScrollX = savedInstanceState.getInt("desktopScrollX", 0);
        m_physicalScrollY = savedInstanceState.getInt("desktopScrollY", 0);
        // setScale copies the physical scroll into the canvas scroll, so the scroll has to be
        // restored first. A missing key keeps the current scale.
        setScale(savedInstanceState.getFloat("desktopScale", getScale()));
    }

    void savePosition(Bundle outstate) {
        m_fitInfo.save(outstate);
        outstate.putInt("desktopScrollX", m_physicalScrollX);
        outstate.putInt("desktopScrollY", m_physicalScrollY);
        outstate.putFloat("desktopScale", getScale());
    }

    /**
     * main sizing logic is here
     */
    private void measureAllChildren(int totalWidth, int totalHeight) {
        int width = totalWidth - getPaddingLeft() - getPaddingRight();
        int height = totalHeight - getPaddingTop() - getPaddingBottom();
        // setMinimumScale and the branch below both compare against the previous screen width.
        // recordScreenWidth must stay last, or neither would see the change.
        setMinimumScale(width);

        if (m_fitInfo.screenWidth != width) {
            float newScale;
            float currentScale = getScale();

            // remember the old scroll position so the children can be moved after clamping
            int oldScrollX = m_physicalScrollX;
            int oldScrollY = m_physicalScrollY;

            // The screen width changed: refit the whole screen or the fit widget if there is one
            if (m_fitInfo.fitsScreen) {
                // The same upper bound of 3 as pinch scaling.
                newScale = Math.min(3.0f, getScaleFitTotalWidth(width));
            } else if (m_fitInfo.needToRefitWidget(width)) {
                newScale = calculateFitScaleAndPosition(m_fitInfo.fitWidget, m_pointCache, width, height);
                m_physicalScrollX = m_pointCache.x;
                m_physicalScrollY = m_pointCache.y;
            } else {
                // More generic resetting of the minimum scale
                newScale = Math.max(currentScale, m_minScale);
            }

            // setScale sets m_redrawEverything, so the next fill rebuilds every child. Only the
            // unchanged-scale branch has to move the existing children by hand.
            if (newScale != currentScale) {
                setScale(newScale);
                clampScrollPosition(width, height);
            } else {
                clampScrollPosition(width, height);

                // Move the existing children if clamping changed the scroll position
                if (oldScrollX != m_physicalScrollX || oldScrollY != m_physicalScrollY) {
                    scrollChildren(m_physicalScrollX - oldScrollX, m_physicalScrollY - oldScrollY);
                }
            }
        }

        m_fitInfo.recordScreenWidth(width);
    }

    /**
     * Call this after updating the widget and adapter data so we can restore the fitInfo
     */
    private void forceRecalculateFitInfo() {
        // A width of 0 never matches a measured width, so the next measure recomputes the minimum
        // scale and refits.
        m_fitInfo.screenWidth = 0;
    }

    /**
     * This should be called after the adapter data is set up. Restores the fit widget that we saved instance state for.
     */
    private void restoreFitWidget() {
        // The adapter must already hold the new data, since ids are matched against its items.
        if (m_fitInfo.fitWidgetId != 0) {
            DashboardAdapter adapter = (DashboardAdapter) m_recyclerView.getAdapter();
            int itemCount = adapter.getItemCount();
            for (int i = 0; i < itemCount; i++) {
                Widget widget = adapter.getItem(i);
                if (widget.getId() == m_fitInfo.fitWidgetId) {
                    m_fitInfo.fitWidget = widget;
                    break;
                }
            }
        }
    }

    private float getScaleFitTotalWidth(int width) {
        // Example: a 1000 px width and a total width of 2000 give 0.5.
        return (float) ((double) width / getTotalWidth());
    }

    private void setMinimumScale(int width) {
        if (width != m_fitInfo.screenWidth) {
            // Zooming out stops at fitting the dashboard to the width, but never above 1. Example:
            // a fit of 0.4 gives a minimum of 0.4, and a fit of 1.5 gives 1.
            m_minScale = Math.min(1, getScaleFitTotalWidth(width));
        }
    }

    private void setCanvasScale(float scale) {
        m_canvasScale = scale;
        scale = getScale();

        // Update extents using the current scale!
        m_physicalExtentX = (int) Math.ceil(m_extentX * scale);
        m_physicalExtentY = (int) Math.ceil(m_extentY * scale);
    }

    private int getVerticalSpace() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private int getHorizontalSpace() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private void calculateLogicalExtent() {
        DashboardAdapter adapter = (DashboardAdapter) m_recyclerView.getAdapter();
        // With no widgets, the MAX_VALUE seeds in the bound loops would be left in place, so
        // everything is zeroed here instead.
        if (adapter.getItemCount() <= 0) {
            m_leftmostWidgetStartColumn = 0;
            m_rightmostWidgetEndColumn = 0;
            m_topmostWidgetStartRow = 0;
            m_extentX = 0;
            m_extentY = 0;
            m_physicalExtentX = 0;
            m_physicalExtentY = 0;
            return;
        }

        // Get the columns/rows bounds of the widget.
        calculateColumnRowBounds(adapter);
        calculateTotalBounds(adapter);
    }

    private void calculateColumnRowBounds(DashboardAdapter adapter) {
        int itemCount = adapter.getItemCount();

        int leftmostWidgetStartColumn = Integer.MAX_VALUE;
        int rightmostWidgetEndColumn = 0;
        int topmostWidgetStartRow = Integer.MAX_VALUE;
        for (int i = 0; i < itemCount; i++) {
            Widget widget = adapter.getItem(i);
            leftmostWidgetStartColumn = Math.min(leftmostWidgetStartColumn, widget.getXPosition());
            // The end column is inclusive. Example: x 2 with width 3 covers columns 2 to 4. The
            // seed of 0 assumes columns are not negative.
            rightmostWidgetEndColumn = Math.max(rightmostWidgetEndColumn,
                    widget.getXPosition() + widget.getWidth() - 1);
            topmostWidgetStartRow = Math.min(topmostWidgetStartRow, widget.getYPosition());
        }

        m_leftmostWidgetStartColumn = leftmostWidgetStartColumn;
        m_rightmostWidgetEndColumn = rightmostWidgetEndColumn;
        m_topmostWidgetStartRow = topmostWidgetStartRow;
    }

    private void calculateTotalBounds(DashboardAdapter adapter) {
        int itemCount = adapter.getItemCount();

        int maxY = 0;
        int minX = Integer.MAX_VALUE;
        int maxX = 0;
        // At scale 1 the extents are unscaled pixels, and they are scaled later.
        float scale = 1;
        for (int i = 0; i < itemCount; i++) {
            Widget widget = adapter.getItem(i);
            calculateWidgetScaledBounds(m_rectCache, scale, widget);
            minX = Math.min(minX, m_rectCache.left);
            maxX = Math.max(maxX, m_rectCache.right);
            maxY = Math.max(maxY, m_rectCache.bottom);
        }

        // rect.left already includes one margin, so subtracting minX removes it and 2 * margin
        // adds both sides back. Example: one widget spanning 2 columns of 100 px with a margin of
        // 10 has left 10 and right 200, giving an extent of 210. For Y, maxY already carries the
        // top margin.
        m_extentX = maxX - minX + 2 * m_widgetMargin;
        m_extentY = maxY + m_widgetMargin;

        // Also set up the extents at the current scale
        float currentScale = getScale();
        m_physicalExtentX = (int) Math.ceil(m_extentX * currentScale);
        m_physicalExtentY = (int) Math.ceil(m_extentY * currentScale);
    }

    /**
     * Remove views that are scrolled off the visible screen, or all views if everything has to be redrawn.
     */
    private void scrapChildrenOutOfView(RecyclerView.Recycler recycler, int horizontalSpace, int verticalSpace) {
        // setScale sets this flag. It is consumed here, and every child is scrapped so each is
        // laid out again at the new scale.
        if (m_redrawEverything) {
            m_redrawEverything = false;
            detachAndScrapAttachedViews(recycler);
            return;
        }

        // check bounds of all kept children...
        float scale = m_widgetScale;
        // The loop runs backwards because detachAndScrapView removes the child from the list being
        // walked.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            // If out of bounds, scrap the view and clear this spot.
            final View child = getChildAt(i);

            Widget widget = ((WidgetView)child).getWidget();
            calculateWidgetScaledBounds(m_rectCache, scale, widget);
            if (!isVisible(m_rectCache, horizontalSpace, verticalSpace)) {
                detachAndScrapView(child, recycler);
            }
        }
    }

    private void scrollChildren(int deltaX, int deltaY) {
        if (deltaY != 0) {
            // Content moves opposite to the scroll.
            offsetChildrenVertical(-deltaY);
        }

        if (deltaX != 0) {
            offsetChildrenHorizontal(-deltaX);
        }
    }

    /**
     * Simple check to see if the view is holding a view corresponding to a particular widget.
     */
    private boolean isWidgetViewAttached(Widget widget) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            final View child = getChildAt(i);

            // Is this this child? If so, a view does exist for this widget..
            Widget candidateWidget = ((WidgetView)child).getWidget();
            // A different Widget instance with the same id counts as attached.
            if (candidateWidget == widget || candidateWidget.getId() == widget.getId()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Lays out a new view at the given itemPosition in the adapter, offset by the current scroll position.
     * Expects m_rectCache to hold the scaled bounds of the widget.
     */
    private void layoutNewView(RecyclerView.Recycler recycler, float scale, int itemPosition) {
        View v = recycler.getViewForPosition(itemPosition);

        // Modulate the existing view by its intended scale
        WidgetView widgetView = (WidgetView) v;
        widgetView.setZoomScale(scale);
        widgetView.setWidgetActionListener(m_widgetActionListener);

        // Views that can handle an unspecified height are measured without a height limit first, to find out
        // whether they have to be shrunk to fit, then measured again at the exact height.
        int wSpec = View.MeasureSpec.makeMeasureSpec(m_rectCache.width(), View.MeasureSpec.EXACTLY);
        int hSpec =  View.MeasureSpec.makeMeasureSpec(m_rectCache.height(), View.MeasureSpec.EXACTLY);
        boolean ignoreHeight = widgetView.canHandleUnspecifiedHeight();

        // canHandleUnspecifiedHeight views are measured unbounded first, so markShrunk can compare
        // their natural height with the slot.
        v.measure(wSpec, ignoreHeight
                ? View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                : hSpec);
        widgetView.markShrunk(v.getMeasuredHeight() > m_rectCache.height());
        if (ignoreHeight) {
            v.measure(wSpec, View.MeasureSpec.makeMeasureSpec(m_rectCache.height(), View.MeasureSpec.EXACTLY));
        }

        // The view must be added before layoutDecorated positions it.
        addView(v);

        // Offset the rect by the scroll position, in canvas coordinates
        m_rectCache.offset( -(int) Math.floor(m_physicalScrollX / m_canvasScale),
                            -(int) Math.floor(m_physicalScrollY / m_canvasScale));
        layoutDecorated(v, m_rectCache.left, m_rectCache.top, m_rectCache.right, m_rectCache.bottom);
    }

    /**
     * Fill the screen with whatever elements were not scrolled onto the screen.
     */
    private void fillNewSpace(RecyclerView.Recycler recycler, int horizontalSpace, int verticalSpace) {
        DashboardAdapter adapter = (DashboardAdapter) m_recyclerView.getAdapter();
        int itemCount = adapter.getItemCount();

        float scale = m_widgetScale;
        for (int i = 0; i < itemCount; i++) {
            Widget widget = adapter.getItem(i);
            calculateWidgetScaledBounds(m_rectCache, scale, widget);

            if (isVisible(m_rectCache, horizontalSpace, verticalSpace) && !isWidgetViewAttached(widget)) {
                layoutNewView(recycler, scale, i);
            }
        }
    }

    private void fillVisibleChildren(RecyclerView.Recycler recycler, int horizontalSpace, int verticalSpace,
                                     int modCanvasX, int modCanvasY) {
        // The scrap and fill between start and end are one request set of the bitmap cache.
        m_displayData.getBitmapCache().startRequestSet();

        scrapChildrenOutOfView(recycler, horizontalSpace, verticalSpace);

        // Children are moved after scrapping so only the kept ones shift. Views added by
        // fillNewSpace are laid out at the current scroll already.
        if (modCanvasX != 0 || modCanvasY != 0) {
            scrollChildren(modCanvasX, modCanvasY);
        }

        fillNewSpace(recycler, horizontalSpace, verticalSpace);

        m_displayData.getBitmapCache().endRequestSet();
    }


    /**
     * Gets a rect defining the absolute bounds belonging to the widget provided
     * @param rectDest The rect where the bounds will be set
     * @param widget The widget for which we're interested in calculating the bounds
     */
    private void calculateWidgetScaledBounds(Rect rectDest, float scale, Widget widget) {
        // column/row offsets of widget
        int offsetX = widget.getXPosition() - m_leftmostWidgetStartColumn;
        int offsetY = widget.getYPosition() - m_topmostWidgetStartRow;

        // position using pixel locations
        int leftX = offsetX * m_columnWidthFactorInPixels + m_widgetMargin;
        int topY = offsetY * m_rowHeightFactorInPixels + m_widgetMargin;

        int rightX = leftX + getActualWidth(widget.getWidth());
        int bottomY = topY + getActualHeight(widget.getHeight());

        // Flooring the start and ceiling the end keeps the scaled rect from losing a partial
        // pixel. Example: at scale 0.5, leftX 15 becomes 7 and rightX 25 becomes 13.
        rectDest.left = (int) Math.floor(scale * leftX);
        rectDest.top = (int) Math.floor(scale * topY);
        rectDest.right = (int) Math.ceil(scale * rightX);
        rectDest.bottom = (int) Math.ceil(scale * bottomY);
    }

    private int getTotalWidth() {
        // +1 because the end column is inclusive.
        int totalColumns = m_rightmostWidgetEndColumn - m_leftmostWidgetStartColumn + 1;
        int totalWidth = m_displayData.getWidgetMinColumnUnitWidth() * totalColumns;
        totalWidth += m_widgetMargin;
        return totalWidth;
    }

    private int getActualWidth(int spanX) {
        // Subtracting one margin leaves that gap before the next widget. Example: a span of 3
        // columns of 100 px with a margin of 10 is 290 px wide.
        return (spanX * m_columnWidthFactorInPixels) - m_widgetMargin;
    }

    private int getActualHeight(int spanY) {
        return (spanY * m_rowHeightFactorInPixels) - m_widgetMargin;
    }

    private boolean isVisible(Rect rect, int horizontalSpace, int verticalSpace) {
        // The visible window is converted to canvas coordinates, flooring the start and ceiling
        // the end so partly visible widgets count. Rect.intersects excludes rects that only touch
        // an edge.
        return rect.intersects((int)Math.floor(m_physicalScrollX / m_canvasScale),
                               (int)Math.floor(m_physicalScrollY / m_canvasScale),
                               (int)Math.ceil((horizontalSpace + m_physicalScrollX) / m_canvasScale),
                               (int)Math.ceil((verticalSpace + m_physicalScrollY) / m_canvasScale));
    }

    private int scrollXBy(int delta) {
        delta = scrollBy(delta, 0, getScrollRangeX(), m_physicalScrollX);
        m_physicalScrollX += delta;
        m_canvasScrollX = (int) Math.floor(m_physicalScrollX / m_canvasScale);
        return delta;
    }

    private int scrollYBy(int delta) {
        delta = scrollBy(delta, 0, getScrollRangeY(), m_physicalScrollY);
        m_physicalScrollY += delta;
        m_canvasScrollY = (int) Math.floor(m_physicalScrollY / m_canvasScale);
        return delta;
    }

    private int scrollBy(int delta, int rangeMin, int rangeMax, int scroll) {
        // We want to override scroll ranges during animations.
        if (m_ignoreScrollRange) {
            return delta;
        }

        int newScrollValue = scroll + delta;
        // Example: scroll 90 with delta 20 and a max of 100 consumes only 10.
        if (newScrollValue < rangeMin) {
            delta = rangeMin - scroll;
        } else if (newScrollValue > rangeMax) {
            delta = rangeMax - scroll;
        }

        return delta;
    }

    private int getScrollRangeX() {
        // This is 0 when the content fits inside the view.
        return Math.max(0, getExtentX() - getHorizontalSpace());
    }

    private int getScrollRangeY() {
        return Math.max(0, getExtentY() - getVerticalSpace());
    }

    private int getExtentX() {
        return m_physicalExtentX;
    }

    private int getExtentY() {
        return m_physicalExtentY;
    }

    /**
     * Checks to see if the point is valid and alter if necessary
     * @param point - the point we should check
     */
    private void clampScrollPosition(float scale, int maxX, int maxY, Point point) {
        // determine the maximum scroll position at the given scale
        int extentX = (int) Math.ceil(m_extentX * scale - maxX);
        int extentY = (int) Math.ceil(m_extentY * scale - maxY);

        // min is applied before max, so when the content is smaller than the screen the negative
        // bound gives 0.
        point.x = Math.max(0, Math.min(point.x, extentX));
        point.y = Math.max(0, Math.min(point.y, extentY));
    }

    /**
     * Forces the scroll position to fit within the maximum allowed scroll positions for the current extents.
     */
    private void clampScrollPosition(int maxX, int maxY) {
        m_physicalScrollX = Math.min(m_physicalScrollX, Math.max(0, m_physicalExtentX - maxX));
        m_physicalScrollY = Math.min(m_physicalScrollY, Math.max(0, m_physicalExtentY - maxY));

        // Copying physical to canvas scroll is only exact when the canvas scale is 1, as it is
        // after setScale.
        m_canvasScrollX = m_physicalScrollX;
        m_canvasScrollY = m_physicalScrollY;
    }

    /**
     * sets up the scale to prepare for scaling. Sets the pivot point of the recyclerview to the recorded focus point
     * and records the current scroll position to use during scaling.
     */
    private void prepareScaleStart() {
        m_recyclerView.setPivotX(m_focusX);
        m_recyclerView.setPivotY(m_focusY);
        m_oldPhysicalScrollX = m_physicalScrollX;
        m_oldPhysicalScrollY = m_physicalScrollY;
    }

    private AnimatorSet buildAnimatorSet(final float fitScale, Point point, Widget widget) {
        AnimatorSet set = new AnimatorSet();

        // this moves the focus point based on the scale and scroll adjustment we want to make
        calculateFocusPoint(fitScale, point, widget);

        // ObjectAnimator finds setAnimationScale, setAnimationScrollX and setAnimationScrollY by
        // these property names. @Keep stops the setters from being stripped or renamed, so
        // renaming either side stops the animation.
        Animator scaleAnimator = ObjectAnimator.ofFloat(this, "animationScale", getScale(), fitScale);
        Animator scrollXAnimator = ObjectAnimator.ofInt(this, "animationScrollX", m_physicalScrollX, point.x);
        Animator scrollYAnimator = ObjectAnimator.ofInt(this, "animationScrollY", m_physicalScrollY, point.y);

        set.play(scaleAnimator).with(scrollXAnimator).with(scrollYAnimator);
        set.setDuration(500);
        set.setInterpolator(new DecelerateInterpolator());
        // Only the end path applies fitScale exactly and folds it into the widget scale. A cancel
        // just clears the flags and leaves the canvas scale where the animation stopped.
        set.addListener(new AnimatorListenerAdapter() {
            private boolean m_cancelled;

            @Override
            public void onAnimationEnd(Animator animator) {
                if (m_cancelled)
                    return;
                m_scaling = false;
                m_ignoreScrollRange = false;
                setScale(fitScale);
                m_recyclerView.requestLayout();
                m_currentAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                m_cancelled = true;
                m_scaling = false;
                m_ignoreScrollRange = false;
                m_currentAnimator = null;
            }
         });
        return set;
    }

    /**
     * Calculates a focus point based on the existing and new locations to be scrolled to.
     */
    private void calculateFocusPoint(float scale, Point point, Widget widget) {
        if (widget == null) {
            m_focusX = getHorizontalSpace() / 2.0f;
            m_focusY = getVerticalSpace() / 2.0f;
        } else {

            // -- FIRST: We are going to map the left and right edges of the widget in the old and new coordinate space --

            // Determine the screen location of the edges of the widget based on existing scrolled position
            calculateWidgetScaledBounds(m_rectCache, getScale(), widget);
            double ox1 = m_rectCache.left - m_physicalScrollX;
            double ox2 = m_rectCache.right - m_physicalScrollX;
            double oy1 = m_rectCache.top - m_physicalScrollY;

            // Determine the projected screen location of the edges of the widget based on the new projected
            // scroll location towards the widget
            calculateWidgetScaledBounds(m_rectCache, scale, widget);
            double nx1 = m_rectCache.left - point.x, nx2 = m_rectCache.right - point.x, ny1 = m_rectCache.top - point.y;

            // -- SECOND: Find the point that stays at the same screen position in the old and new coordinate space --
            double divisor = ((ox2 - nx2) - ox1 + nx1);

            // If the widget size barely changes there is no usable fixed point; focus on the center instead
            if (Math.abs(divisor) < 5) {
                m_focusX = getHorizontalSpace() / 2.0f;
                m_focusY = getVerticalSpace() / 2.0f;
            } else {
                m_focusX =  (float)((nx1 * ox2 - ox1 * nx2) / divisor);
                // The width ratio doubles as the scale ratio, so the focus y is the point that
                // keeps its distance from the widget's top edge in proportion.
                m_focusY = (float)((ny1 * (ox2 - ox1) + (nx1 - nx2) * oy1) / divisor);
            }
        }

        // This records the pivot and the starting scroll, so onScale, driven by setAnimationScale,
        // keeps the computed focus still.
        prepareScaleStart();
    }

    /**
     * Calculates the scale that fits either the whole dashboard or the fit widget to the given width, and sets the
     * point to the scroll position to use with that scale.
     */
    private float calculateFitScaleAndPosition(Widget widget, Point point, int width, int height) {
        float scale;
        if (!m_fitInfo.fitsScreen) {
            Assume.notNull(widget);
            // Example: a 1000 px screen and a widget spanning 4 columns of 100 px with a margin of
            // 10 give 1000 / 410 ≈ 2.44. The result is capped at 3, like pinch scaling.
            scale = Math.min(3.0f,
                    (float) ((double) width / (widget.getWidth() * m_columnWidthFactorInPixels + m_widgetMargin)));
            calculateWidgetScaledBounds(m_rectCache, scale, widget);

            // center the widget horizontally
            point.x = m_rectCache.left - (width - m_rectCache.width()) / 2;
            if (m_rectCache.height() > height) {
                // Widget is taller than the screen: keep the touched point of the widget where it was on screen
                int focusInWidget = (int) Math.ceil(m_rectCache.height() * m_fitInfo.yPercentInFitItem);
                if (focusInWidget <= m_fitInfo.yFocus) {
                    point.y = m_rectCache.top - m_widgetMargin;
                } else {
                    int belowFocus = m_rectCache.height() - focusInWidget;
                    int yFocus = m_fitInfo.yFocus;
                    if (belowFocus < height - yFocus) {
                        point.y = m_rectCache.bottom - height;
                    } else {
                        point.y = m_rectCache.top - m_widgetMargin + (focusInWidget - yFocus);
                    }
                }
            } else {
                // center the widget vertically
                point.y = Math.min(Math.max(0, m_rectCache.top - (height - m_rectCache.height()) / 2),
                        Math.max(0, (int) Math.ceil(m_extentY * scale) - height));
            }

            clampScrollPosition(scale, width, height, point);
            // Recorded so hasScrollPositionChange can tell whether the user has scrolled away
            // since the fit.
            m_fitInfo.lastWidgetScrollPosition.set(point.x, point.y);
        } else {
            scale = Math.min(3.0f, (float) ((double) width / getTotalWidth()));
            point.x = 0;

            // keep the focused part of the dashboard where it was on screen
            int focusInExtent = (int) Math.ceil(m_fitInfo.yPercentInFitItem * m_extentY * scale);
            int scaledExtentY = (int) Math.ceil(m_extentY * scale);
            int yFocus = m_fitInfo.yFocus;
            if (focusInExtent <= yFocus) {
                point.y = 0;
            } else if (scaledExtentY - focusInExtent < height - yFocus) {
                point.y = scaledExtentY - height;
            } else {
                point.y = focusInExtent - yFocus;
            }

            clampScrollPosition(scale, width, height, point);
        }

        return scale;
    }

    /**
     * Class to track the fit state of the board.
     */
    private class FitInfo {
        /**
         * Whether the whole dashboard is fit to the screen width
         */
        boolean fitsScreen = true;

        /**
         * Scroll position after the last fit to a widget. Used to tell whether the user has scrolled away since.
         */
        final Point lastWidgetScrollPosition = new Point();

        int yFocus;

        /**
         * The Y percent in the fit item. It'll be used to calculate scroll position if we fit to individual widgets.
         */
        float yPercentInFitItem;

        /**
         * Width of the screen last time we used it to know whether or not we have to alter the widget scale.
         */
        int screenWidth;

        /**
         * If we are trying to fit a particular widget, this is the one. Its width is fit to the width of the screen.
         */
        Widget fitWidget;

        /**
         * Id of the fit widget, restored from saved state
         */
        long fitWidgetId;

        void clear() {
            fitsScreen = false;
            fitWidget = null;
            lastWidgetScrollPosition.x = 0;
            // A -1 y and yFocus mark "not set". A screenWidth of 0 forces the next measure to
            // refit. clear also leaves fitsScreen false.
            lastWidgetScrollPosition.y = -1;
            yPercentInFitItem = 0;
            yFocus = -1;
            screenWidth = 0;
        }

        /**
         * call when choosing a new widget in which to fit view inside of
         *
         * @param widgetView - the view to update against
         * @param widget - the widget for which it's view will be set
         * @param widgetY - the touch point y location, relative to the widget view
         */
        void updateFitWidget(View widgetView, Widget widget, int widgetY) {
            // no widget, or the widget that is already fit, means going back to fitting the whole screen
            fitsScreen = (widget == null || fitWidget != null && widget.getId() == fitWidget.getId());
            if (!fitsScreen) {
                fitWidget = widget;
                Assume.notNull(widgetView);
                // A zero-height view gives an infinite or NaN fraction rather than an exception.
                yPercentInFitItem = (float) widgetY / widgetView.getHeight();
                yFocus = widgetView.getTop() + widgetY;
            } else {
                fitWidget = null;
                lastWidgetScrollPosition.x = 0;
                lastWidgetScrollPosition.y = -1;
                if (widget == null) {
                    yFocus = widgetY;
                    // This is the touch's fraction of the scaled dashboard height, or 1 when the
                    // extent is empty.
                    yPercentInFitItem = m_physicalExtentY > 0 ? (float) (m_physicalScrollY + yFocus) / m_physicalExtentY : 1;
                } else {
                    Assume.notNull(widgetView);
                    yFocus = widgetView.getTop() + widgetY;
                    yPercentInFitItem = m_physicalExtentY > 0 ? (float) (m_physicalScrollY + yFocus) / m_physicalExtentY : 1;
                }
            }
        }

        void recordScreenWidth(int screenWidth) {
            this.screenWidth = screenWidth;
        }

        boolean hasScrollPositionChange() {
            return Math.abs(m_physicalScrollX - lastWidgetScrollPosition.x) > 5 ||
                   Math.abs(m_physicalScrollY - lastWidgetScrollPosition.y) > 5;
        }

        boolean needToRefitWidget(int screenWidth) {
            // A widget fit is redone on a width change only if the user has not scrolled more than
            // 5 px away from where the fit left them.
            return fitWidget != null && screenWidth != this.screenWidth && !hasScrollPositionChange();
        }

        /**
         * The fit widget id is restored so the fit widget can be found again once the adapter data is set.
         */
        public void restore(Bundle savedInstanceState) {
            fitsScreen =  savedInstanceState.getBoolean("desktopFitInfoFitScreen", true);
            // save only writes the id when a widget is fit, so -1 is read back otherwise.
            fitWidgetId =  savedInstanceState.getLong("desktopFitInfoFitWidgetId", -1);
            lastWidgetScrollPosition.x =  savedInstanceState.getInt("desktopFitInfoLastWidgetScrollX", 0);
            lastWidgetScrollPosition.y =  savedInstanceState.getInt("desktopFitInfoLastWidgetScrollY", -1);
            yPercentInFitItem = savedInstanceState.getFloat("desktopFitInfoYPercent", 0);
            yFocus =  savedInstanceState.getInt("desktopFitInfoYFocus", -1);
            screenWidth =  savedInstanceState.getInt("desktopFitInfoScreenWidth", 0);
        }

        public void save(Bundle savedInstanceState) {
            savedInstanceState.putBoolean("desktopFitInfoFitScreen", fitsScreen);

            // The id is written only when a widget is fit.
            if (fitWidget != null) {
                savedInstanceState.putLong("desktopFitInfoFitWidgetId", fitWidget.getId());
            }

            savedInstanceState.putInt("desktopFitInfoLastWidgetScrollX", lastWidgetScrollPosition.x);
            savedInstanceState.putInt("desktopFitInfoLastWidgetScrollY", lastWidgetScrollPosition.y);
            savedInstanceState.putFloat("desktopFitInfoYPercent", yPercentInFitItem);
            savedInstanceState.putInt("desktopFitInfoYFocus", yFocus);
            savedInstanceState.putInt("desktopFitInfoScreenWidth", screenWidth);
        }
    }

    /**
     * A set of functions used by the AnimatorSet in zoomToWidgetView to animate scaling.
     */
    @Keep
    public void setAnimationScale(float value) {
        // The animator supplies an absolute scale, while onScale multiplies the canvas scale by a
        // factor. This turns one into the other. Example: widget scale 1, canvas scale 1.2 and a
        // target of 1.5 give a factor of 1.25, and 1.2 * 1.25 = 1.5. onScale still clamps the
        // result.
        final float delta = (float) (value / ((double) m_widgetScale * m_canvasScale));
        onScale(delta, delta);
        m_recyclerView.invalidate();
    }

    @Keep
    public void setAnimationScrollX(int value) {
        // Going through RecyclerView.scrollBy runs scrollHorizontallyBy, which fills newly visible
        // children. Nothing moves while m_scrollEnabled is false.
        m_recyclerView.scrollBy(value - m_physicalScrollX, 0);
        m_recyclerView.invalidate();
    }

    @Keep
    public void setAnimationScrollY(int value) {
        m_recyclerView.scrollBy(0, value - m_physicalScrollY);
        m_recyclerView.invalidate();
    }
}
