/*
 * Lays out one summary field as a horizontal row, with the label taking 30% and the value 70% of
 * the width. Both cells are created lazily on the first setData and reused for later data. A tap
 * is offered first to the cell under it and otherwise opens the row's stored hyperlink.
 * setZoomScale uses both cells, so setData must have run first.
 */
package com.cytefen.android.activity.dashboard.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cytefen.android.R;
import com.cytefen.android.activity.dashboard.WidgetActionListener;
import com.cytefen.android.model.CellHyperlink;
import com.cytefen.android.model.widgets.CellLinkWidget;
import com.cytefen.android.widgets.celldisplay.CellDisplayContext;
import com.cytefen.android.widgets.celldisplay.CellView;

/**
 * A custom view that contains the label and value views for a sheet summary field. The label and value appear
 * horizontally next to each other.
 */
public final class SheetSummaryWidgetCenteredRowView extends LinearLayout
{
    private CellView m_labelView;
    private CellView m_valueView;

    private WidgetActionListener m_widgetActionListener;

    private CellHyperlink m_hyperlink;

    public SheetSummaryWidgetCenteredRowView(Context context)
    {
        // Both shorter constructors fall back to the row style attribute rather than 0.
        this(context, null, R.attr.summaryWidgetRowStyle);
    }

    public SheetSummaryWidgetCenteredRowView(Context context, AttributeSet attrs)
    {
        this(context, attrs, R.attr.summaryWidgetRowStyle);
    }

    public SheetSummaryWidgetCenteredRowView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        setOrientation(LinearLayout.HORIZONTAL);
    }

    public boolean onSingleTap(float x, float y)
    {
        // x and y are in this row's own coordinates; the touched cell then gets them relative to
        // its own top-left corner.
        final CellView touchedCell = WidgetViewHelper.locateChildView(x, y, this, CellView.class);

        // If the cell does not handle the tap, the row-level hyperlink is tried through onClick.
        return (touchedCell != null
                && touchedCell.onSingleTap(x - touchedCell.getLeft(), y - touchedCell.getTop()))
                || onClick();
    }

    /** Set the provided listener on the inner views. */
    void setWidgetActionListener(WidgetActionListener widgetActionListener)
    {
        m_widgetActionListener = widgetActionListener;
        // Before the first setData there are no children, but the stored listener is applied when
        // the cells are created.
        for (int i = 0, len = getChildCount(); i < len; ++i)
        {
            View widgetComponent = getChildAt(i);
            if (widgetComponent instanceof CellView)
            {
                ((CellView) widgetComponent).setCellHyperlinkListener(m_widgetActionListener);
            }
        }
    }

    /**
     * Set the label and value data.
     *
     * @param item the data item that has the label and the value
     * @param displayData the data needed to correctly display the item's value
     */
    void setData(CellLinkWidget.DataItem item, CellDisplayContext displayData)
    {
        // The value view doubles as the flag that both cells exist, since they are created
        // together.
        if (m_valueView == null)
        {
            // setup the view if this is the first time setting data
            final Resources resources = getResources();
            final int horizontalPadding = resources.getDimensionPixelSize(R.dimen.widget_item_horizontal_margin);
            final int verticalPadding = resources.getDimensionPixelSize(R.dimen.widget_item_vertical_margin);

            m_labelView = new CellView(getContext(), null, R.attr.summaryWidgetLabelMobileStyle, displayData.getStyleBuilder());
            // Zero width lets the weights set in the margin helpers share the row's width.
            LinearLayout.LayoutParams labelParams = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            setLabelViewMargin(labelParams, horizontalPadding, verticalPadding, m_labelView);
            m_labelView.setCellHyperlinkListener(m_widgetActionListener);
            addView(m_labelView);

            m_valueView = new CellView(getContext(), null, R.attr.summaryWidgetValueMobileStyle, displayData.getStyleBuilder());
            LinearLayout.LayoutParams valueParams = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            setValueViewMargin(valueParams, horizontalPadding, verticalPadding, m_valueView);
            m_valueView.setCellHyperlinkListener(m_widgetActionListener);
            addView(m_valueView);
        }

        m_valueView.setData(item.getObject(),
                item.getValueStyle(),
                item.getHyperlink(),
                item.getTextLinks(),
                displayData,
                true);
        m_labelView.setText(item.getLabel(), displayData);
        // The item's hyperlink is stored for row-level taps; a null value makes onClick report the
        // tap as unhandled.
        m_hyperlink = item.getHyperlink();
    }

    void setZoomScale(float scale)
    {
        final Resources res = getResources();
        // Base dimensions are scaled and rounded; for example, a 6px vertical margin at scale 2
        // becomes 12px.
        int horizontalMargin = Math.round(res.getDimensionPixelSize(R.dimen.widget_item_horizontal_margin) * scale);
        int verticalMargin = Math.round(res.getDimensionPixelSize(R.dimen.widget_item_vertical_margin) * scale);

        LinearLayout.LayoutParams valueParams = (LinearLayout.LayoutParams) m_valueView.getLayoutParams();
        setValueViewMargin(valueParams, horizontalMargin, verticalMargin, m_valueView);

        LinearLayout.LayoutParams labelParams = (LinearLayout.LayoutParams) m_labelView.getLayoutParams();
        setLabelViewMargin(labelParams, horizontalMargin, verticalMargin, m_labelView);

        m_valueView.setZoomScale(scale);
        m_labelView.setZoomScale(scale);
    }

    private void setLabelViewMargin(LinearLayout.LayoutParams labelParams, int widthPadding, int heightPadding, CellView labelView)
    {
        // With weights 0.3 and 0.7 and zero widths, 1000px of free width splits into about 300px
        // for the label and 700px for the value.
        labelParams.weight = 0.3f;
        labelParams.gravity = Gravity.CENTER_VERTICAL;
        // Unlike the value/label stacking elsewhere, both cells here take a top margin only, since
        // they sit side by side.
        labelParams.setMargins(widthPadding, heightPadding, widthPadding, 0);
        labelView.setLayoutParams(labelParams);
    }

    private void setValueViewMargin(LinearLayout.LayoutParams valueParams, int widthPadding, int heightPadding, CellView valueView)
    {
        valueParams.weight = 0.7f;
        valueParams.gravity = Gravity.CENTER_VERTICAL;
        valueParams.setMargins(widthPadding, heightPadding, widthPadding, 0);
        valueView.setLayoutParams(valueParams);
    }

    private boolean onClick()
    {
        // The tap is consumed only when both a listener and a hyperlink are present.
        if (m_widgetActionListener != null && m_hyperlink != null)
        {
            m_widgetActionListener.onHyperlinkClicked(m_hyperlink);
            return true;
        }

        return false;
    }
}
