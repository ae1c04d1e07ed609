/*
 * Lays out dashboard widgets as one vertical column inside a RecyclerView. measureAllChildren
 * measures every adapter item once per width and caches each item's bottom edge, truncation flag
 * and zoom scale in Data, and m_extentY holds the resulting content height. scrollVerticallyBy and
 * onLayoutChildren then clamp the scroll offset and call fillVisibleChildren, which scraps
 * children that left the viewport, shifts the rest and attaches newly visible items at their
 * cached positions. A landscape orientation change arms a snap: onConfigurationChanged sets the
 * flag, onSizeChanged picks the widget to keep in view, measurement records its content offset,
 * and the next layout scrolls to it.
 */
package com.cytefen.android.dashboards.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.cytefen.android.cellview.DisplayData;
import com.cytefen.android.dashboards.R;
import com.cytefen.android.dashboards.WidgetActionListener;
import com.cytefen.android.logger.Logger;
import com.cytefen.android.model.widgets.Widget;

import java.util.ArrayList;
import java.util.List;

/**
 * This LayoutManager lays out children in a single vertical column.
 */
public final class SingleColumnLayoutManager extends RecyclerView.LayoutManager
{
    /**
     * Bundle key under which savePosition stores m_scrollY and restorePosition reads it.
     */
    private static final String KEY_SCROLL_Y = "mobileScrollY";

    /**
     * Per-item geometry cache; it stays valid until the measured width changes or setData clears
     * it.
     */
    public final Data m_data = new Data();
    /**
     * Total content height: the last item's bottom plus m_dashboardMarginBottom, set at the end of
     * measureAllChildren.
     */
    public int m_extentY;
    /**
     * Current vertical scroll offset in pixels; an item's on-screen top is its cached top minus
     * this value.
     */
    public int m_scrollY;
    public DisplayData m_displayData;
    public WidgetActionListener m_widgetActionListener;
    /**
     * Captured in onMeasure so that setData can clear the recycler when new data arrives.
     */
    public RecyclerView.Recycler m_recycler;
    /**
     * Pixel height of one widget height unit, derived in setData from the minimum column unit
     * width and the aspect ratio.
     */
    public int m_rowHeightPixelsPerUnit;

    //fullscreen mode related fields
    public boolean m_needToSnapFullscreenWidget;
    /**
     * Adapter position of the widget to keep in view after rotation, or RecyclerView.NO_POSITION
     * when no widget qualified.
     */
    public int m_fullscreenWidgetIndex;
    /**
     * Offset from the snapped widget's top to its content, read from the view during measurement
     * and added to the snap target.
     */
    public int m_fullscreenWidgetContentOffset;

    public final int m_widgetMarginHorizontal;
    public final int m_widgetMarginVertical;
    public final int m_dashboardMarginBottom;
    public final DashboardView m_dashboardView;
    public final Configuration m_currentConfiguration;

    public SingleColumnLayoutManager(Context context, DashboardView dashboardView)
    {
        Resources resources = context.getResources();
        m_widgetMarginHorizontal = resources.getDimensionPixelSize(R.dimen.widget_horizontal_margin_mobile_view);
        m_widgetMarginVertical = resources.getDimensionPixelSize(R.dimen.widget_vertical_margin_mobile_view);
        m_dashboardMarginBottom = resources.getDimensionPixelOffset(R.dimen.dashboard_bottom_padding_mobile_view);
        m_dashboardView = dashboardView;
        // Starts empty; onConfigurationChanged diffs the application configuration against it to
        // detect orientation changes.
        m_currentConfiguration = new Configuration();
    }

    @Override
    public boolean canScrollHorizontally()
    {
        return false;
    }

