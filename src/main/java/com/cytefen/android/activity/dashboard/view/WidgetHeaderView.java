/*
 * Draws the shared widget header: a title CellView, plus an icon that appears only in the regular
 * (non-mobile) style. setData picks the background and title colours from the widget's title style
 * and the display context, while setZoomScale scales the title padding and the icon's size and
 * margins by the zoom factor. The icon lookups in setData and setZoomScale are only made outside
 * mobile style and are not null-checked, so the regular-style layout must contain the icon child;
 * setIcon and setOnClickListener do tolerate it being absent.
 */
package com.cytefen.android.activity.dashboard.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.cytefen.android.R;
import com.cytefen.android.model.widgets.Widget;
import com.cytefen.android.util.ColorUtil;
import com.cytefen.android.widgets.celldisplay.CellDisplayContext;
import com.cytefen.android.widgets.celldisplay.CellView;

/**
 * Common header for all dashboard {@link Widget} types.
 */
public class WidgetHeaderView extends LinearLayout {

    //region constructors
    public WidgetHeaderView(Context context) {
        super(context);
    }

    public WidgetHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WidgetHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    //endregion

    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {
        // The same listener is put on the header, the title and the icon (if present), so a tap on
        // any of them gets the same handling.
        super.setOnClickListener(onClickListener);

        findViewById(R.id.widget_title).setOnClickListener(onClickListener);
        View widgetIcon = findViewById(R.id.widget_title_icon);
        if (widgetIcon != null) {
            widgetIcon.setOnClickListener(onClickListener);
        }
    }

    public void setData(Widget widget, CellDisplayContext cellDisplayContext) {
        final Widget.StyledText title = widget.getTitle();
        // With no title, nothing is changed, so the background and text keep whatever the previous
        // binding set.
        if (title != null) {
            // Apply the widget background or, if there isn't one, the widget header background color.
            int widgetBackgroundColor = title.style.getBackgroundColor();
            // A colour value of 0 counts as "no background", so a fully transparent style colour
            // also falls through to the defaults below.
            if (widgetBackgroundColor != 0) {
                setBackgroundColor(widgetBackgroundColor);
            } else {
                if (cellDisplayContext.shouldUseMobileStyle()) {
                    // Transparent background in mobile style view.
                    setBackgroundColor(0);
                } else {
                    // Default header background in regular view.
                    setBackgroundColor(ContextCompat.getColor(getContext(), R.color.widget_header_background_color));
                }
            }

            final Widget.StyledText newTitle;
            // In mobile style, the title text is restyled to contrast with the background: a dark
            // style background gives white text, and anything else (including a background of 0)
            // gives black.
            if (cellDisplayContext.shouldUseMobileStyle()) {
                // Apply mobile style if applicable
                boolean isWidgetBackgroundColorDark = widgetBackgroundColor != 0 && ColorUtil.isColorDark(widgetBackgroundColor);

                // Note that `foregroundColorInt` should be different from `widgetBackgroundColor`.
                int foregroundColorInt = isWidgetBackgroundColorDark ? Color.WHITE : Color.BLACK;
                newTitle = new Widget.StyledText(title, cellDisplayContext.obtainStyle(title.style, foregroundColorInt, widgetBackgroundColor));
            } else {
                // Use the original title
                newTitle = title;
            }

            final CellView cellView = findViewById(R.id.widget_title);
            cellView.setText(newTitle, cellDisplayContext);
            // New text can change the title's size, so a layout pass is requested.
            cellView.requestLayout(); // make sure we get relayed out

            if (!cellDisplayContext.shouldUseMobileStyle()) {
                // We only have icon in regular view.
                final ImageView widgetTitleIcon = findViewById(R.id.widget_title_icon);
                // The icon is hidden with GONE rather than INVISIBLE, so the title takes up the
                // freed space.
                if (widget.showTitleIcon()) {
                    widgetTitleIcon.setVisibility(View.VISIBLE);
                } else {
                    widgetTitleIcon.setVisibility(View.GONE);
                }
            }
        }
    }

    public void setIcon(Drawable drawable) {
        final ImageView widgetTitleIcon = findViewById(R.id.widget_title_icon);
        // It skips silently when the layout has no icon child, as in mobile style.
        if (widgetTitleIcon != null) {
            widgetTitleIcon.setImageDrawable(drawable);
        }
    }

    /**
     * Padding is rounded from the base dimension times the scale; for example, an 8 px base at a
     * scale of 1.5 becomes 12 px on each side.
     */
    void setZoomScale(float scale, CellDisplayContext cellDisplayContext) {
        Resources res = getResources();

        final CellView cellView = findViewById(R.id.widget_title);
        cellView.setZoomScale(scale);

        // Adjust padding
        int basePaddingH = res.getDimensionPixelSize(cellDisplayContext.shouldUseMobileStyle()
                ? R.dimen.widget_title_horizontal_padding_mobile_view
                : R.dimen.widget_title_horizontal_padding);
        int basePaddingV = res.getDimensionPixelSize(cellDisplayContext.shouldUseMobileStyle()
                ? R.dimen.widget_title_vertical_padding_mobile_view
                : R.dimen.widget_title_vertical_padding);
        int paddingH = Math.round(basePaddingH * scale);
        int paddingV = Math.round(basePaddingV * scale);
        cellView.setPadding(paddingH, paddingV, paddingH, paddingV);


        if (!cellDisplayContext.shouldUseMobileStyle()) {
            // We only have icon in regular view.
            ImageView iconImageView = findViewById(R.id.widget_title_icon);
            LayoutParams layoutParams = (LayoutParams)iconImageView.getLayoutParams();
            // The icon size is truncated by the int cast while the margins are rounded: at a scale
            // of 1.25, a 10 px size becomes 12, but a 10 px margin becomes 13.
            layoutParams.height = (int) (getResources().getDimensionPixelSize(R.dimen.widget_title_icon_height) * scale);
            layoutParams.width = (int) (getResources().getDimensionPixelSize(R.dimen.widget_title_icon_width) * scale);

            int leftMargin = res.getDimensionPixelSize(R.dimen.widget_icon_left_margin);
            int rightMargin = res.getDimensionPixelSize(R.dimen.widget_icon_right_margin);
            layoutParams.setMargins(Math.round(leftMargin * scale), 0, Math.round(rightMargin * scale), 0);

            // The params object was changed in place, so setting it again is what makes the icon
            // lay out with the new size and margins.
            iconImageView.setLayoutParams(layoutParams);
        }
    }

}
