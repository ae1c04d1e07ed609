/*
 * Renders a widget's title bar. setData resolves the header background, stores it in
 * m_backgroundColor, picks a text color and pushes a restyled title into the child CellView with
 * id title; in desktop style it also shows or hides the title_icon image. setZoomScale rescales
 * that CellView's padding and, outside mobile style, the icon's size and margins, so it must be
 * given the same mobile/desktop choice as setData. getBackgroundColor reports the color last
 * stored by setData, which is 0 until a titled widget has been set. A click listener set on the
 * header is also set on the title and icon children.
 */
package com.cytefen.android.dashboards.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.cytefen.android.cellview.CellDisplayContext;
import com.cytefen.android.cellview.CellView;
import com.cytefen.android.dashboards.R;
import com.cytefen.android.model.widgets.Widget;
import com.cytefen.android.util.ColorUtil;

/**
 * Title header of a widget
 */
public class WidgetHeaderView extends LinearLayout
{
    /**
     * Written only by setData, and only when the widget has a title; otherwise it keeps its
     * previous value, initially 0 (Color.TRANSPARENT).
     */
    public int m_backgroundColor;

    public WidgetHeaderView(Context context)
    {
        super(context);
    }

    public WidgetHeaderView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public WidgetHeaderView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The title child is looked up without a null check, so the inflated layout must contain it;
     * the icon is optional here.
     */
    @Override
    public void setOnClickListener(OnClickListener l)
    {
        super.setOnClickListener(l);

        findViewById(R.id.title).setOnClickListener(l);

        View view = findViewById(R.id.title_icon);
        if (view != null)
        {
            view.setOnClickListener(l);
        }
    }

    public void setData(Widget widget, CellDisplayContext cellDisplayContext)
    {
        Widget.StyledText title = widget.getTitle();

        // A widget without a title changes nothing: background, title text and icon visibility all
        // keep what an earlier call set.
        if (title != null)
        {
            m_backgroundColor = calculateBackgroundColor(getContext(), widget, cellDisplayContext.shouldUseMobileStyle());
            setBackgroundColor(m_backgroundColor);

            int textColor;
            if (cellDisplayContext.shouldUseMobileStyle())
            {
                // Mobile style picks white or black text to contrast with the header background
                boolean isDarkBackground = m_backgroundColor != Color.TRANSPARENT && ColorUtil.isColorDark(m_backgroundColor);
                // A header color equal to Color.TRANSPARENT counts as light, so it gets black
                // text.
                textColor = isDarkBackground ? Color.WHITE : Color.BLACK;
            }
            else
            {
                // In desktop style the title keeps the text color from its own style, whatever the
                // header background is.
                textColor = title.style.getTextColor();
            }

            // The title is rewrapped with a style that carries the chosen text color and header
            // background, and the result also feeds the content description below.
            Widget.StyledText cellTitle = new Widget.StyledText(title, cellDisplayContext.obtainStyle(title.style, textColor, m_backgroundColor));
            CellView view = findViewById(R.id.title);
            view.setText(cellTitle, cellDisplayContext);
            // The cell is made transparent so the header's own background shows behind the text.
            view.setBackgroundColor(Color.TRANSPARENT);
            view.setContentDescription(ContentDescriptionUtil.createStringForContentDescription(cellTitle));
            view.requestLayout();

            // Icon visibility is only managed in desktop style; in mobile style the icon view is
            // left untouched.
            if (!cellDisplayContext.shouldUseMobileStyle())
            {
                ImageView iconView = findViewById(R.id.title_icon);
                if (widget.showTitleIcon())
                {
                    iconView.setVisibility(VISIBLE);
                }
                else
                {
                    iconView.setVisibility(GONE);
                }
            }
        }
    }

    public final int calculateBackgroundColor(Context context, Widget widget, boolean useMobileStyle)
    {
        int titleBackgroundColor = widget.getTitleBackgroundColor();

        // Only the exact value Color.TRANSPARENT (0) is replaced by the style's resource color;
        // any other value, even one with zero alpha but nonzero RGB, is returned as is.
        if (titleBackgroundColor == Color.TRANSPARENT)
        {
            return ContextCompat.getColor(context, useMobileStyle ? R.color.widget_header_background_color_mobile : R.color.widget_header_background_color_desktop);
        }
        else
        {
            return titleBackgroundColor;
        }
    }

    public void setIcon(Drawable drawable)
    {
        ImageView view = findViewById(R.id.title_icon);
        if (view != null)
        {
            view.setImageDrawable(drawable);
        }
    }

    /**
     * Sets the zoom level for the header.
     * @param cellDisplayContext - the display context
     */
    public void setZoomScale(float zoomScale, CellDisplayContext cellDisplayContext)
    {
        Resources resources = getResources();

        CellView cellView = findViewById(R.id.title);
        cellView.setZoomScale(zoomScale);

        // Paddings are rounded: a 10 px default becomes 15 at zoom 1.5 and 3 at zoom 0.25 (2.5
        // rounds up).
        int defaultHorizontalPadding = resources.getDimensionPixelSize(cellDisplayContext.shouldUseMobileStyle() ? R.dimen.widget_title_horizontal_padding_mobile_view : R.dimen.widget_title_horizontal_padding);
        int defaultVerticalPadding = resources.getDimensionPixelSize(cellDisplayContext.shouldUseMobileStyle() ? R.dimen.widget_title_vertical_padding_mobile_view : R.dimen.widget_title_vertical_padding);
        int horizontalPadding = Math.round(defaultHorizontalPadding * zoomScale);
        int verticalPadding = Math.round(defaultVerticalPadding * zoomScale);

        cellView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

        if (!cellDisplayContext.shouldUseMobileStyle())
        {
            ImageView icon = findViewById(R.id.title_icon);
            // The cast requires the icon's layout params to be LinearLayout.LayoutParams.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) icon.getLayoutParams();

            // Icon size is truncated, not rounded like the paddings and margins: a 24 px height at
            // zoom 0.9 gives 21, not 22.
            params.height = (int) (getResources().getDimensionPixelSize(R.dimen.widget_title_icon_height) * zoomScale);
            params.width = (int) (getResources().getDimensionPixelSize(R.dimen.widget_title_icon_width) * zoomScale);

            int defaultIconLeftMargin = resources.getDimensionPixelSize(R.dimen.widget_icon_left_margin);
            int defaultIconRightMargin = resources.getDimensionPixelSize(R.dimen.widget_icon_right_margin);
            int iconLeftMargin = Math.round(defaultIconLeftMargin * zoomScale);
            int iconRightMargin = Math.round(defaultIconRightMargin * zoomScale);
            params.setMargins(iconLeftMargin, 0, iconRightMargin, 0);

            icon.setLayoutParams(params);
        }
    }

    /**
     * Returns background color of the entire header.  Not necessarily the background color of the title text (if for example, the title text has an explicitly declared background color).
     */
    public int getBackgroundColor()
    {
        return m_backgroundColor;
    }
}
