/*
 * Renders a sheet summary widget as a vertical container holding a header, an optional error view
 * and one row view per data item. setWidget rebuilds the rows from the widget's data items, using
 * centered rows when the display data asks for mobile style and plain rows otherwise. Row views
 * already in the container are reused and any left over are hidden. Touches go through a gesture
 * detector: a double tap asks the action listener to zoom to this view, and a confirmed single tap
 * goes first to the row under the touch, then falls back to the widget's own hyperlink. The
 * container is looked up in onFinishInflate, so the view must be inflated from a layout before
 * setWidget, setWidgetActionListener, setZoomScale or image notifications are called.
 */
package com.cytefen.android.activity.dashboard.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytefen.android.R;
import com.cytefen.android.activity.dashboard.WidgetActionListener;
import com.cytefen.android.model.CellHyperlink;
import com.cytefen.android.framework.network.CallException;
import com.cytefen.android.model.widgets.CellLinkWidget;
import com.cytefen.android.model.widgets.SheetSummaryWidget;
import com.cytefen.android.widgets.celldisplay.CellView;

/**
 * Sheet summary widget view
 */
public final class SheetSummaryWidgetView extends FrameLayout
        implements WidgetView<SheetSummaryWidget>, ImageLoadedListener {
    /**
     * Built in the constructor; onTouchEvent feeds it every touch, and it turns them into the
     * single-tap and double-tap callbacks below.
     */
    private final GestureDetector m_gestureDetector;
    /**
     * Created with this view as its host and initialised in onFinishInflate; markShrunk shows or
     * hides it, and setWidgetActionListener wires it to the listener.
     */
    private final WidgetViewHelper.ExpandButton m_expandButton =
            new WidgetViewHelper.ExpandButton(this);
    /**
     * Null until setWidgetActionListener is called; while it is null the tap handlers return
     * false, so the gesture is reported as unhandled.
     */
    private WidgetActionListener m_widgetActionListener;
    /**
     * The inflated child with id container; it holds the header, the error view and the row views
     * in that order.
     */
    private LinearLayout m_widgetContainer;
    private SheetSummaryWidget m_widget;
    private DisplayData m_displayData;
    /**
     * Set only by markShrunk; canExpand returns it unchanged.
     */
    private boolean m_isShrunk;
    private WidgetHeaderView m_widgetHeaderView;
    private TextView m_errorView;

    public SheetSummaryWidgetView(Context context) {
        this(context, null);
    }

    public SheetSummaryWidgetView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SheetSummaryWidgetView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        m_gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Must return true so double-tap gestures will be sent
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return onZoomToView(e);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Allow the child view to handle the tap if it can
                return isSingleTapHandledByChild(e) || onWidgetClicked();
            }
        });
    }

    @Override
    public void notifyImageLoaded(String key) {
        // Passes the loaded image key to every row: a centered row's CellView children each get
        // the key, while a plain row handles it itself. Header and error children are skipped.
        int childCount = m_widgetContainer.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View childView = m_widgetContainer.getChildAt(i);
            if (childView instanceof SheetSummaryWidgetCenteredRowView) {
                SheetSummaryWidgetCenteredRowView row = (SheetSummaryWidgetCenteredRowView)childView;
                for (int j = 0; j < row.getChildCount(); j++) {
                    View cellView = row.getChildAt(j);
                    if(cellView instanceof CellView) {
                        ((CellView) cellView).onImageLoaded(key);
                    }
                }
            } else if (childView instanceof SheetSummaryWidgetRowView) {
                SheetSummaryWidgetRowView row = (SheetSummaryWidgetRowView)childView;
                row.onImageLoaded(key);
            }
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility") // There is no performClick support
    public boolean onTouchEvent(MotionEvent event) {
        // The detector's result is returned as-is; because onDown returns true, the view keeps
        // receiving the rest of each gesture.
        return m_gestureDetector.onTouchEvent(event);
    }

    @Override
    public void setWidget(SheetSummaryWidget widget, final DisplayData displayData,
                          boolean compactBackground, boolean neverShowExpand) {
        // Both fields must be assigned before createWidgetItems, which reads them.
        m_widget = widget;
        m_displayData = displayData;
        createWidgetItems();

        if (neverShowExpand) {
            // Only a true value is applied here, so passing false does not undo an earlier
            // neverShow call.
            m_expandButton.neverShow();
        }

        // Set the background
        WidgetViewHelper.setBackground(this, !compactBackground && m_widget.hasBorder());
    }

    @Override
    public SheetSummaryWidget getWidget() {
        return m_widget;
    }

    @Override
    public void setWidgetActionListener(WidgetActionListener listener) {
        // Rows created later by createWidgetItems receive the stored listener when they are made,
        // so all rows end up wired whichever of the two calls comes first.
        m_widgetActionListener = listener;

        int childCount = m_widgetContainer.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View childView = m_widgetContainer.getChildAt(i);
            if (childView instanceof SheetSummaryWidgetRowView) {
                SheetSummaryWidgetRowView sheetSummaryWidgetRowView = (SheetSummaryWidgetRowView) childView;
                sheetSummaryWidgetRowView.setWidgetActionListener(m_widgetActionListener);
            } else if (childView instanceof SheetSummaryWidgetCenteredRowView) {
                SheetSummaryWidgetCenteredRowView sheetSummaryWidgetCenteredRowView = (SheetSummaryWidgetCenteredRowView) childView;
                sheetSummaryWidgetCenteredRowView.setWidgetActionListener(m_widgetActionListener);
            }
        }

        m_expandButton.setWidgetListener(m_widgetActionListener);
    }

    @Override
    public void setZoomScale(float zoomScale) {
        Resources resources = getResources();
        int horizontalMargin = resources.getDimensionPixelSize(R.dimen.widget_item_horizontal_margin);
        // Base margins are scaled and rounded; for example a 16 px margin becomes 24 px at zoom
        // 1.5 and 5 px at zoom 0.33.
        horizontalMargin = Math.round(horizontalMargin * zoomScale);
        int verticalMargin = resources.getDimensionPixelSize(R.dimen.widget_item_vertical_margin);
        verticalMargin = Math.round(verticalMargin * zoomScale);

        int count = m_widgetContainer.getChildCount();
        for (int i = 0; i < count; ++i) {
            View child = m_widgetContainer.getChildAt(i);
            if (child instanceof SheetSummaryWidgetRowView) {
                SheetSummaryWidgetRowView rowView = (SheetSummaryWidgetRowView) child;
                rowView.setZoomScale(zoomScale);
                // The child's existing layout params are changed in place and then set back on the
                // child, so the new margins are applied.
                setRowViewMargin((LinearLayout.LayoutParams)child.getLayoutParams(), horizontalMargin,
                        verticalMargin, rowView);
            } else if (child instanceof SheetSummaryWidgetCenteredRowView) {
                SheetSummaryWidgetCenteredRowView rowView = (SheetSummaryWidgetCenteredRowView) child;
                rowView.setZoomScale(zoomScale);
                setRowViewMargin((LinearLayout.LayoutParams)child.getLayoutParams(), horizontalMargin,
                        verticalMargin, rowView);
            } else if (child instanceof WidgetHeaderView) {
                WidgetHeaderView headerView = (WidgetHeaderView)child;
                headerView.setZoomScale(zoomScale, m_displayData);
            } else if (child == m_errorView) {
                // The error text is scaled with view scaling rather than with margins or a
                // relayout.
                m_errorView.setScaleX(zoomScale);
                m_errorView.setScaleY(zoomScale);
            }
        }

        m_expandButton.setZoomScale(zoomScale, m_displayData);
        // Needed so the changed margins and child sizes are measured again.
        requestLayout();
    }

    @Override
    public void markShrunk(boolean isShrunk) {
        // The expand button is visible only while the widget is marked shrunk.
        m_isShrunk = isShrunk;
        if (canExpand()) {
            m_expandButton.show();
        } else {
            m_expandButton.hide();
        }
    }

    @Override
    public boolean canExpand() {
        return m_isShrunk;
    }

    @Override
    public boolean canHandleUnspecifiedHeight() {
        return m_widget.canHandleUnspecifiedHeight();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Every method that walks the rows depends on this lookup.
        m_widgetContainer = (LinearLayout)findViewById(R.id.container);
        m_expandButton.init();
    }

    /**
     * Implements custom logic when the widget is zoomed to
     * @param e The motion event that started the zoom
     */
    private boolean onZoomToView(MotionEvent e) {
        if (m_widgetActionListener == null)
            return false;
        // The touch's vertical position in this view's coordinates is truncated to int; returning
        // true consumes the double tap.
        m_widgetActionListener.onZoomToView(this, getWidget(), (int) e.getY());
        return true;
    }

    private boolean isSingleTapHandledByChild(MotionEvent e) {
        boolean handledByChild;
        int x = (int) e.getX();
        // Converts the touch into container coordinates and then, below, into the row's own
        // coordinates. For example, a touch at (50,120) with the container at (8,40) becomes
        // (42,80), and a row whose top is 60 receives a y of 20.
        x -= m_widgetContainer.getLeft();
        int y = (int) e.getY();
        y -= m_widgetContainer.getTop();
        // Only the row class that matches the current style is searched for, which is the same
        // class createWidgetItems fills in that style.
        if(m_displayData.shouldUseMobileStyle()) {
            SheetSummaryWidgetCenteredRowView childView = WidgetViewHelper
                    .locateChildView(x, y, m_widgetContainer, SheetSummaryWidgetCenteredRowView.class);
            handledByChild = childView != null && childView
                    .onSingleTap(x - childView.getLeft(), y - childView.getTop());
        } else {
            SheetSummaryWidgetRowView childView = WidgetViewHelper
                    .locateChildView(x, y, m_widgetContainer, SheetSummaryWidgetRowView.class);
            handledByChild = childView != null && childView
                    .onSingleTap(x - childView.getLeft(), y - childView.getTop());
        }
        return handledByChild;
    }

    @Override
    public boolean onWidgetClicked() {
        // Once a listener is set the tap counts as handled, even when the widget has no hyperlink.
        if (m_widgetActionListener == null)
            return false;

        CellHyperlink hyperlink = m_widget.getHyperlink();
        if (hyperlink != null) {
            m_widgetActionListener.onHyperlinkClicked(hyperlink);
        }

        return true;
    }

    private void createWidgetItems() {
        Resources resources = getResources();
        int horizontalMargin =
                resources.getDimensionPixelSize(R.dimen.widget_item_horizontal_margin);
        int verticalMargin = resources.getDimensionPixelSize(R.dimen.widget_item_vertical_margin);

        // The helper returns the header view to keep, and it is stored for later calls.
        m_widgetHeaderView = WidgetViewHelper.resetTitleView(m_widgetHeaderView, m_widgetContainer, m_widget, m_displayData, horizontalMargin, verticalMargin);
        CallException overallError = m_widget.getOverallError();
        // The returned error view is kept so that setZoomScale can recognise it by identity.
        m_errorView = WidgetViewHelper.resetErrorView(m_errorView, overallError, m_widgetContainer, 2131822419, m_displayData, horizontalMargin, verticalMargin);
        // The count is taken after the header and error views have been reset, so it covers them.
        // The row scans skip them because they match rows by type.
        int childCount = m_widgetContainer.getChildCount();
        if (overallError != null) {
            // We have an error. We've created the error view, but we still need to hide unused summary rows.
            hideUnusedViews(0, childCount);
            return;
        }

        // This is a shared cursor: each call resumes scanning where the previous item stopped and
        // returns the new position.
        int index = 0;
        for (CellLinkWidget.DataItem dataItem : m_widget.getDataItems()) {
            if (m_displayData.shouldUseMobileStyle()) {
                index = setCenteredItemData(horizontalMargin, verticalMargin, childCount, index, dataItem);
            } else {
                index = setItemData(horizontalMargin, verticalMargin, childCount, index, dataItem);
            }
        }

        // Now hide any unused rows
        hideUnusedViews(index, childCount);
    }

    /**
     * Finds the next plain row at or after index, skipping children of other types. If none is
     * left, it appends a new row with unscaled margins and the current listener. For a reused row
     * the returned index points just past that row. For a new row it equals childCount, so every
     * later item also creates a row. For example, with childCount 4, a header at 0 and rows at 1
     * and 2, the items reuse rows 1 and 2 and the third item creates a new row.
     */
    private int setItemData(int horizontalMargin, int verticalMargin, int childCount, int index, CellLinkWidget.DataItem dataItem) {
        LinearLayout.LayoutParams params;
        SheetSummaryWidgetRowView rowView = null;

        while (index < childCount && rowView == null) {
            View childView = m_widgetContainer.getChildAt(index++);
            if (childView instanceof SheetSummaryWidgetRowView) {
                rowView = (SheetSummaryWidgetRowView) childView;
            }
        }

        if (rowView == null) {
            rowView = new SheetSummaryWidgetRowView(getContext(), null, R.attr.summaryWidgetRowStyle);
            params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            setRowViewMargin(params, horizontalMargin, verticalMargin, rowView);
            // Appended rows sit beyond childCount, so hideUnusedViews never touches them on this
            // pass.
            m_widgetContainer.addView(rowView);
            rowView.setWidgetActionListener(m_widgetActionListener);
        } else {
            rowView.setVisibility(View.VISIBLE);
        }

        rowView.setData(dataItem, m_displayData);
        return index;
    }
    /**
     * Works like setItemData but for centered rows with the mobile style attribute. When the style
     * changes, rows of the other class are stepped over here and then hidden by hideUnusedViews.
     */
    private int setCenteredItemData(int horizontalMargin, int verticalMargin, int childCount, int index, CellLinkWidget.DataItem dataItem) {
        LinearLayout.LayoutParams params;
        SheetSummaryWidgetCenteredRowView rowView = null;

        while (index < childCount && rowView == null) {
            View childView = m_widgetContainer.getChildAt(index++);
            if (childView instanceof SheetSummaryWidgetCenteredRowView) {
                rowView = (SheetSummaryWidgetCenteredRowView) childView;
            }
        }

        if (rowView == null) {
            rowView = new SheetSummaryWidgetCenteredRowView(getContext(), null, R.attr.summaryWidgetRowMobileStyle);
            params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            setRowViewMargin(params, horizontalMargin, verticalMargin, rowView);
            m_widgetContainer.addView(rowView);
            rowView.setWidgetActionListener(m_widgetActionListener);
        } else {
            rowView.setVisibility(View.VISIBLE);
        }

        rowView.setData(dataItem, m_displayData);
        return index;
    }

    /**
     * Sets only row views from index up to childCount to GONE; header and error children keep
     * their own visibility.
     */
    private void hideUnusedViews(int index, int childCount) {
        while (index < childCount) {
            View childView = m_widgetContainer.getChildAt(index++);
            if (childView instanceof SheetSummaryWidgetRowView) {
                childView.setVisibility(View.GONE);
            } else if (childView instanceof SheetSummaryWidgetCenteredRowView) {
                childView.setVisibility(View.GONE);
            }
        }
    }

    private void setRowViewMargin(LinearLayout.LayoutParams params, int horizontalMargin,
                                  int verticalMargin, View rowView) {
        // The same margin is used on both horizontal sides and on both vertical sides.
        params.setMargins(horizontalMargin, verticalMargin,
                horizontalMargin, verticalMargin);
        rowView.setLayoutParams(params);

    }
}
