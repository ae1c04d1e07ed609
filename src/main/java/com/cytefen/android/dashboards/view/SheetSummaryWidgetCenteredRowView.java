/*
 * Shows one summary widget item as a horizontal row of two CellViews: a label taking 30% of the
 * width and a value taking 70%. Both views are created on the first setData call and reused on
 * later calls. setData fills them from a CellLinkWidget.DataItem and keeps the item's hyperlink.
 * setZoomScale rescales margins and content, so it needs setData to have run first. A tap goes
 * first to the CellView under the point; if that view does not consume it, onClick reports the
 * stored row hyperlink to the widget action listener.
 */
package com.cytefen.android.dashboards.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cytefen.android.cellview.CellDisplayContext;
import com.cytefen.android.cellview.CellView;
import com.cytefen.android.dashboards.R;
import com.cytefen.android.dashboards.WidgetActionListener;
import com.cytefen.android.model.CellHyperlink;
import com.cytefen.android.model.widgets.CellLinkWidget;

/**
 * This class represents a CellLink Widget which only has the value cell view and label cell view.
 * This is customized widget design for mobile
 */
public final class SheetSummaryWidgetCenteredRowView extends LinearLayout
{
    /**
     * Null until the first setData, and setData uses that null as its signal to build the child
     * views.
     */
    public CellView m_valueView;
    public CellView m_labelView;

    /**
     * Given to both CellViews so their own links report through it, and read by onClick for the
     * row hyperlink.
     */
    public WidgetActionListener m_widgetActionListener;
    /**
     * Hyperlink of the last item passed to setData; when null, row taps are not consumed.
     */
    public CellHyperlink        m_hyperlink;

    public SheetSummaryWidgetCenteredRowView(Context context)
    {
        this(context, null, R.attr.summaryWidgetRowStyle);
    }

    public SheetSummaryWidgetCenteredRowView(Context context, AttributeSet attrs)
    {
        this(context, attrs, R.attr.summaryWidgetRowStyle);
    }

    public SheetSummaryWidgetCenteredRowView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        // Label and value sit side by side, and their widths come from the weights set in
        // setLabelViewMargin and setValueViewMargin.
        setOrientation(HORIZONTAL);
    }

    /**
     * Returns true if the tap was consumed. The point is shifted into the child's coordinates
     * before the child sees it; for example, a tap at x=250 on a child whose left edge is 200
     * reaches it as x=50.
     */
    public boolean onSingleTap(float x, float y)
    {
        // check for clicks on the displayed hyperlink
        CellView cellView = WidgetViewHelper.locateChildView(x, y, this, CellView.class);
        if (cellView == null || !cellView.onSingleTap(x - cellView.getLeft(), y - cellView.getTop()))
        {
            // if the hyperlink was not clicked, check for general clicks on the row.
            return onClick();
        }
        return true;
    }

    /**
     * Stores the listener and pushes it to any CellView already added. Views created later in
     * setData read it from the field, so this can be called before or after setData.
     */
    public void setWidgetActionListener(WidgetActionListener widgetListener)
    {
        m_widgetActionListener = widgetListener;
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++)
        {
            View v = getChildAt(i);
            if (v instanceof CellView)
            {
                ((CellView)v).setCellHyperlinkListener(m_widgetActionListener);
            }
        }
    }

    public void setData(CellLinkWidget.DataItem itemData, CellDisplayContext displayContext)
    {
        // Children are built only once and later calls only rebind data, so a recycled row never
        // gains duplicate views.
        if (m_valueView == null)
        {
            // row item
            final int horizontalMargin = getResources().getDimensionPixelSize(R.dimen.widget_item_horizontal_margin);
            final int verticalMargin = getResources().getDimensionPixelSize(R.dimen.widget_item_vertical_margin);

            // label view
            m_labelView = new CellView(getContext(), null, R.attr.summaryWidgetLabelMobileStyle, displayContext.getStyleBuilder());
            // Width 0 lets the layout weight alone split the row width.
            LinearLayout.LayoutParams labelViewLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            setLabelViewMargin(labelViewLayoutParams, horizontalMargin, verticalMargin, m_labelView);
            m_labelView.setCellHyperlinkListener(m_widgetActionListener);
            addView(m_labelView);

            // value view
            m_valueView = new CellView(getContext(), null, R.attr.summaryWidgetValueMobileStyle, displayContext.getStyleBuilder());
            LinearLayout.LayoutParams valueViewLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            setValueViewMargin(valueViewLayoutParams, horizontalMargin, verticalMargin, m_valueView);
            m_valueView.setCellHyperlinkListener(m_widgetActionListener);
            addView(m_valueView);
        }

        // Content descriptions come from the same label and value objects that are displayed, so
        // accessibility reads what is shown.
        m_valueView.setData(itemData.getObject(), itemData.getValueStyle(), itemData.getHyperlink(), itemData.getTextLinks(), displayContext, true);
        m_valueView.setContentDescription(ContentDescriptionUtil.createStringForContentDescription(itemData.getObject()));
        m_labelView.setText(itemData.getLabel(), displayContext);
        m_labelView.setContentDescription(ContentDescriptionUtil.createStringForContentDescription(itemData.getLabel()));

        m_hyperlink = itemData.getHyperlink();
    }

    /**
     * Must follow setData, because it reads both child views. Margins are recomputed from the base
     * dimensions rather than the current ones, so repeated calls do not compound; for example, a
     * 16px base margin at scale 1.5 becomes 24px.
     */
    public void setZoomScale(float scale)
    {
        final Resources res = getResources();
        final int scaledHorizontalMargin = Math.round(scale * res.getDimensionPixelSize(R.dimen.widget_item_horizontal_margin));
        final int scaledVerticalMargin = Math.round(scale * res.getDimensionPixelSize(R.dimen.widget_item_vertical_margin));

        setValueViewMargin((LinearLayout.LayoutParams)m_valueView.getLayoutParams(), scaledHorizontalMargin, scaledVerticalMargin, m_valueView);
        setLabelViewMargin((LinearLayout.LayoutParams)m_labelView.getLayoutParams(), scaledHorizontalMargin, scaledVerticalMargin, m_labelView);

        m_valueView.setZoomScale(scale);
        m_labelView.setZoomScale(scale);
    }

    /**
     * Together the weights 0.3 here and 0.7 in setValueViewMargin sum to 1, giving a 30/70 split.
     * The bottom margin stays 0, so stacked rows are separated only by the top margin.
     */
    public final void setLabelViewMargin(LinearLayout.LayoutParams layoutParams,
                                    final int horizontalMargin,
                                    final int verticalMargin,
                                    CellView labelView)
    {
        layoutParams.weight = 0.3f;
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        layoutParams.setMargins(horizontalMargin, verticalMargin, horizontalMargin, 0);
        labelView.setLayoutParams(layoutParams);
    }

    public final void setValueViewMargin(LinearLayout.LayoutParams layoutParams,
                                    final int horizontalMargin,
                                    final int verticalMargin,
                                    CellView valueView)
    {
        layoutParams.weight = 0.7f;
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        layoutParams.setMargins(horizontalMargin, verticalMargin, horizontalMargin, 0);
        valueView.setLayoutParams(layoutParams);
    }

    /**
     * Returns false when either the listener or the hyperlink is missing, so the caller knows the
     * tap was not handled.
     */
    public final boolean onClick()
    {
        if (m_widgetActionListener != null && m_hyperlink != null)
        {
            m_widgetActionListener.onHyperlinkClicked(m_hyperlink);
            return true;
        }
        return false;
    }
}
