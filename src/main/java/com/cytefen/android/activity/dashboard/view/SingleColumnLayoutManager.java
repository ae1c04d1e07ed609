/*
 * Lays out dashboard widgets in a single vertical column inside a RecyclerView, tracking its own
 * scroll offset instead of reading child positions. When the width changes or new data arrives, a
 * layout pass measures every adapter item in order. It stores each item's bottom edge, so any
 * item's top follows from the previous bottom plus the vertical margin. Scrolling clamps the delta
 * against the content extent, shifts attached children, scraps those outside the viewport and adds
 * newly visible ones. After a switch to landscape, the size change records the most visible widget
 * that decides its own fullscreen fit, and the next layout scrolls its content to the top.
 */
package com.cytefen.android.activity.dashboard.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.cytefen.android.R;
import com.cytefen.android.activity.dashboard.WidgetActionListener;
import com.cytefen.android.logger.Logger;
import com.cytefen.android.model.widgets.Widget;

import java.util.ArrayList;
import java.util.List;

/**
 * All geometry here is in content pixels; a child's on-screen top is its content top minus
 * m_scrollY.
 */
final class SingleColumnLayoutManager extends RecyclerView.LayoutManager {

    /**
     * Bundle key used by savePosition and restorePosition for the scroll offset.
     */
    private static final String MOBILE_SCROLL_Y_BUNDLE_KEY = "mobileScrollY";

    /**
     * Per-item geometry cache; it is reused only while Data.initialized reports the current width.
     */
    private final Data m_data = new Data();

    private final int m_widgetMarginHorizontal, m_widgetMarginVertical, m_dashboardMarginBottom;
    /**
     * Pixel height of one widget height unit, set in setData as the minimum column unit width
     * divided by the aspect ratio, rounded up.
     */
    private int m_rowHeightPixelsPerUnit;

    private WidgetActionListener m_widgetActionListener;
    private DisplayData m_displayData;
    private final DashboardView m_dashboardView;
    /**
     * Captured in onMeasure so setData can clear it; null until the first measure pass.
     */
    private RecyclerView.Recycler m_recycler;

    /**
     * Holds the configuration last seen; updateFrom both copies in the new values and returns the
     * bits that changed.
     */
    private final Configuration m_currentConfiguration;
    /**
     * Set by onConfigurationChanged on a switch to landscape, consumed and cleared by
     * onLayoutChildren through resetFullscreenInfo.
     */
    private boolean m_needToSnapFullscreenWidget;
    /**
     * Distance from the recorded widget's top to its fullscreen content, captured while that
     * widget is measured.
     */
    private int m_fullscreenWidgetContentOffset;
    /**
     * Adapter position of the widget to snap, chosen in
     * recordPositionForFirstVisibleFullscreenWidgetView.
     */
    private int m_fullscreenWidgetIndex;

    /**
     * Current scroll offset; 0 places the first widget's top margin at the top of the view.
     */
    private int m_scrollY;
    /**
     * Total content height: the last item's bottom plus the dashboard bottom padding.
     */
    private int m_extentY;