    @Override
    public boolean canScrollVertically()
    {
        return true;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams()
    {
        // Children span the full width and wrap their height, although layoutNewView re-measures
        // them with exact specs.
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state)
    {
        // scrollYBy clamps dy to the scroll range, so children are offset only by the amount
        // actually consumed, and that amount is reported back.
        int consumed = scrollYBy(dy);
        if (consumed != 0)
        {
            fillVisibleChildren(recycler, getHorizontalSpace(), getVerticalSpace(), 0, consumed);
        }
        return consumed;
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state)
    {
        // Together with the extent and range below, this feeds the scrollbar: offset is m_scrollY,
        // extent is the visible height, range is m_extentY.
        return m_scrollY;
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
        m_recycler = recycler;
        super.onMeasure(recycler, state, widthSpec, heightSpec);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state)
    {
        // Measurement returns early when the cache already matches the dashboard's measured width,
        // so most layout passes only reposition children.
        measureAllChildren(recycler, m_dashboardView.getMeasuredWidth(), m_dashboardView.getMeasuredHeight());
        if (m_needToSnapFullscreenWidget)
        {
            // Distance from the current scroll to the recorded widget's content top; scrollYBy may
            // shrink it near either end of the range.
            int toscroll = getScrollByToSnap();
            Logger.d("WebView.onLayoutChildren " + toscroll);
            if (toscroll != 0)
            {
                toscroll = scrollYBy(toscroll);
            }
            Logger.d("WebView.onLayoutChildren toscroll " + toscroll);

            // Children are shifted by the consumed amount so already attached views move together
            // with the new scroll position.
            fillVisibleChildren(recycler, getHorizontalSpace(), getVerticalSpace(), 0, toscroll);
            final AppBarLayout appBar = ((Activity)m_dashboardView.getContext()).findViewById(R.id.app_bar);
            // The app bar is collapsed without animation so the snapped widget is not covered, and
            // then the snap state is cleared.
            appBar.setExpanded(false, false);
            resetFullscreenInfo();
        }
        else
        {
            fillVisibleChildren(recycler, getHorizontalSpace(), getVerticalSpace(), 0, 0);
        }
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler)
    {
        // Attached widgets are destroyed first; then the recycler and the pool are drained so
        // pooled widgets are destroyed too.
        cleanupAttachedHtmlWidgetViews();
        cleanupRecycledHtmlWidgetViews(view, recycler);
        super.onDetachedFromWindow(view, recycler);
    }

    public void onConfigurationChanged()
    {
        Configuration newConfiguration = m_dashboardView.getContext().getApplicationContext().getResources().getConfiguration();
        int mask = m_currentConfiguration.updateFrom(newConfiguration);
        // The snap is armed only when the orientation bit changed and the new orientation is
        // landscape; other changes leave it as it was.
        if (Configuration.needNewResources(mask, ActivityInfo.CONFIG_ORIENTATION) && newConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            m_needToSnapFullscreenWidget = true;
        }

    }

    public void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight)
    {
        // Uses the old height because the children are still positioned for the viewport as it was
        // before rotation.
        recordPositionForFirstVisibleFullscreenWidgetView(oldHeight);
    }

    public final int getScrollByToSnap()
    {
        if (m_fullscreenWidgetIndex != RecyclerView.NO_POSITION)
        {
            // Example: item top 1200 plus content offset 50 with m_scrollY at 1000 gives a scroll
            // of 250.
            int positionToSnap = m_data.getTopOfItem(m_fullscreenWidgetIndex) + m_fullscreenWidgetContentOffset;
            return positionToSnap - m_scrollY;
        }

        return 0;
    }

