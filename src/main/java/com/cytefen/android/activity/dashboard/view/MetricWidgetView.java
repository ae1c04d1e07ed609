/*
 * Shows a metric widget as a vertical stack of value/label cell pairs inside the container found
 * in onFinishInflate, with an optional title, an error view and an expand button. setWidget
 * rebuilds these items: existing pairs are rebound in order, new ones are created only when the
 * data has more items, and any surplus is hidden rather than removed. When the widget reports an
 * overall error, every pair is hidden. Touches go through a GestureDetector: a confirmed single
 * tap is offered first to the cell under the finger and otherwise opens the widget's hyperlink,
 * and a double tap asks the listener to zoom. onFinishInflate must run before setWidget or
 * setWidgetActionListener, since both rely on m_widgetContainer.
 */
package com.cytefen.android.activity.dashboard.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytefen.android.R;
import com.cytefen.android.activity.dashboard.WidgetActionListener;
import com.cytefen.android.model.CellHyperlink;
import com.cytefen.android.framework.network.CallException;
import com.cytefen.android.model.widgets.CellLinkWidget;
import com.cytefen.android.model.widgets.MetricWidget;
import com.cytefen.android.widgets.celldisplay.CellView;

import java.util.ArrayList;
import java.util.List;

public final class MetricWidgetView extends FrameLayout implements WidgetView<MetricWidget>, ImageLoadedListener
{
    private MetricWidget m_widget;
    private DisplayData m_displayData;

    private WidgetActionListener m_widgetActionListener;

    /**
     * Recreated or reused by WidgetViewHelper.resetTitleView on every rebuild; may be null, so
     * zoom checks it before use.
     */
    private WidgetHeaderView m_widgetHeaderView;

    /**
     * Used to hold the list of pairs of value and label views.
     */
    private final List<Pair<CellView, CellView>> m_viewPairs = new ArrayList<>();

    private LinearLayout m_widgetContainer;

    /**
     * Bound to this view: init() runs in onFinishInflate, the listener comes from
     * setWidgetActionListener, and visibility follows markShrunk unless neverShow() was called.
     */
    private final WidgetViewHelper.ExpandButton m_expandButton = new WidgetViewHelper.ExpandButton(this);

    private TextView m_errorView;
    
    private final GestureDetector m_gestureDetector;
    /**
     * Set only by markShrunk, and the sole input to canExpand.
     */
    private boolean m_isShrunk;

    public MetricWidgetView(Context context)
    {
        this(context, null);
    }