    SingleColumnLayoutManager(@NonNull Context context, DashboardView dashboardView) {
        Resources res = context.getResources();
        m_widgetMarginHorizontal = res.getDimensionPixelSize(R.dimen.widget_horizontal_margin_mobile_view);
        m_widgetMarginVertical = res.getDimensionPixelSize(R.dimen.widget_vertical_margin_mobile_view);
        m_dashboardMarginBottom = res.getDimensionPixelOffset(R.dimen.dashboard_bottom_padding_mobile_view);
        m_dashboardView = dashboardView;
        m_currentConfiguration = new Configuration();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        return false;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    /**
     * Returns the clamped amount actually scrolled, so RecyclerView learns when the content edge
     * is hit; children are moved and refilled by that same amount.
     */
    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {

        int scrolled = scrollYBy(dy);
        // Zero means the offset is already at an edge, so the attached children stay where they
        // are.
        if (scrolled != 0) {
            fillVisibleChildren(recycler, getHorizontalSpace(), getVerticalSpace(), 0, scrolled);
        }

        return scrolled;
    }

    /**
     * These three values feed the scrollbar: the offset, the visible height and the full content
     * height.
     */
    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        return m_scrollY;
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
        // Keeps the recycler so setData can drop views built for the previous data.
        m_recycler = recycler;
        super.onMeasure(recycler, state, widthSpec, heightSpec);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Returns at once when the width is unchanged, so full measurement runs only after a width
        // change or setData.
        measureAllChildren(recycler, m_dashboardView.getMeasuredWidth(), m_dashboardView.getMeasuredHeight());
        if (m_needToSnapFullscreenWidget) {
            // For example, an item top of 500, a content offset of 40 and m_scrollY of 300 give a
            // scroll of 240, which scrollYBy may then clamp.
            int scroll = getScrollByToSnap();
            Logger.d("WebView.onLayoutChildren " + scroll);
            if (scroll != 0) {
                scroll = scrollYBy(scroll);
            }
            Logger.d("WebView.onLayoutChildren toscroll " + scroll);
            // Passing the applied scroll offsets the surviving children by the same amount that
            // m_scrollY just moved.
            fillVisibleChildren(recycler, getHorizontalSpace(), getVerticalSpace(), 0, scroll);
            ((AppBarLayout) ((Activity) m_dashboardView.getContext()).findViewById(R.id.dashboard_appbar)).setExpanded(false, false);
            // Clears the pending snap so it runs once per orientation change.
            resetFullscreenInfo();
        }
        else {
            // Plain pass with no offset change: drop children now out of view and add newly
            // visible ones.
            fillVisibleChildren(recycler, getHorizontalSpace(), getVerticalSpace(), 0, 0);
        }
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        // Attached widgets are destroyed first, then the recycler cache and pool are emptied and
        // destroyed.
        cleanupAttachedHtmlWidgetViews();
        cleanupRecycledHtmlWidgetViews(view, recycler);

        super.onDetachedFromWindow(view, recycler);
    }

    /**
     * Needs to run before onSizeChanged, because the recording step does nothing unless the snap
     * flag is already set.
     */
    public void onConfigurationChanged() {
        Configuration newConfiguration = m_dashboardView.getContext().getApplicationContext().getResources().getConfiguration();
        int configChanges = m_currentConfiguration.updateFrom(newConfiguration);
        // True when the changed bits include orientation; a switch to portrait leaves the flag as
        // it is.
        if (Configuration.needNewResources(configChanges, ActivityInfo.CONFIG_ORIENTATION)) {
            if (newConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                m_needToSnapFullscreenWidget = true;
            }
        }
    }

    public void onSizeChanged (int w, int h, int oldw, int oldh) {
        // Uses the old height because visibility has to be judged against the viewport as it was
        // before the resize.
        recordPositionForFirstVisibleFullscreenWidgetView(oldh);
    }

    private int getScrollByToSnap() {
        // Scroll so that the content of the recorded fullscreen widget lines up with the top of the view
        int scroll;
        if (m_fullscreenWidgetIndex != RecyclerView.NO_POSITION) {
            // Difference between the content top of the recorded widget and the current offset; a
            // negative value scrolls up.
            scroll = m_data.getTopOfItem(m_fullscreenWidgetIndex) + m_fullscreenWidgetContentOffset - m_scrollY;
        }
        else {
            scroll = 0;
        }
        return scroll;
    }


    private void recordPositionForFirstVisibleFullscreenWidgetView (int oldHeight) {
        // With no landscape switch pending, the previous selection is left untouched.
        if (!m_needToSnapFullscreenWidget) return;
        m_fullscreenWidgetIndex = RecyclerView.NO_POSITION;
        int maxVisibleHeight = 0;
        for (int i = 0, count = getChildCount(); i < count; i++) {
            WidgetView child = (WidgetView)getChildAt(i);
            if (child != null && child.shouldWidgetDecideFullscreenFit()) {
                int index = getPosition((View)child);
                int visibleHeight = getVisibleHeight(index, oldHeight);
                // Strict comparison keeps the earlier child on ties; if no qualifying child is
                // visible the index stays NO_POSITION and the snap scroll is 0.
                if (visibleHeight > maxVisibleHeight) {
                    m_fullscreenWidgetIndex = index;
                    maxVisibleHeight = visibleHeight;
                }
            }
        }
    }