    public final void recordPositionForFirstVisibleFullscreenWidgetView(int oldHeight)
    {
        if (!m_needToSnapFullscreenWidget)
        {
            return;
        }

        // If no candidate child is found, the index stays NO_POSITION and getScrollByToSnap
        // returns 0, so the scroll position is kept.
        m_fullscreenWidgetIndex = RecyclerView.NO_POSITION; // this will force to use the scroll position, if no good widget is found
        int height = 0;
        for (int i = 0, childCount = getChildCount(); i < childCount; i++)
        {
            WidgetView widgetView = (WidgetView)getChildAt(i);
            if (widgetView != null && widgetView.shouldWidgetDecideFullscreenFit())
            {
                int pos = getPosition((View)widgetView);
                int combinedWidgetHeight = getVisibleHeight(pos, oldHeight);
                // The strict comparison keeps the earliest child when two show the same visible
                // height.
                if (combinedWidgetHeight > height)
                {
                    m_fullscreenWidgetIndex = pos;
                    height = combinedWidgetHeight;
                }
            }
        }
    }

    /**
     * Returns how many pixels of the item fall inside the viewport [m_scrollY, m_scrollY +
     * oldHeight].
     */
    public final int getVisibleHeight(int pos, int oldHeight)
    {
        int top = m_data.getTopOfItem(pos);
        int bottom = m_data.getBottomOfItem(pos);
        if (bottom < m_scrollY || top > m_scrollY + oldHeight)
        {
            // trivial case
            return 0;
        }

        top = Math.max(m_scrollY, top);
        bottom = Math.min(m_scrollY + oldHeight, bottom);
        // Example: m_scrollY 500, oldHeight 800, item spanning 400..900 is clipped to 500..900,
        // giving 400.
        return bottom - top;
    }

    public void setData(DisplayData displayData, WidgetActionListener actionListener)
    {
        // Example: unit width 100 and aspect ratio 1.5 give 66.67, rounded up to 67 pixels per
        // unit.
        m_rowHeightPixelsPerUnit = (int)Math.ceil(displayData.getWidgetMinColumnUnitWidth() / displayData.widgetAspectRatio);
        m_displayData = displayData;
        m_widgetActionListener = actionListener;
        // Clearing only zeroes the cached width, which forces the next layout to re-measure every
        // item.
        m_data.clear();
        if (m_recycler != null)
        {
            m_recycler.clear();
        }
    }

    public void reset()
    {
        m_scrollY = 0;
    }

    public void restorePosition(Bundle savedInstanceState)
    {
        // Falls back to 0 when no offset was saved; the value is clamped on the next measurement.
        m_scrollY = savedInstanceState.getInt(KEY_SCROLL_Y, 0);
    }

    public void savePosition(Bundle instanceState)
    {
        instanceState.putInt(KEY_SCROLL_Y, m_scrollY);
    }

    public int getScrollY()
    {
        return m_scrollY;
    }

    /**
     * Iterate through all attached WidgetViews and destroy them.
     */
    public final void cleanupAttachedHtmlWidgetViews()
    {
        for (int i = 0, childCount = getChildCount(); i < childCount; i++)
        {
            WidgetView widgetView = (WidgetView)getChildAt(i);
            if (widgetView != null)
            {
                widgetView.onDestroy();
            }
        }
    }

    /**
     * Clear the recycler and destroy all WidgetViews held in the recycled view pool.
     *
     * @param view The RecyclerView used by this LayoutManager.
     * @param recycler An LM Recycler attached to the LM's RecyclerView.
     */
    public final void cleanupRecycledHtmlWidgetViews(RecyclerView view, RecyclerView.Recycler recycler)
    {
        // Clearing the recycler before draining lets the pool loop below reach views the recycler
        // had held.
        recycler.clear();
        // Covers every view type from Metric up to but excluding Unknown, matching the types the
        // adapter's views are keyed by.
        for (int i = WidgetViewFactory.WidgetType.Metric.ordinal(); i < WidgetViewFactory.WidgetType.Unknown.ordinal(); i++)
        {
            RecyclerView.ViewHolder viewHolder;
            // Each getRecycledView call removes one holder from the pool, so the loop ends when
            // that type's pool is empty.
            while ((viewHolder = view.getRecycledViewPool().getRecycledView(i)) != null)
            {
                ((WidgetView)viewHolder.itemView).onDestroy();
            }
        }
    }

