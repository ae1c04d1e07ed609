/*
 * Renders a sheet-summary widget as a stack of row views inside the container found in
 * onFinishInflate. setWidget stores the widget and display data, then rebuilds the contents:
 * header, error view, and one row per data item. Rows already in the container are reused in
 * order, new ones are appended, and leftover rows are hidden. The row class is chosen by whether
 * the display data uses mobile style. Touches go through a GestureDetector: a single tap is first
 * offered to the row under it and otherwise acts as a widget click, and a double tap asks the
 * listener to zoom. onFinishInflate must run before the other methods, and setWidget before most
 * of the rest, because they dereference the container, widget and display data without null
 * checks.
 */
package com.cytefen.android.dashboards.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytefen.android.cellview.CellView;
import com.cytefen.android.cellview.DisplayData;
import com.cytefen.android.dashboards.R;
import com.cytefen.android.dashboards.WidgetActionListener;
import com.cytefen.android.framework.network.CallException;
import com.cytefen.android.model.CellHyperlink;
import com.cytefen.android.model.widgets.CellLinkWidget;
import com.cytefen.android.model.widgets.SheetSummaryWidget;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SheetSummaryWidgetView extends FrameLayout implements WidgetView<SheetSummaryWidget>, ImageLoadedListener
{
    /**
     * Null until setWidget runs, yet getWidget, canHandleUnspecifiedHeight and the click handling
     * read it without checking.
     */
    @Nullable public SheetSummaryWidget m_widget;
    @Nullable public DisplayData m_displayData;
    @Nullable public WidgetHeaderView m_widgetHeaderView;
    @Nullable public TextView m_errorView;
    @Nullable public LinearLayout m_widgetContainer;
    @Nullable public WidgetActionListener m_widgetActionListener;
    /**
     * Written only by markShrunk, and it is the whole answer canExpand gives.
     */
    public boolean m_isShrunk;
    /**
     * Built in the constructor and fed every touch by onTouchEvent.
     */
    public final GestureDetector m_gestureDetector;
    public final WidgetViewHelper.ExpandButton m_expandButton = new WidgetViewHelper.ExpandButton(this);

    public SheetSummaryWidgetView(Context context)
    {
        this(context, null);
    }

    public SheetSummaryWidgetView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public SheetSummaryWidgetView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        // onSingleTapConfirmed fires only once the detector has ruled out a double tap, so a
        // double tap zooms without also following a link.
        m_gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener(){
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e)
            {
                // The || short-circuits, so the widget-level click runs only when no row consumed
                // the tap.
                return isSingleTapHandledByChild(e) ||
                        onWidgetClicked();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e)
            {
                return onZoomToView(e);
            }

            @Override
            public boolean onDown(MotionEvent e)
            {
                return true; // Need to return true from these to have the other events trigger.
            }
        });
    }

    /**
     * Walks only the container's direct children. For a centered row it goes one level deeper and
     * passes the resource id to each CellView child. A plain row handles the id itself. The
     * header, the error view and any other children are ignored.
     */
    @Override
    public void notifyImageLoaded(@NotNull String resourceId)
    {
        int childCount = m_widgetContainer.getChildCount();
        for (int i = 0; i < childCount; ++i)
        {
            View view = m_widgetContainer.getChildAt(i);
            if (view instanceof SheetSummaryWidgetCenteredRowView)
            {
                SheetSummaryWidgetCenteredRowView container = (SheetSummaryWidgetCenteredRowView) view;
                int containerChildrenCount = container.getChildCount();
                for (int j = 0; j < containerChildrenCount; ++j)
                {
                    View childView = container.getChildAt(j);
                    if (childView instanceof CellView)
                    {
                        CellView cellView = (CellView) childView;
                        cellView.onImageLoaded(resourceId);
                    }
                }
            }
            else if (view instanceof SheetSummaryWidgetRowView)
            {
                SheetSummaryWidgetRowView container = (SheetSummaryWidgetRowView) view;
                container.onImageLoaded(resourceId);
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Every touch goes to the detector. Because onDown returns true, the framework keeps
        // sending the rest of the gesture here.
        return m_gestureDetector.onTouchEvent(event);
    }

    @Override
    public void setWidget(final SheetSummaryWidget widget, @NotNull DisplayData displayData, boolean suppressTitle, boolean neverExpand, int widgetBackgroundColor)
    {
        m_widget = widget;
        m_displayData = displayData;
        // Must come after the two assignments above, because createWidgetItems reads both fields.
        createWidgetItems(widgetBackgroundColor);

        if (neverExpand)
        {
            m_expandButton.neverShow();
        }

        // The border needs both conditions: with suppressTitle true, no border is drawn even when
        // the widget has one.
        boolean showBorder = !suppressTitle && m_widget.hasBorder();
        WidgetViewHelper.setBackground(this, m_widget, showBorder, widgetBackgroundColor);
    }

    @Override
    @NotNull
    public SheetSummaryWidget getWidget()
    {
        // The result is annotated not-null, but it is whatever setWidget stored, which is null
        // before the first call.
        return m_widget;
    }

    @Override
    public void setWidgetActionListener(@Nullable WidgetActionListener widgetActionListener)
    {
        m_widgetActionListener = widgetActionListener;

        // Rows that exist at this point receive the listener here, and rows added later get it
        // when created; the header and error views are skipped.
        int containerCount = m_widgetContainer.getChildCount();
        for (int i = 0; i < containerCount; ++i)
        {
            View child = m_widgetContainer.getChildAt(i);
            if (child instanceof SheetSummaryWidgetRowView)
            {
                SheetSummaryWidgetRowView container = (SheetSummaryWidgetRowView) child;
                container.setWidgetActionListener(m_widgetActionListener);
            }
            else if (child instanceof SheetSummaryWidgetCenteredRowView)
            {
                SheetSummaryWidgetCenteredRowView container = (SheetSummaryWidgetCenteredRowView) child;
                container.setWidgetActionListener(m_widgetActionListener);
            }
        }
        // The expand button also gets the listener, even when it is null.
        m_expandButton.setWidgetListener(m_widgetActionListener);
    }

    @Override
    public void setZoomScale(float zoomScale)
    {
        // Base margins are scaled and rounded. For example, 8 px at a zoom of 1.5 gives 12 px, and
        // 8 px at a zoom of 1.3 gives 10.4, which rounds to 10.
        Resources resources = getResources();
        int horizontalMargin = Math.round(resources.getDimensionPixelSize(R.dimen.widget_item_horizontal_margin) * zoomScale);
        int verticalMargin = Math.round(resources.getDimensionPixelSize(R.dimen.widget_item_vertical_margin) * zoomScale);
        int itemCount = m_widgetContainer.getChildCount();
        for (int i = 0; i < itemCount; i++)
        {
            View view = m_widgetContainer.getChildAt(i);

            if (view instanceof SheetSummaryWidgetRowView)
            {
                SheetSummaryWidgetRowView rowView = (SheetSummaryWidgetRowView) view;
                rowView.setZoomScale(zoomScale);
                // Rows get both scaled content and freshly scaled margins, so repeated calls do
                // not compound the scale.
                setRowViewMargin((LinearLayout.LayoutParams) view.getLayoutParams(), horizontalMargin, verticalMargin, rowView);
            }
            else if (view instanceof SheetSummaryWidgetCenteredRowView)
            {
                SheetSummaryWidgetCenteredRowView rowView = (SheetSummaryWidgetCenteredRowView) view;
                rowView.setZoomScale(zoomScale);
                setRowViewMargin((LinearLayout.LayoutParams) view.getLayoutParams(), horizontalMargin, verticalMargin, rowView);
            }
            else if (view instanceof WidgetHeaderView)
            {
                WidgetHeaderView headerView = (WidgetHeaderView) view;
                headerView.setZoomScale(zoomScale, m_displayData);
            }
            else if (view == m_errorView)
            {
                // The error view is scaled visually around its pivot rather than re-measured, so
                // its layout size does not change.
                m_errorView.setScaleX(zoomScale);
                m_errorView.setScaleY(zoomScale);
            }
        }

        m_expandButton.setZoomScale(zoomScale, m_displayData);

        // Margins and child sizes have changed, so a new layout pass is needed.
        requestLayout();
    }

    @Override
    public void markShrunk(boolean isShrunk)
    {
        m_isShrunk = isShrunk;
        // Because canExpand only returns m_isShrunk, the button is shown exactly when the widget
        // is marked shrunk.
        if (canExpand())
        {
            m_expandButton.show();
        }
        else
        {
            m_expandButton.hide();
        }
    }

    @Override
    public boolean canExpand()
    {
        return m_isShrunk;
    }

    @Override
    public boolean canHandleUnspecifiedHeight()
    {
        // Delegates to the model, so setWidget must have been called.
        return m_widget.canHandleUnspecifiedHeight();
    }

    @Override
    public void onFinishInflate()
    {
        super.onFinishInflate();

        // Both the container lookup and the button init happen here; every other method assumes
        // they already ran.
        m_widgetContainer = findViewById(R.id.widget_container);
        m_expandButton.init();
    }

    private boolean onZoomToView(MotionEvent event)
    {
        if (m_widgetActionListener == null)
        {
            return false;
        }

        // The tap's y position is in this view's coordinates, truncated to an int.
        m_widgetActionListener.onZoomToView(this, getWidget(), (int) event.getY());
        return true;
    }

    private boolean isSingleTapHandledByChild(MotionEvent event)
    {
        // Converts the tap from this view's coordinates into the container's, and later into the
        // row's. For example, a tap at y 120 with the container at top 40 gives 80; with the row
        // at top 60 inside the container, the row sees 20.
        int childEventX = (int) event.getX() - m_widgetContainer.getLeft();
        int childEventY = (int) event.getY() - m_widgetContainer.getTop();

        // Searches only for the row class that createWidgetItems builds for this mode.
        if (m_displayData.shouldUseMobileStyle())
        {
            SheetSummaryWidgetCenteredRowView rowView = WidgetViewHelper.locateChildView(
                    childEventX, childEventY, m_widgetContainer, SheetSummaryWidgetCenteredRowView.class);

            return rowView != null && rowView.onSingleTap(childEventX - rowView.getLeft(), childEventY - rowView.getTop());
        }
        else
        {
            SheetSummaryWidgetRowView rowView = WidgetViewHelper.locateChildView(
                    childEventX, childEventY, m_widgetContainer, SheetSummaryWidgetRowView.class);

            return rowView != null && rowView.onSingleTap(childEventX - rowView.getLeft(), childEventY - rowView.getTop());
        }

    }

    @Override
    public boolean onWidgetClicked()
    {
        if (m_widgetActionListener == null)
        {
            // With no listener the tap is not consumed.
            return false;
        }
        CellHyperlink hyperlink = m_widget.getHyperlink();
        if (hyperlink != null)
        {
            m_widgetActionListener.onHyperlinkClicked(hyperlink);
        }

        // Returns true even when the widget has no hyperlink, so any tap counts as handled while a
        // listener is set.
        return true;
    }

    private void createWidgetItems(int widgetBackgroundColor)
    {
        Resources r = getResources();
        int horizontalMargin = r.getDimensionPixelSize(R.dimen.widget_item_horizontal_margin);
        int verticalMargin = r.getDimensionPixelSize(R.dimen.widget_item_vertical_margin);

        // Each helper receives the previous header or error view and returns the one to keep, so
        // these views are reused across calls.
        m_widgetHeaderView = WidgetViewHelper.resetTitleView(m_widgetHeaderView, m_widgetContainer, m_widget, m_displayData, horizontalMargin, verticalMargin);
        m_expandButton.calculateColorOnBackground(getContext(), m_widget, widgetBackgroundColor, m_displayData.shouldUseMobileStyle());

        int summarizedWidgetTextColor = WidgetDisplayUtilKt.getWidgetTextColor(getContext(), m_widget, widgetBackgroundColor);
        int itemContainerBackgroundColor = WidgetDisplayUtilKt.calculateBackgroundColor(getContext(), m_widget, widgetBackgroundColor, m_displayData.shouldUseMobileStyle(), true);

        CallException errorEvent = m_widget.getOverallError();
        m_errorView = WidgetViewHelper.resetErrorView(m_errorView, errorEvent, m_widgetContainer,
                R.string.widget_content_unavailable, m_displayData, horizontalMargin, verticalMargin,
                summarizedWidgetTextColor, itemContainerBackgroundColor);

        // Snapshot taken after the header and error views are reset. Rows appended during the loop
        // lie beyond this count, so hideUnusedViews never touches them.
        int itemCount = m_widgetContainer.getChildCount();
        int viewIndex = 0;
        if (errorEvent != null)
        {
            // When there is an overall error, scanning starts at 0, so every existing row is
            // hidden and only non-row children such as the error view stay as they are.
            hideUnusedViews(viewIndex, itemCount);
            return;
        }

        // Each item takes the next matching row at or after viewIndex. The index returned by the
        // setter becomes the start of the next search.
        for (CellLinkWidget.DataItem item : m_widget.getDataItems())
        {
            if(m_displayData.shouldUseMobileStyle())
            {
                viewIndex = setCenteredItemData(horizontalMargin, verticalMargin, itemCount, viewIndex, item);
            }
            else
            {
                viewIndex = setItemData(horizontalMargin, verticalMargin, itemCount, viewIndex, item);
            }
        }

        hideUnusedViews(viewIndex, itemCount);
    }


    /**
     * Scans forward from viewIndex for the next plain row, skipping any other child, and returns
     * the index just past the one it took. If none is left, it appends a new row; the returned
     * index then equals itemCount, so later items also get new rows. Example: children [header,
     * row, row], itemCount 3, three items. Item 1 skips the header and takes index 1, returning 2.
     * Item 2 takes index 2, returning 3. Item 3 finds nothing and creates a row, returning 3.
     */
    public final int setItemData(int horizontalMargin, int verticalMargin, int itemCount, int viewIndex, CellLinkWidget.DataItem item)
    {
        SheetSummaryWidgetRowView rowView = null;
        while (viewIndex < itemCount && rowView == null)
        {
            View child = m_widgetContainer.getChildAt(viewIndex++);
            if (child instanceof SheetSummaryWidgetRowView)
            {
                rowView = (SheetSummaryWidgetRowView) child;
            }
        }

        if (rowView == null)
        {
            rowView = new SheetSummaryWidgetRowView(getContext(), null, R.attr.summaryWidgetRowStyle);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            // The params are attached to the row here, before addView, so addView keeps the
            // margins.
            setRowViewMargin(layoutParams, horizontalMargin, verticalMargin, rowView);

            m_widgetContainer.addView(rowView);
            // A new row gets the current listener at once, because setWidgetActionListener only
            // reaches rows that already existed when it was called.
            rowView.setWidgetActionListener(m_widgetActionListener);
        }
        else
        {
            // A reused row may have been set to GONE by an earlier hideUnusedViews.
            rowView.setVisibility(VISIBLE);
        }

        rowView.setData(item, m_displayData);
        return viewIndex;
    }

    /**
     * Same reuse-or-append scan as setItemData, but matching centered rows, which are built with
     * the mobile row style.
     */
    public final int setCenteredItemData(int horizontalMargin, int verticalMargin, int itemCount, int viewIndex, CellLinkWidget.DataItem item)
    {
        SheetSummaryWidgetCenteredRowView rowView = null;
        while (viewIndex < itemCount && rowView == null)
        {
            View child = m_widgetContainer.getChildAt(viewIndex++);
            if (child instanceof SheetSummaryWidgetCenteredRowView)
            {
                rowView = (SheetSummaryWidgetCenteredRowView) child;
            }
        }

        if (rowView == null)
        {
            rowView = new SheetSummaryWidgetCenteredRowView(getContext(), null, R.attr.summaryWidgetRowMobileStyle);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            setRowViewMargin(layoutParams, horizontalMargin, verticalMargin, rowView);

            m_widgetContainer.addView(rowView);
            rowView.setWidgetActionListener(m_widgetActionListener);
        }
        else
        {
            rowView.setVisibility(VISIBLE);
        }

        rowView.setData(item, m_displayData);
        return viewIndex;
    }

    /**
     * Hides only row views between viewIndex and the snapshot count. The header and the error view
     * in that range are skipped.
     */
    private void hideUnusedViews(int viewIndex, final int itemCount)
    {
        while (viewIndex < itemCount)
        {
            View child = m_widgetContainer.getChildAt(viewIndex);
            if (child instanceof SheetSummaryWidgetRowView ||
                child instanceof SheetSummaryWidgetCenteredRowView)
            {
                child.setVisibility(GONE);
            }
            ++viewIndex;
        }
    }

    /**
     * Applies the same margin on the left and right, and on the top and bottom.
     */
    public final void setRowViewMargin(LinearLayout.LayoutParams layoutParams, int horizontalMargin, int verticalMargin, View rowView)
    {
        layoutParams.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
        rowView.setLayoutParams(layoutParams);
    }
}