    /**
     * Overlap of the item's span with the window [m_scrollY, m_scrollY + height]; for example top
     * 100, bottom 700, offset 400 and height 800 give 700 - 400 = 300.
     */
    private int getVisibleHeight (final int index, int height) {
        int top = m_data.getTopOfItem(index);
        int bottom = m_data.getBottomOfItem(index);
        int intersection;
        if (bottom < m_scrollY || top > height + m_scrollY) {
            intersection = 0;
        }
        else {
            top = Math.max(m_scrollY, top);
            bottom = Math.min(height + m_scrollY, bottom);
            intersection = bottom - top;
        }

        return intersection;
    }


    void setData(@NonNull DisplayData dashboardViewData, WidgetActionListener widgetActionListener) {
        // Recomputed first because every later height is derived from this unit size.
        m_rowHeightPixelsPerUnit = (int)Math.ceil(dashboardViewData.getWidgetMinColumnUnitWidth() / dashboardViewData.widgetAspectRatio);
        m_displayData = dashboardViewData;
        m_widgetActionListener = widgetActionListener;
        // Zeroing the cached width forces the next layout pass to remeasure every item for the new
        // data.
        m_data.clear();
        if (m_recycler != null) {
            // Drops scrapped and cached views so none built for the old data are reused.
            m_recycler.clear();
        }
    }

    void reset() {
        // Only resets the offset; children move on the next layout pass.
        m_scrollY = 0;
    }

    void restorePosition(@NonNull Bundle savedInstance) {
        // A missing key gives 0; the value is clamped at the end of the next full measurement.
        m_scrollY = savedInstance.getInt(MOBILE_SCROLL_Y_BUNDLE_KEY, 0);
    }

    void savePosition(@NonNull Bundle bundle) {
        bundle.putInt(MOBILE_SCROLL_Y_BUNDLE_KEY, m_scrollY);
    }

    int getScrollY() {
        return m_scrollY;
    }

    private void cleanupAttachedHtmlWidgetViews() {
        for (int i = 0, count = getChildCount(); i < count; i++) {
            // The cast assumes every attached child is a WidgetView.
            WidgetView child = (WidgetView)getChildAt(i);
            if (child != null) {
                child.onDestroy();
            }
        }
    }

    private void cleanupRecycledHtmlWidgetViews(RecyclerView view, RecyclerView.Recycler recycler) {
        recycler.clear();

        // Pool view types are looked up by WidgetType ordinal, from Metric inclusive up to Unknown
        // exclusive.
        for (int type = WidgetViewFactory.WidgetType.Metric.ordinal(); type < WidgetViewFactory.WidgetType.Unknown.ordinal(); type++) {
            RecyclerView.ViewHolder holder;
            // getRecycledView removes the holder it returns, so this loop drains each type until
            // the pool gives back null.
            while ( (holder = view.getRecycledViewPool().getRecycledView(type)) != null) {
                ((WidgetView)holder.itemView).onDestroy();
            }
        }
    }

    private int getVerticalSpace() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private int getHorizontalSpace() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    /**
     * The vertical margin is taken out of the widget's own allotment; for example 4 units of 67
     * pixels with a 16 pixel margin give 252.
     */
    private int getActualHeight(int heightUnits) {
        return (heightUnits * m_rowHeightPixelsPerUnit) - m_widgetMarginVertical;
    }

