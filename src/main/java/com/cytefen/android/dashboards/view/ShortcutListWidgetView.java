/*
 * Shows a ShortcutListWidget as a header plus one ShortcutListWidgetRowView per data item, inside
 * the LinearLayout found in onFinishInflate, so inflation must come before setWidget, setZoomScale
 * or setWidgetActionListener. setWidget reuses existing row views in child order, appends new rows
 * when items outnumber them, and hides extra rows with GONE instead of removing them. Touches go
 * to a GestureDetector: a confirmed single tap is offered first to the tapped row's hyperlink,
 * then to onWidgetClicked; a double tap asks the listener to zoom. The listener, zoom scale and
 * shrunk state are passed down to the rows, the header and the expand button.
 */
package com.cytefen.android.dashboards.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.cytefen.android.cellview.DisplayData;
import com.cytefen.android.dashboards.R;
import com.cytefen.android.dashboards.WidgetActionListener;
import com.cytefen.android.model.widgets.ShortcutListWidget;
import com.cytefen.android.model.widgets.ShortcutWidget;

/**
 * Widget view for a ShortcutListWidget
 */
public final class ShortcutListWidgetView extends FrameLayout implements WidgetView<ShortcutListWidget> {
    public ShortcutListWidgetView(Context context) {
        this(context, null /*attr*/);
    }

    public ShortcutListWidgetView(Context context, AttributeSet attrs) {
        this(context, attrs, 0 /*defStyle*/);
    }

    public ShortcutListWidgetView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // onDown returns true so the view claims the gesture; if ACTION_DOWN were not consumed,
        // later events would not arrive and no tap or double tap would be seen.
        m_gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // The confirmed callback fires only after a double tap is ruled out, so a double
                // tap never also follows a hyperlink.
                if (isSingleTapHandledByChild(e)) {
                    return true;
                }