    public MetricWidgetView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public MetricWidgetView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        m_gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent event)
            {
                // A cell that consumes the tap, for example through its own link, takes priority
                // over the widget-level hyperlink.
                return MetricWidgetView.this.isSingleTapHandledByChild(event) || onWidgetClicked();
            }

            @Override
            public boolean onDoubleTap(MotionEvent event)
            {
                return onZoomToView(event);
            }

            @Override
            public boolean onDown(MotionEvent e)
            {
                // Returning true for the down event keeps the detector receiving the rest of the
                // gesture; otherwise onTouchEvent would report the down as unhandled and later
                // events would not reach this view.
                return true;
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // The detector's result decides whether this view consumes each event.
        return m_gestureDetector.onTouchEvent(event);
    }

    @Override
    public void setWidget(MetricWidget widget, DisplayData displayData, boolean isNested, boolean hideExpandButton)
    {
        m_widget = widget;
        m_displayData = displayData;

        // Items are built before neverShow so that hiding the button applies to the freshly bound
        // widget.
        createWidgetItems();
        if (hideExpandButton)
        {
            m_expandButton.neverShow();
        }

        // A background is drawn only for a top-level widget that is not in mobile style and whose
        // widget has a border.
        boolean isBackgroundDrawn = !isNested && !m_displayData.shouldUseMobileStyle() && m_widget.hasBorder();
        WidgetViewHelper.setBackground(this, isBackgroundDrawn);
    }

    @Override
    public MetricWidget getWidget()
    {
        return m_widget;
    }

    @Override
    public void setWidgetActionListener(WidgetActionListener widgetActionListener)
    {
        m_widgetActionListener = widgetActionListener;
        // Only direct CellView children of the container get the listener; pairs created later in
        // createWidgetItems read m_widgetActionListener when they are built.
        int widgetCount = m_widgetContainer.getChildCount();
        for (int i = 0; i < widgetCount; ++i)
        {
            View widgetComponent = m_widgetContainer.getChildAt(i);
            if (widgetComponent instanceof CellView)
            {
                ((CellView) widgetComponent).setCellHyperlinkListener(m_widgetActionListener);
            }
        }
        m_expandButton.setWidgetListener(m_widgetActionListener);
    }

    @Override
    public void setZoomScale(float scale)
    {
        final Resources res = getResources();
        // Base dimensions are scaled and rounded; for example, an 8px margin at scale 1.5 becomes
        // 12px.
        int horizontalMargin = Math.round(res.getDimensionPixelSize(R.dimen.widget_item_horizontal_margin) * scale);
        int verticalMargin = Math.round(res.getDimensionPixelSize(R.dimen.widget_item_vertical_margin) * scale);

        for (Pair<CellView, CellView> view : m_viewPairs)
        {
            // Hidden pairs are skipped, so they keep whatever margins and scale they had when last
            // shown.
            if (view.first.getVisibility() == View.VISIBLE)
            {
                LinearLayout.LayoutParams valueParams = (LinearLayout.LayoutParams) view.first.getLayoutParams();
                setValueViewMargin(valueParams, horizontalMargin, verticalMargin, view.first);
                LinearLayout.LayoutParams labelParams = (LinearLayout.LayoutParams) view.second.getLayoutParams();
                setLabelViewMargin(labelParams, horizontalMargin, verticalMargin, view.second);

                view.first.setZoomScale(scale);
                view.second.setZoomScale(scale);
            }
        }
        if (m_widgetHeaderView != null)
        {
            m_widgetHeaderView.setZoomScale(scale, m_displayData);
        }
        if (m_errorView != null)
        {
            m_errorView.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_displayData.errorTextFontSize * scale);
        }
        m_expandButton.setZoomScale(scale, m_displayData);
        // Margin changes through layout params need a new layout pass to take effect.
        requestLayout();
    }

    @Override
    public void markShrunk(boolean isShrunk)
    {
        m_isShrunk = isShrunk;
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
    public void notifyImageLoaded(String imageKey)
    {
        // Each CellView child gets the key so it can react if it shows that image.
        int childCount = m_widgetContainer.getChildCount();
        for (int i = 0; i < childCount; i++)
        {
            View widgetComponent = m_widgetContainer.getChildAt(i);
            if (widgetComponent instanceof CellView)
            {
                ((CellView) widgetComponent).onImageLoaded(imageKey);
            }
        }
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        m_widgetContainer = (LinearLayout) findViewById(R.id.widget_container);
        m_expandButton.init();
    }

    private boolean onZoomToView(final MotionEvent event)
    {
        if (m_widgetActionListener == null)
        {
            return false;
        }
        // The touch Y is truncated to an int and passed so the listener can zoom around that
        // point.
        m_widgetActionListener.onZoomToView(this, getWidget(), (int) event.getY());
        return true;
    }

    private boolean isSingleTapHandledByChild(MotionEvent event)
    {
        // Converts the touch from this view's coordinates to the container's; for example, event x
        // 50 with the container's left at 10 gives 40. The call below then subtracts the cell's
        // own left and top to get cell-local coordinates.
        final int touchX = (int) event.getX() - m_widgetContainer.getLeft();
        final int touchY = (int) event.getY() - m_widgetContainer.getTop();
        final CellView touchedCell = WidgetViewHelper.locateChildView(touchX, touchY, m_widgetContainer, CellView.class);
        return touchedCell != null && touchedCell.onSingleTap(event.getX() - m_widgetContainer.getLeft() - touchedCell.getLeft(),
                event.getY() - m_widgetContainer.getTop() - touchedCell.getTop());
    }

    @Override
    public boolean onWidgetClicked()
    {
        if (m_widgetActionListener == null)
        {
            return false;
        }

        // The tap is consumed whenever a listener exists, even if the widget has no hyperlink.
        CellHyperlink hyperlink = m_widget.getHyperlink();
        if (hyperlink != null)
        {
            m_widgetActionListener.onHyperlinkClicked(hyperlink);
        }

        return true;
    }

    private void createWidgetItems()
    {
        Resources resources = getResources();
        int horizontalMargin = resources.getDimensionPixelSize(R.dimen.widget_item_horizontal_margin);
        int verticalMargin = resources.getDimensionPixelSize(R.dimen.widget_item_vertical_margin);

        m_widgetHeaderView = WidgetViewHelper.resetTitleView(m_widgetHeaderView, m_widgetContainer, m_widget, m_displayData, horizontalMargin, verticalMargin);

        // The same error drives both the error view and whether any pairs are shown.
        final CallException error = m_widget.getOverallError();
        m_errorView = WidgetViewHelper.resetErrorView(m_errorView, error, m_widgetContainer,
                2131822419, m_displayData, horizontalMargin, verticalMargin);

        // Number of pairs that exist from earlier binds; they are either reused or hidden below.
        final int currentViewCount = m_viewPairs.size();
        int newViewCount = 0;
        if (error != null)
        {
            // With an error, newViewCount is 0, so all existing pairs are hidden and no data items
            // are bound.
            hideUnusedViews(newViewCount, currentViewCount);
            return;
        }

        for (final CellLinkWidget.DataItem dataItem : m_widget.getDataItems())
        {
            final CellView valueView;
            final CellView labelView;
            // Existing pairs are reused by index; for example, with 3 existing pairs and 2 data
            // items, pairs 0 and 1 are rebound and pair 2 is hidden at the end.
            if (newViewCount < currentViewCount)
            {
                Pair<CellView, CellView> viewPair = m_viewPairs.get(newViewCount);
                valueView = viewPair.first;
                labelView = viewPair.second;
                setViewPairVisibility(viewPair, View.VISIBLE);
                ++newViewCount;
            }
            else
            {
                // The value style depends on whether mobile styling is in use; the label style
                // below follows the same choice.
                final int valueStyleAttr = m_displayData.shouldUseMobileStyle() ? R.attr.metricWidgetValueMobileStyle : R.attr.metricWidgetValueStyle;
                valueView = new CellView(getContext(), null, valueStyleAttr, m_displayData.getStyleBuilder());
                LinearLayout.LayoutParams valueParams =
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                setValueViewMargin(valueParams, horizontalMargin, verticalMargin, valueView);
                // The listener may still be null here if setWidgetActionListener has not been
                // called yet; that call later reaches these cells as container children.
                valueView.setCellHyperlinkListener(m_widgetActionListener);
                m_widgetContainer.addView(valueView);

                final int labelStyleAttr = m_displayData.shouldUseMobileStyle() ? R.attr.metricWidgetLabelMobileStyle : R.attr.metricWidgetLabelStyle;
                labelView = new CellView(getContext(), null, labelStyleAttr, m_displayData.getStyleBuilder());
                LinearLayout.LayoutParams labelParams =
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                setLabelViewMargin(labelParams, horizontalMargin, verticalMargin, labelView);
                labelView.setCellHyperlinkListener(m_widgetActionListener);
                m_widgetContainer.addView(labelView);

                // The value is added to the container before the label, so each pair reads top to
                // bottom as value then label.
                m_viewPairs.add(new Pair<>(valueView, labelView));
                ++newViewCount;
            }

            valueView.setData(dataItem.getObject(),
                    dataItem.getValueStyle(),
                    dataItem.getHyperlink(),
                    dataItem.getTextLinks(),
                    m_displayData,
                    true);
            labelView.setText(dataItem.getLabel(), m_displayData);
        }

        // Hides pairs from the number just bound up to the previous count; nothing is hidden when
        // the new count is not smaller.
        hideUnusedViews(newViewCount, currentViewCount);
    }

    private void hideUnusedViews(final int startIndex, final int endIndex)
    {
        for (int i = startIndex; i < endIndex; ++i)
        {
            Pair<CellView, CellView> viewPair = m_viewPairs.get(i);
            setViewPairVisibility(viewPair, View.GONE);
        }
    }

    private void setViewPairVisibility(Pair<CellView, CellView> viewPair, int visibility)
    {
        viewPair.first.setVisibility(visibility);
        viewPair.second.setVisibility(visibility);
    }

    private void setLabelViewMargin(LinearLayout.LayoutParams labelParams, int widthPadding, int heightPadding, CellView labelView)
    {
        // The label gets only a bottom margin and the value only a top margin, so the vertical
        // margin wraps each pair rather than separating value from label.
        labelParams.setMargins(widthPadding, 0, widthPadding, heightPadding);
        labelView.setLayoutParams(labelParams);
    }

    private void setValueViewMargin(LinearLayout.LayoutParams valueParams, int widthPadding, int heightPadding, CellView valueView)
    {
        valueParams.setMargins(widthPadding, heightPadding, widthPadding, 0);
        valueView.setLayoutParams(valueParams);
    }
}