    private void measureAllChildren(RecyclerView.Recycler recycler, int width, int height) {
        if (m_data.initialized(width)) {
            return;
        }

        // Don't fetch any remote images until measurement of all the widgets is complete
        m_displayData.setCanFetchImage(false);

        DashboardAdapter adapter = (DashboardAdapter)m_dashboardView.getAdapter();
        // With no adapter the count is 0, every item list is empty and the extent becomes just the
        // bottom padding.
        int count = adapter == null ? 0 : adapter.getItemCount();
        m_data.reset(count);
        // Attached views are scrapped before measuring, so views fetched here are not already in
        // the layout; the fill step re-adds the visible ones afterwards.
        detachAndScrapAttachedViews(recycler);
        int extentY = 0;

        // Items must be measured in ascending order because each stored bottom builds on the
        // previous item's bottom.
        for (int i = 0; i < count; ++i) {
            Widget widget = adapter.getItem(i);

            final double ratio = getRatio(width, widget.getWidth());
            final int adjustedHeight = getChildAdjustedHeight(ratio, widget, widget.getHeight());
            final View view = recycler.getViewForPosition(i);
            final WidgetView widgetView = (WidgetView)view;
            widgetView.setWidgetActionListener(m_widgetActionListener);

            // Fullscreen-capable widgets keep their full natural height at the available width and
            // are always marked truncated.
            if (widgetView.shouldWidgetDecideFullscreenFit()) {
                int widthSpec = View.MeasureSpec.makeMeasureSpec(width - m_widgetMarginHorizontal * 2, View.MeasureSpec.EXACTLY);
                int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                view.measure(widthSpec, heightSpec);
                final int measuredHeight = view.getMeasuredHeight();

                // Only the widget chosen before the resize supplies the content offset used by the
                // snap.
                if (m_needToSnapFullscreenWidget && m_fullscreenWidgetIndex == i) {
                    m_fullscreenWidgetContentOffset = widgetView.getFullscreenContentTop();
                }
                m_data.setItemHeight(i, measuredHeight);
                m_data.setTruncated(i, true);
                m_data.setZoomScale(i, (float)ratio);
                widgetView.setZoomScale((float)ratio);
                recycler.recycleView(view);
            }
            else if (widgetView.canHandleUnspecifiedHeight()) {
                // The view is measured at its natural height, capped, and the result tells whether
                // content was cut.
                boolean truncated = setChildDimensionWithVariableHeight(i, ratio, widgetView, width, adjustedHeight);
                widgetView.markShrunk(truncated);
                boolean canExpand = widgetView.canExpand();
                // The truncation flag comes from canExpand rather than from the cut result
                // returned above.
                m_data.setTruncated(i, canExpand);
                // Hands the measured view back to the recycler.
                recycler.recycleView(view);
            }
            else {
                setChildDimensionByWidget(i, widget, adjustedHeight);
                m_data.setTruncated(i, true);
                m_data.setZoomScale(i, (float)ratio);
                widgetView.setZoomScale((float)ratio);
                recycler.recycleView(view);
            }

            // Left at the final item's bottom when the loop ends; stays 0 when there are no items.
            extentY = m_data.getBottomOfItem(i);
        }

        // Measurement is done, allow image fetching again
        m_displayData.setCanFetchImage(true);

        m_extentY = extentY + m_dashboardMarginBottom;
        m_data.setInitializedWidth(width);
        // Keeps the restored or previous offset inside the new content height.
        clampScrollPosition(height);
    }

    private void setChildDimensionByWidget(int position, Widget widget, int adjustedHeight) {
        // Titled widgets get the title padding added twice, once above and once below.
        final int titleHeight = (widget.getTitle() != null)
                ? m_dashboardView.getResources().getDimensionPixelSize(R.dimen.widget_title_vertical_padding_mobile_view) * 2 : 0;

        final int height = adjustedHeight + titleHeight;
        m_data.setItemHeight(position, height);
    }

    private double getRatio(int width, int targetWidth) {
        // For example a width of 1080 and a 4 column widget with 300 pixel units give 1080 / 1200
        // = 0.9.
        double ratio = (double)width / (targetWidth * m_displayData.getWidgetMinColumnUnitWidth());
        if (ratio > 1.0) {
            // Capped at 1 so widgets are shrunk on narrow screens but never enlarged.
            ratio = 1.0;
        }
        return ratio;
    }

    private boolean setChildDimensionWithVariableHeight(int position, double ratio, WidgetView widgetView, int width, int adjustedHeight)  {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width - m_widgetMarginHorizontal * 2, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        widgetView.setZoomScale(1f); // always draw text at 1:1
        final View view = (View)widgetView;
        view.measure(widthSpec, heightSpec);
        final int measuredHeight = view.getMeasuredHeight();
        final float maxHeightSnippet = 5f; // if measured height exceeds the height snippet, truncate it

        // The cap is five times the adjusted height divided by the ratio; for example 252 * 5 /
        // 0.9 gives 1400.
        int heightSnippet = (int) (adjustedHeight * maxHeightSnippet / ratio);
        final int height = Math.min(measuredHeight, heightSnippet);
        m_data.setItemHeight(position, height);

        // Re-measure at the final, possibly truncated height
        heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        // Remeasures at the final height with EXACTLY so the view lays out to what was stored.
        view.measure(widthSpec, heightSpec);

        // True only when the natural height exceeded the cap.
        return measuredHeight > height;
    }