                // onWidgetClicked returns false, so taps outside a linked row are left unconsumed.
                return onWidgetClicked();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return onZoomToView(e);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return m_gestureDetector.onTouchEvent(event);
    }

    @Override
    public void setWidget(ShortcutListWidget widget, final DisplayData fmt, final boolean hideBorders,
                          boolean expandIconShouldAlwaysDisplay, int backgroundColor) {
        m_widget = widget;
        m_displayData = fmt;

        Resources res = getResources();
        int horizontalMargin = res.getDimensionPixelSize(R.dimen.widget_item_horizontal_margin);
        int verticalMargin = res.getDimensionPixelSize(R.dimen.widget_item_vertical_margin);

        // resetTitleView returns the header view to keep, which may be a different instance, so
        // the field is replaced.
        m_widgetHeaderView = WidgetViewHelper.resetTitleView(m_widgetHeaderView, m_widgetContainer, m_widget, fmt, horizontalMargin, verticalMargin);
        m_expandButton.calculateColorOnBackground(getContext(), m_widget, backgroundColor, m_displayData.shouldUseMobileStyle());

        // The child count is taken before the loop, so rows appended inside it are never scanned
        // for reuse or hidden. Example: the container holds one other child then 3 rows (count 4);
        // with 2 items, rows at indices 1 and 2 are reused and the hide loop hides index 3; with 5
        // items, all 3 are reused and 2 new rows are appended.
        int widgetContainerChildCount = m_widgetContainer.getChildCount();
        int currentRowViewIndex = 0;

        for (ShortcutWidget.DataItem item : m_widget.getDataItems()) {
            ShortcutListWidgetRowView rowView = null;

            // Find the next reusable row view, skipping other children.
            while (currentRowViewIndex < widgetContainerChildCount && rowView == null) {
                View nextChild = m_widgetContainer.getChildAt(currentRowViewIndex++);
                if (nextChild instanceof ShortcutListWidgetRowView) {
                    rowView = (ShortcutListWidgetRowView)nextChild;
                }
            }

            if (rowView == null) {
                // Add new row view if we need to
                rowView = new ShortcutListWidgetRowView(
                        getContext(), null, m_displayData.shouldUseMobileStyle() ? R.attr.shortcutListWidgetRowMobileStyle : R.attr.shortcutListWidgetRowStyle);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // New rows get unscaled margins; setZoomScale rescales them later.
                setRowViewMargin(lp, horizontalMargin, verticalMargin, rowView);
                rowView.setWidgetActionListener(m_widgetActionListener); // will be null sometimes, but not a big deal
                m_widgetContainer.addView(rowView);
            } else {
                // reuse view, we need to change the visibility
                rowView.setVisibility(View.VISIBLE);
            }

            rowView.setData(item, fmt);
        }

        // Hide remaining row views, if any
        while (currentRowViewIndex < widgetContainerChildCount) {
            View nextChild = m_widgetContainer.getChildAt(currentRowViewIndex++);
            if (nextChild instanceof ShortcutListWidgetRowView) {
                nextChild.setVisibility(View.GONE);
            }
        }

        if (expandIconShouldAlwaysDisplay) {
            m_expandButton.neverShow();
        }

        // A border is drawn only if borders are not hidden and the widget itself has one.
        boolean shouldShowBorder = !hideBorders && m_widget.hasBorder();
        WidgetViewHelper.setBackground(this, widget, shouldShowBorder, backgroundColor);
    }

    @Override
    public ShortcutListWidget getWidget() {
        return m_widget;
    }

    @Override
    public void setWidgetActionListener(WidgetActionListener widgetActionListener) {
        // The field is stored so rows created later in setWidget get the listener; rows that
        // already exist are updated below.
        m_widgetActionListener = widgetActionListener;

        int widgetContainerChildCount = m_widgetContainer.getChildCount();
        for (int i = 0; i < widgetContainerChildCount; ++i) {
            View view = m_widgetContainer.getChildAt(i);
            if (view instanceof ShortcutListWidgetRowView) {
                ((ShortcutListWidgetRowView)view).setWidgetActionListener(widgetActionListener);
            }
        }

        m_expandButton.setWidgetListener(m_widgetActionListener);
    }

    @Override
    public void setZoomScale(float zoomScale) {
        Resources res = getResources();
        // Margins scale with the zoom and are rounded to whole pixels, e.g. 8 px × 1.5 = 12 px.
        int horizontalMargin = Math.round(zoomScale *
                res.getDimensionPixelSize(R.dimen.widget_item_horizontal_margin));
        int verticalMargin = Math.round(zoomScale *
                res.getDimensionPixelSize(R.dimen.widget_item_vertical_margin));

        int widgetContainerChildCount = m_widgetContainer.getChildCount();
        for (int i = 0; i < widgetContainerChildCount; ++i) {
            View view = m_widgetContainer.getChildAt(i);
            if (view instanceof ShortcutListWidgetRowView) {
                ShortcutListWidgetRowView v = (ShortcutListWidgetRowView)view;
                v.setZoomScale(zoomScale);

                // Adjust margins
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)view.getLayoutParams();
                setRowViewMargin(layoutParams, horizontalMargin, verticalMargin, v);
            } else if (view instanceof WidgetHeaderView) {
                ((WidgetHeaderView) view).setZoomScale(zoomScale, m_displayData);
            }
        }

        // m_displayData comes from setWidget, so setWidget must run before zooming.
        m_expandButton.setZoomScale(zoomScale, m_displayData);

        // Needed to force a re-measure after scaling.
        requestLayout();
    }

    @Override
    public void markShrunk(boolean isShrunk) {
        // The expand button is shown exactly when the widget is marked shrunk, because canExpand
        // returns this flag.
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
    public void onFinishInflate() {
        super.onFinishInflate();

        // Every method that walks rows uses this container, so it must be found before any of them
        // run.
        m_widgetContainer = (LinearLayout) findViewById(R.id.widget_container);

        m_expandButton.init();
    }

    @Override
    public boolean onWidgetClicked() {
        // Always false, so a plain tap on this widget is not consumed.
        return false;
    }

    private boolean onZoomToView(MotionEvent e) {
        if (m_widgetActionListener == null) {
            return false;
        }

        // The tap's y position is passed as an int so the listener can zoom around it.
        m_widgetActionListener.onZoomToView(this, getWidget(), (int)e.getY());
        return true;
    }

    private boolean isSingleTapHandledByChild(MotionEvent e) {
        // Tap coordinates are made relative to the container to find the row, then relative to
        // that row for onSingleTap.
        int tapX = (int) e.getX() - m_widgetContainer.getLeft();
        int tapY = (int) e.getY() - m_widgetContainer.getTop();
        ShortcutListWidgetRowView tappedView = WidgetViewHelper.locateChildView(tapX, tapY, m_widgetContainer, ShortcutListWidgetRowView.class);

        return tappedView != null && tappedView.onSingleTap(
                e.getX() - m_widgetContainer.getLeft() - tappedView.getLeft(),
                e.getY() - m_widgetContainer.getTop() - tappedView.getTop());
    }

    /**
     * The same horizontal margin goes on both sides and the same vertical margin on top and
     * bottom; setting the params on the row makes it lay out again.
     */
    public final void setRowViewMargin(LinearLayout.LayoutParams layoutParams, int horizontalMargin, int verticalMargin, ShortcutListWidgetRowView rowView) {
        layoutParams.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
        rowView.setLayoutParams(layoutParams);
    }

    public final GestureDetector m_gestureDetector;

    /**
     * Listener set through {@link #setWidgetActionListener(WidgetActionListener)}
     */
    public WidgetActionListener m_widgetActionListener;
    public DisplayData m_displayData;
    public boolean m_isShrunk;
    public ShortcutListWidget m_widget;
    public LinearLayout m_widgetContainer;

    /**
     * The expand button helper is built with this view and set up in onFinishInflate through init.
     */
    public final WidgetViewHelper.ExpandButton m_expandButton = new WidgetViewHelper.ExpandButton(this);
    public WidgetHeaderView m_widgetHeaderView;
}
