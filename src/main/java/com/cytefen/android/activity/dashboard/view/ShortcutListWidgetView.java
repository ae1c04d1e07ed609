/*
 * Shows a shortcut list widget as a header followed by one row view per data item inside the
 * inflated content LinearLayout. setWidget rebinds existing row views in child order, creates rows
 * when too few exist and hides leftover rows, so views are reused across updates. A
 * GestureDetector routes single taps to the row under the touch and double taps to the listener's
 * zoom request. The action listener, zoom scale and shrunk state are pushed down to rows, the
 * header and the expand button. The content container is looked up in onFinishInflate, so
 * setWidget, setWidgetActionListener and setZoomScale require the view to have been inflated
 * first.
 */
package com.cytefen.android.activity.dashboard.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.cytefen.android.R;
import com.cytefen.android.activity.dashboard.WidgetActionListener;
import com.cytefen.android.model.widgets.ShortcutListWidget;
import com.cytefen.android.model.widgets.ShortcutWidget;

public final class ShortcutListWidgetView
        extends FrameLayout
        implements WidgetView<ShortcutListWidget>
{
    private final GestureDetector m_gestureDetector;
    /**
     * Receives the listener, zoom scale and show or hide state from this view.
     */
    private final WidgetViewHelper.ExpandButton m_expandButton = new WidgetViewHelper.ExpandButton(this);
    /**
     * Found by id in onFinishInflate, and it holds the header and every row view.
     */
    private LinearLayout m_widgetContainer;
    private WidgetHeaderView m_widgetHeaderView;
    private ShortcutListWidget m_widget;
    private DisplayData m_displayData;
    private WidgetActionListener m_widgetActionListener;
    /**
     * The only input to canExpand, set through markShrunk.
     */
    private boolean m_isShrunk;

    public ShortcutListWidgetView(Context context)
    {
        this(context, null);
    }

    public ShortcutListWidgetView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ShortcutListWidgetView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        m_gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return isSingleTapHandledByChild(e) || ShortcutListWidgetView.this.onWidgetClicked();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return onZoomToView(e);
            }

            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true for the down event keeps this view receiving the rest of the
                // gesture, without which no tap would be detected.
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Every touch event goes to the detector, and its result decides whether this view
        // consumes the event.
        return m_gestureDetector.onTouchEvent(event);
    }

    @Override
    public void setWidget(ShortcutListWidget widget, DisplayData displayData, boolean hasFocus, boolean ignoreExpandButton)
    {
        m_widget = widget;
        m_displayData = displayData;

        Resources res = getResources();
        int margin_x = res.getDimensionPixelSize(R.dimen.widget_item_horizontal_margin);
        int margin_y = res.getDimensionPixelSize(R.dimen.widget_item_vertical_margin);

        // The header is reset before rows are matched, and non-row children such as the header are
        // skipped by the loop below.
        m_widgetHeaderView = WidgetViewHelper.resetTitleView(m_widgetHeaderView, m_widgetContainer, m_widget,
                displayData, margin_x, margin_y);

        int rowViewIndex = 0;
        // The count is taken once, so rows added during this loop are never rescanned or hidden
        // below.
        int count = m_widgetContainer.getChildCount();
        for (ShortcutWidget.DataItem item : m_widget.getDataItems())
        {
            ShortcutListWidgetRowView rowView = null;
            // For example, with a header at index 0 and three rows, two items bind the rows at 1
            // and 2 and leave rowViewIndex at 3, so the hide loop hides the third row.
            while (rowViewIndex < count && rowView == null)
            {
                View v = m_widgetContainer.getChildAt(rowViewIndex++);
                if (v instanceof ShortcutListWidgetRowView)
                {
                    rowView = (ShortcutListWidgetRowView)v;
                }
            }
            // All existing rows are used up, so each remaining item gets a new row with the mobile
            // or standard style attribute.
            if (rowView == null)
            {
                // Need to create a new view
                rowView = new ShortcutListWidgetRowView(getContext(), null,
                        m_displayData.shouldUseMobileStyle() ? R.attr.shortcutListWidgetRowMobileStyle :
                                R.attr.shortcutListWidgetRowStyle);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                setRowViewMargin(params, margin_x, margin_y, rowView);
                // New rows get the current listener here, since setWidgetActionListener only
                // reaches rows that already exist.
                rowView.setWidgetActionListener(m_widgetActionListener);
                m_widgetContainer.addView(rowView);
            }
            else
            {
                // A row hidden by an earlier, shorter list is shown again.
                rowView.setVisibility(VISIBLE);
            }

            rowView.setData(item, displayData);
        }

        // Hide the rest of the views
        for (int i = rowViewIndex; i < count; i++)
        {
            View v = m_widgetContainer.getChildAt(i);
            if (v instanceof ShortcutListWidgetRowView)
            {
                v.setVisibility(GONE);
            }
        }

        if (ignoreExpandButton)
        {
            m_expandButton.neverShow();
        }
        // The border background is drawn only when the widget has a border and this view does not
        // have focus.
        WidgetViewHelper.setBackground(this, !hasFocus && m_widget.hasBorder());
    }

    @Override
    public ShortcutListWidget getWidget()
    {
        return m_widget;
    }

    @Override
    public void setWidgetActionListener(WidgetActionListener listener)
    {
        m_widgetActionListener = listener;
        // Existing rows are updated in place, and rows created later pick the listener up in
        // setWidget.
        int count = m_widgetContainer.getChildCount();
        for (int i = 0; i < count; i++)
        {
            View v = m_widgetContainer.getChildAt(i);
            if (v instanceof ShortcutListWidgetRowView)
            {
                ((ShortcutListWidgetRowView)v).setWidgetActionListener(listener);
            }
        }
        m_expandButton.setWidgetListener(m_widgetActionListener);
    }

    @Override
    public void setZoomScale(float scale)
    {
        Resources res = getResources();
        // Margins scale with zoom, for example an 8 px margin at scale 1.5 rounds to 12 px.
        int margin_x = Math.round(res.getDimensionPixelSize(R.dimen.widget_item_horizontal_margin) * scale);
        int margin_y = Math.round(res.getDimensionPixelSize(R.dimen.widget_item_vertical_margin) * scale);

        int count = m_widgetContainer.getChildCount();
        for (int i = 0; i < count; i++)
        {
            View v = m_widgetContainer.getChildAt(i);
            if (v instanceof ShortcutListWidgetRowView)
            {
                ShortcutListWidgetRowView rowView = (ShortcutListWidgetRowView)v;
                rowView.setZoomScale(scale);
                // Reapplying the layout params makes the row pick up the scaled margins.
                setRowViewMargin((LinearLayout.LayoutParams)v.getLayoutParams(), margin_x, margin_y, rowView);
            }
            else if (v instanceof WidgetHeaderView)
            {
                ((WidgetHeaderView)v).setZoomScale(scale, m_displayData);
            }
        }
        m_expandButton.setZoomScale(scale, m_displayData);
        // Text and margins have changed, so the widget must be measured again.
        requestLayout();
    }

    @Override
    public void markShrunk(boolean isShrunk)
    {
        m_isShrunk = isShrunk;
        // The expand button is shown exactly when the widget is marked shrunk.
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
        return m_widget.canHandleUnspecifiedHeight();
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        m_widgetContainer = (LinearLayout)findViewById(R.id.content);
        m_expandButton.init();
    }

    @Override
    @SuppressWarnings("UnusedReturnValue")
    public boolean onWidgetClicked()
    {
        // Returning false leaves an unhandled single tap unconsumed.
        return false;
    }

    private boolean onZoomToView(MotionEvent event)
    {
        if (m_widgetActionListener == null)
        {
            return false;
        }

        // Passes the tap's vertical position as an integer so the listener can zoom around that
        // point.
        m_widgetActionListener.onZoomToView(this, getWidget(), (int)event.getY());
        return true;
    }

    private boolean isSingleTapHandledByChild(MotionEvent event)
    {
        // Touch coordinates are converted into the container's coordinate space before the row
        // lookup.
        ShortcutListWidgetRowView rowView =
                WidgetViewHelper.locateChildView((int)event.getX() - m_widgetContainer.getLeft(),
                (int) event.getY() - m_widgetContainer.getTop(),
                m_widgetContainer, ShortcutListWidgetRowView.class);
        // The tap point is offset once more into the row's own coordinates before being passed to
        // it.
        return rowView != null && rowView.onSingleTap(event.getX() - m_widgetContainer.getLeft() - rowView.getLeft(),
                event.getY() - m_widgetContainer.getTop() - rowView.getTop());
    }

    private void setRowViewMargin(LinearLayout.LayoutParams params, int margin_x, int margin_y, ShortcutListWidgetRowView rowView)
    {
        // Uses the same margin on left and right, and the same on top and bottom.
        params.setMargins(margin_x, margin_y, margin_x, margin_y);
        rowView.setLayoutParams(params);
    }
}