    private int getChildAdjustedHeight(double ratio, Widget widget, int height) {
        // Uniformly scaled widgets shrink with the ratio, but never below 4 units
        if (ratio < 1.0 && widget.shouldScaleUniformly()) {
            // For example 6 units at ratio 0.5 would give 3, which is raised to 4 before
            // converting to pixels.
            height = (int)Math.max(4, Math.ceil(height * ratio));
        }
        return getActualHeight(height);
    }

    private void scrapChildrenOutOfView(RecyclerView.Recycler recycler, int width, int height) {
        // Walks backwards because detaching a child shifts the indices of the ones after it.
        for (int i = getChildCount() - 1; i >= 0; --i) {
            View child = getChildAt(i);
            if (child != null) {
                int position = getPosition(child);
                if (!isVisible(position, width, height)) {
                    detachAndScrapView(child, recycler);
                }
            }
        }
    }

    private void scrollChildren(int dx, int dy) {
        if (dy != 0) {
            // Content moves opposite to the scroll delta.
            offsetChildrenVertical(-dy);
        }
        if (dx != 0) {
            offsetChildrenHorizontal(-dx);
        }
    }

    private boolean isWidgetViewAttached(Widget widget) {
        for (int i = getChildCount() - 1; i >= 0; --i) {
            final View child = getChildAt(i);
            if (child != null) {
                final Widget childWidget = ((WidgetView)child).getWidget();
                // Matches by identity or by id, so fillNewSpace does not add a second view for a
                // widget already on screen.
                if (childWidget == widget || childWidget.getId() == widget.getId()) {
                    return true;
                }
            }
        }
        return false;
    }

    private void layoutNewView(RecyclerView.Recycler recycler, int position) {
        final View view = recycler.getViewForPosition(position);
        final WidgetView widgetView = (WidgetView)view;
        widgetView.setWidgetActionListener(m_widgetActionListener);

        if (widgetView.canHandleUnspecifiedHeight()) {
            // Views that handle unspecified height always render at 1:1
            widgetView.setZoomScale(1f);
        }
        else {
            // Uses the scale stored during measurement so the view renders as it was measured.
            widgetView.setZoomScale(m_data.getZoomScale(position));
        }
        final int horizontalMargin = m_widgetMarginHorizontal;
        int width = getHorizontalSpace() - horizontalMargin * 2;
        width = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        // The height is taken exactly from the stored geometry, including any truncation applied
        // during measurement.
        int heightSpec = View.MeasureSpec.makeMeasureSpec(m_data.getBottomOfItem(position) - m_data.getTopOfItem(position),
                                                          View.MeasureSpec.EXACTLY);

        // Get the shrunk indicator set as soon as possible, before it gets drawn
        widgetView.markShrunk(m_data.isTruncated(position));

        view.measure(width, heightSpec);
        addView(view);
        // Layout coordinates are on-screen, so the scroll offset is subtracted from the stored top
        // and bottom.
        layoutDecorated(view, horizontalMargin, m_data.getTopOfItem(position) - m_scrollY,
                        getHorizontalSpace() - horizontalMargin, m_data.getBottomOfItem(position) - m_scrollY);
    }

    private void fillNewSpace(RecyclerView.Recycler recycler, int width, int height) {
        DashboardAdapter adapter = (DashboardAdapter)m_dashboardView.getAdapter();
        int count = adapter == null ? 0 : adapter.getItemCount();

        // Checks every adapter position; positions must match the Data entries sized during
        // measurement.
        for (int i = 0; i < count; ++i) {
            Widget widget = adapter.getItem(i);
            if (isVisible(i, width, height) && !isWidgetViewAttached(widget)) {
                layoutNewView(recycler, i);
            }
        }
    }

    private void fillVisibleChildren(RecyclerView.Recycler recycler, int width, int height, int dx, int dy) {
        // Image requests made while filling are grouped between startRequestSet and endRequestSet.
        m_displayData.getBitmapCache().startRequestSet();
        // Visibility is tested against m_scrollY, which the caller has already updated to the new
        // offset.
        scrapChildrenOutOfView(recycler, width, height);
        if (dx != 0 || dy != 0) {
            scrollChildren(dx, dy);
        }
        fillNewSpace(recycler, width, height);
        m_displayData.getBitmapCache().endRequestSet();
    }