    private int getVerticalSpace()
    {
        // Viewport height inside padding; visibility tests and the scrollbar extent use it.
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private int getHorizontalSpace()
    {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int getActualHeight(int heightInUnits)
    {
        // Example: 3 units at 67 px with an 8 px margin gives 201 - 8 = 193, leaving room for the
        // gap before the next item.
        return heightInUnits * m_rowHeightPixelsPerUnit - m_widgetMarginVertical;
    }

    public final void measureAllChildren(RecyclerView.Recycler recycler, int itemWidth, int recyclerViewHeight)
    {
        if (m_data.initialized(itemWidth))
        {
            //the widget data has been calculated, skip the widget measurement step.
            return;
        }

        // Image fetching is switched off while views are bound only for measuring and switched
        // back on after the loop.
        m_displayData.setCanFetchImage(false);
        DashboardAdapter adapter = (DashboardAdapter)m_dashboardView.getAdapter();

        int cnt = adapter == null ? 0 : adapter.getItemCount();
        // Sizes the cache to the item count before the loop writes each entry.
        m_data.reset(cnt);

        // All current children go back to the recycler, because every item is bound and measured
        // from scratch below.
        detachAndScrapAttachedViews(recycler);

        int availableWidth = itemWidth;

        int bottom = 0;
        // Items must be measured in index order, since each item's top is derived from the
        // previous item's cached bottom.
        for (int i = 0; i < cnt; i++)
        {
            Widget widget = adapter.getItem(i);
            double ratio = getRatio(availableWidth, widget.getWidth());
            int height = getChildAdjustedHeight(ratio, widget, widget.getHeight());
            View childView = recycler.getViewForPosition(i);
            WidgetView widgetView = (WidgetView)childView;
            widgetView.setWidgetActionListener(m_widgetActionListener);
            if (widgetView.shouldWidgetDecideFullscreenFit())
            {
                // Fullscreen-capable widgets take their natural height at full width, with no cap,
                // unlike variable-height widgets.
                int widthSpec = View.MeasureSpec.makeMeasureSpec(itemWidth - 2 * m_widgetMarginHorizontal, View.MeasureSpec.EXACTLY);
                int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);//calculate the height of the widget itself

                ((View)widgetView).measure(widthSpec, heightSpec);
                final int measuredHeight = ((View)widgetView).getMeasuredHeight();
                if (m_needToSnapFullscreenWidget &&  m_fullscreenWidgetIndex == i)
                {
                    // Captures the content offset only for the widget chosen by
                    // recordPositionForFirstVisibleFullscreenWidgetView.
                    m_fullscreenWidgetContentOffset = widgetView.getFullscreenContentTop();
                }
                m_data.setItemHeight(i, measuredHeight);
                m_data.setTruncated(i, true);
                m_data.setZoomScale(i, (float)ratio);
                widgetView.setZoomScale((float)ratio);
                recycler.recycleView(childView);
                bottom = m_data.getBottomOfItem(i);
            }
            else if (widgetView.canHandleUnspecifiedHeight())
            {
                // Variable-height widgets are measured at zoom 1 and capped; their truncation flag
                // comes from canExpand after markShrunk is applied.
                boolean needsExpansion = setChildDimensionWithVariableHeight(i, ratio, widgetView, availableWidth, height);
                widgetView.markShrunk(needsExpansion);
                needsExpansion = widgetView.canExpand();
                m_data.setTruncated(i, needsExpansion);
                recycler.recycleView(childView);
                bottom = m_data.getBottomOfItem(i);
            }
            else
            {
                // Fixed-height widgets use the unit-based height, plus title padding when a title
                // exists, scaled by the width ratio.
                setChildDimensionByWidget(i, widget, height);
                m_data.setTruncated(i, true);
                m_data.setZoomScale(i, (float)ratio);
                widgetView.setZoomScale((float)ratio);
                recycler.recycleView(childView);
                bottom = m_data.getBottomOfItem(i);
            }
        }

        m_displayData.setCanFetchImage(true);
        // When there are no items, bottom stays 0 and the extent is just the bottom margin.
        m_extentY = bottom + m_dashboardMarginBottom;
        m_data.setInitializedWidth(itemWidth);
        // Keeps m_scrollY valid after a width or item change shortens the content.
        clampScrollPosition(recyclerViewHeight);
    }

    public final void setChildDimensionByWidget(int position, Widget widget, int height)
    {
        // A non-null title adds the vertical title padding twice, once above and once below.
        int totalHeight = widget.getTitle() == null ?
            height :
            height + 2 * m_dashboardView.getResources().getDimensionPixelSize(R.dimen.widget_title_vertical_padding_mobile_view);
        m_data.setItemHeight(position, totalHeight);
    }

    public final double getRatio(int availableWidth, int widgetWidth)
    {
        // Example: 600 px available for a widget 4 units wide at 200 px per unit gives 600 / 800 =
        // 0.75.
        double ratio = (double)availableWidth / (widgetWidth * m_displayData.getWidgetMinColumnUnitWidth());
        // the ratio never exceeds 1
        if (ratio > 1)
        {
            ratio = 1;
        }

        return ratio;
    }

    /**
     * This routine measures the child which has an unspecified height, determines the shrunk height using scale
     * and sets the height accordingly, then returns whether this widget was truncated or not.
     *
     * @param position index of widget in the adapter list
     * @param ratio ratio calculated by availableWidth/widget.getWidth
     * @param widgetView widget child containing the widget
     * @param maxWidth maximum available width
     * @param height default height of the widget
     */
    public final boolean setChildDimensionWithVariableHeight(int position, double ratio, WidgetView widgetView, int maxWidth, int height)
    {
        // first see how much height we need
        int widthSpec = View.MeasureSpec.makeMeasureSpec(maxWidth - 2 * m_widgetMarginHorizontal, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        widgetView.setZoomScale(1.0F);
        ((View)widgetView).measure(widthSpec, heightSpec);
        int measuredHeight = ((View)widgetView).getMeasuredHeight();
        // calculate the max height based on default height
        int maxHeight = (int) (height * 5.0F / ratio);
        maxHeight = Math.min(measuredHeight, maxHeight);

        // constrain the height to the allowed maximum
        m_data.setItemHeight(position, maxHeight);
        ((View)widgetView).measure(widthSpec, View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.EXACTLY));
        // True means the content needs more height than the cap allowed, so the widget is shown
        // truncated.
        return measuredHeight > maxHeight;
    }

    public final int getChildAdjustedHeight(double ratio, Widget widget, int height)
    {
        if (ratio < 1)
        {
            if (widget.shouldScaleUniformly())
            {
                // Works in height units before conversion. Example: 6 units at 0.75 becomes ceil
                // 4.5 = 5; 3 units becomes 3, then raised to the floor of 4.
                height = (int)Math.max(4.0, Math.ceil(height * ratio));
            }
        }

        return getActualHeight(height);
    }

    private void scrapChildrenOutOfView(RecyclerView.Recycler recycler, int width, int height)
    {
        // Walks backwards because detaching a child shifts the indices of the children after it.
        for (int i = getChildCount() - 1; i >= 0; i--)
        {
            View child = getChildAt(i);
            if (child != null && !isVisible(getPosition(child), width, height))
            {
                detachAndScrapView(child, recycler);
            }
        }
    }

    private void scrollChildren(int x, int y)
    {
        if (y != 0)
        {
            // A positive y scrolls the content up, so children move by the negated amount.
            offsetChildrenVertical(-y);
        }

        if (x != 0)
        {
            offsetChildrenHorizontal(-x);
        }
    }


    private boolean isWidgetViewAttached(Widget newWidget)
    {
        for (int i = getChildCount() - 1; i >= 0; i--)
        {
            View child = getChildAt(i);
            if (child != null)
            {
                WidgetView widgetView = (WidgetView)child;
                Widget widget = widgetView.getWidget();
                // Matches by identity or by widget id, so a re-created Widget object for an
                // attached item is not attached twice.
                if (widget == newWidget || widget.getId() == newWidget.getId())
                {
                    return true;
                }
            }
        }
        return false;
    }

    public final void layoutNewView(RecyclerView.Recycler recycler, int index)
    {
        View child = recycler.getViewForPosition(index);
        WidgetView widgetView = (WidgetView)child;
        widgetView.setWidgetActionListener(m_widgetActionListener);
        if (widgetView.canHandleUnspecifiedHeight())
        {
            widgetView.setZoomScale(1.0F);
        }
        else
        {
            widgetView.setZoomScale(m_data.getZoomScale(index));
        }

        int widthSpec = View.MeasureSpec.makeMeasureSpec(getHorizontalSpace() - 2 * m_widgetMarginHorizontal, View.MeasureSpec.EXACTLY);
        // The exact height is the cached span of the item, keeping the view in step with the
        // geometry computed during measurement.
        int heightSpec = View.MeasureSpec.makeMeasureSpec(m_data.getBottomOfItem(index) - m_data.getTopOfItem(index), View.MeasureSpec.EXACTLY);
        widgetView.markShrunk(m_data.isTruncated(index));

        child.measure(widthSpec, heightSpec);
        addView(child);

        // Cached positions are in content coordinates, so subtracting m_scrollY converts them to
        // view coordinates.
        layoutDecorated(child,
            m_widgetMarginHorizontal, m_data.getTopOfItem(index) - m_scrollY,
            getHorizontalSpace() - m_widgetMarginHorizontal, m_data.getBottomOfItem(index) - m_scrollY);
    }

    private void fillNewSpace(RecyclerView.Recycler recycler, int width, int height)
    {
        DashboardAdapter adapter = (DashboardAdapter)m_dashboardView.getAdapter();
        int cnt = adapter == null ? 0 : adapter.getItemCount();

        // Checks every adapter position on each fill, attaching only items in view that have no
        // attached view yet.
        for (int i = 0; i < cnt; i++)
        {
            Widget widget = adapter.getItem(i);

            if (isVisible(i, width, height) && !isWidgetViewAttached(widget))
            {
                layoutNewView(recycler, i);
            }
        }
    }

    // scrap attached children that are no longer visible, scroll by the given amounts if any, and fill in any newly-entered space
    private void fillVisibleChildren(RecyclerView.Recycler recycler, int width, int height, int x, int y)
    {
        // Bitmap requests made while scrapping and binding are grouped between startRequestSet and
        // endRequestSet.
        m_displayData.getBitmapCache().startRequestSet();
        // Scrapping happens before the offset so that only views still on screen are moved.
        scrapChildrenOutOfView(recycler, width, height);

        if (x != 0 || y != 0)
        {
            scrollChildren(x, y);
        }

        fillNewSpace(recycler, width, height);
        m_displayData.getBitmapCache().endRequestSet();
    }

    public final boolean isVisible(int index, int horizontalSpace, int verticalSpace)
    {
        int top = m_data.getTopOfItem(index);
        int bottom = m_data.getBottomOfItem(index);
        // Edges count as visible: an item whose bottom equals m_scrollY is still treated as on
        // screen.
        if (bottom < m_scrollY || top > verticalSpace + m_scrollY)
        {
            // item is entirely off of screen
            return false;
        }

        return true;
    }

    private int scrollYBy(int dy)
    {
        // The allowed range is 0 to getScrollRangeY, and only the clamped delta is added to
        // m_scrollY.
        int consumed = scrollBy(dy, 0, getScrollRangeY(), m_scrollY);
        m_scrollY += consumed;
        return consumed;
    }

    private int getScrollRangeY()
    {
        int extentY = getExtentY();
        int parentHeight = getHeight();
        // Content shorter than the view yields 0, so such a dashboard cannot scroll.
        return Math.max(0, extentY - parentHeight);
    }

    private int getExtentY()
    {
        return m_extentY;
    }

    /**
     * Given the current viewport height, ensures that the scroll position does not exceed scrollable extent.
     *
     * @param height The height of the viewport (the RecyclerView height).
     */
    public final void clampScrollPosition(int height)
    {
        // Negative when the content is shorter than the viewport. Example: extent 1000 and height
        // 1200 give -200, and the offset becomes 0.
        int scrollExtent = m_extentY - height;
        m_scrollY = Math.max(0, Math.min(m_scrollY, scrollExtent));
    }

    public final void resetFullscreenInfo()
    {
        m_needToSnapFullscreenWidget = false;
        m_fullscreenWidgetContentOffset = 0;
        m_fullscreenWidgetIndex = RecyclerView.NO_POSITION;
    }

    private int scrollBy(int dy, int min, int max, int scroll)
    {
        // Example: scroll 900, dy 200, max 1000 gives 1100, which is 100 over, so dy shrinks to
        // 100.
        int newScrollPosition = scroll + dy;
        if (newScrollPosition < min)
        {
            dy -= newScrollPosition - min;
        }
        else if (newScrollPosition > max)
        {
            dy -= newScrollPosition - max;
        }
        return dy;
    }

    public final class Data
    {
        public final List<ItemInfo> m_itemList;
        /**
         * Width the cache was measured for; 0 means it is not valid.
         */
        public int m_width;

        public Data()
        {
            m_itemList = new ArrayList<>();
        }

        public void clear()
        {
            m_width = 0;
        }

        public boolean initialized(int itemWidth)
        {
            // A width of 0 never counts as initialized, so an unmeasured view does not skip
            // measurement.
            return itemWidth == m_width && itemWidth > 0;
        }

        public void reset(int cnt)
        {
            // When the count is unchanged the existing entries are reset and reused instead of
            // being reallocated.
            if (m_itemList.size() == cnt)
            {
                for (int i = 0; i < cnt; i++)
                {
                    m_itemList.get(i).clear();
                }
            }
            else
            {
                m_itemList.clear();
                while (cnt-- > 0)
                {
                    m_itemList.add(new ItemInfo());
                }
            }
        }

        public int getTopOfItem(int index)
        {
            // Item 0 starts one vertical margin below the top, and each later item starts one
            // margin below the previous bottom.
            return index == 0 ? m_widgetMarginVertical : m_itemList.get(index - 1).bottom + m_widgetMarginVertical;
        }

        public int getBottomOfItem(int index)
        {
            return m_itemList.get(index).bottom;
        }

        public void setItemHeight(int index, int height)
        {
            int top = getTopOfItem(index);
            // Only the bottom is stored; the top is always rederived from the previous item.
            m_itemList.get(index).bottom = top + height;
        }

        public void setZoomScale(int index, float scale)
        {
            m_itemList.get(index).zoomScale = scale;
        }

        public boolean isTruncated(int index)
        {
            return m_itemList.get(index).isTruncated;
        }

        public void setTruncated(int index, boolean truncated)
        {
            m_itemList.get(index).isTruncated = truncated;
        }

        public void setInitializedWidth(int itemWidth)
        {
            m_width = itemWidth;
        }

        public float getZoomScale(int index)
        {
            return m_itemList.get(index).zoomScale;
        }
    }

    public static final class ItemInfo
    {
        public int bottom;
        public boolean isTruncated;
        public float zoomScale;

        public void clear()
        {
            bottom = 0;
            isTruncated = false;
            // A cleared entry has scale 1, meaning no zoom.
            zoomScale = 1;
        }
    }
}