    private boolean isVisible(int position, int width, int height) {
        // Inclusive on both ends, so an item whose edge exactly touches the viewport counts as
        // visible.
        return m_data.getBottomOfItem(position) >= m_scrollY &&
               m_data.getTopOfItem(position)    <= height + m_scrollY;
    }

    private int scrollYBy(int delta) {
        int total;
        // The offset stays within 0 and the scroll range; the returned amount is what was actually
        // applied.
        int clamped = scrollBy(delta, 0, getScrollRangeY(), m_scrollY);
        m_scrollY += clamped;
        total = clamped;

        return total;
    }

    private int getScrollRangeY() {
        // For example an extent of 3000 and a height of 1000 allow scrolling up to 2000; content
        // shorter than the view allows none.
        return Math.max(0, getExtentY() - getHeight());
    }

    private int getExtentY() {
        return m_extentY;
    }

    private void clampScrollPosition(int height) {
        // Content shorter than the height clamps the offset to 0.
        m_scrollY = Math.max(0, Math.min(m_scrollY, m_extentY - height));
    }

    private void resetFullscreenInfo () {
        m_needToSnapFullscreenWidget = false;
        m_fullscreenWidgetContentOffset = 0;
        m_fullscreenWidgetIndex = RecyclerView.NO_POSITION;
    }

    /**
     * Returns the part of delta that keeps current + delta within [min, max]; for example current
     * 1900, max 2000 and delta 300 return 100.
     */
    private int scrollBy(int delta, int min, int max, int current) {
        int clamped;
        final int target = current + delta;
        if (target < min) {
            clamped = min - current;
        } else if (target > max) {
            clamped = max - current;
        } else {
            clamped = delta;
        }
        return clamped;
    }

    /**
     * Only the bottom edge is stored; an item's top is derived from the previous item's bottom.
     */
    private static final class ItemInfo {

        void clear() {
            bottom = 0;
            isTruncated = false;
            // A zoom scale of 1 means the widget is drawn unscaled.
            zoomScale = 1f;
        }

        int bottom;
        boolean isTruncated; // indicates whether the widget's content is truncated

        float zoomScale; // the render scale applied to the widget in order to fit its content to its allocated pixel widths
    }

    private final class Data {
        private final List<ItemInfo> m_itemList = new ArrayList<>();
        /**
         * A width of 0 marks the cache as not measured.
         */
        private int m_width;

        void clear() {
            m_width = 0;
        }

        boolean initialized(int width) {
            // A zero width never counts as measured, so a layout before the view has a size is
            // repeated once it does.
            return width == m_width && width > 0;
        }

        void reset(int size) {
            // With an unchanged count the existing entries are reset in place instead of rebuilt.
            if (m_itemList.size() == size) {
                // Reuse existing entries, resetting their values
                for (int i = 0; i < size; ++i) {
                    m_itemList.get(i).clear();
                }
            } else {
                m_itemList.clear();
                for (int i = 0; i < size; ++i) {
                    m_itemList.add(new ItemInfo());
                }
            }
        }

        int getTopOfItem(int position) {
            // For example a previous bottom of 400 and a margin of 16 put the top at 416; the
            // first item starts one margin below 0.
            return position == 0 ? m_widgetMarginVertical :
                   m_itemList.get(position - 1).bottom + m_widgetMarginVertical;
        }

        int getBottomOfItem(int position) {
            return m_itemList.get(position).bottom;
        }

        void setItemHeight(int position, int height) {
            // Reads the previous item's bottom, so positions must be set in ascending order;
            // changing one height leaves later bottoms stale until a full remeasure.
            int top = getTopOfItem(position);
            m_itemList.get(position).bottom = top + height;
        }

        void setZoomScale(int position, float zoomScale) {
            m_itemList.get(position).zoomScale = zoomScale;
        }

        boolean isTruncated(int position) {
            return m_itemList.get(position).isTruncated;
        }

        void setTruncated(int position, boolean isTruncated) {
            m_itemList.get(position).isTruncated = isTruncated;
        }

        void setInitializedWidth(int width) {
            m_width = width;
        }

        float getZoomScale(int position) {
            return m_itemList.get(position).zoomScale;
        }
    }
}
