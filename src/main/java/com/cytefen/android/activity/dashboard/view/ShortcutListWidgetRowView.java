/*
 * Renders one shortcut row as a single spannable TextView line holding a direction marker, an
 * icon, non-breaking spacing and the label or a missing-source message. The constructor reads
 * textSize and textStyle from the attributes or default style and, if either is set, builds a
 * custom label style that applyLabelStyle swaps in when the display context asks for mobile
 * styling. setData must run before setZoomScale, because it creates the shared label span that
 * zooming rescales. Taps open the row's hyperlink only when both a hyperlink and a listener have
 * been set.
 */
package com.cytefen.android.activity.dashboard.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.cytefen.android.R;
import com.cytefen.android.activity.dashboard.WidgetActionListener;
import com.cytefen.android.celldisplay.CellImageSpan;
import com.cytefen.android.celldisplay.CellStyleManager;
import com.cytefen.android.celldisplay.CellStyleSpan;
import com.cytefen.android.model.CellHyperlink;
import com.cytefen.android.model.widgets.ShortcutWidget;
import com.cytefen.android.widgets.celldisplay.CellDisplayContext;
import com.cytefen.smsheet.FormatDefinitionsBuilder;

/**
 * Represents a single shortcut in a shortcut list widget.
 */
@SuppressLint("AppCompatCustomView")
public class ShortcutListWidgetRowView extends TextView
{
    private WidgetActionListener m_widgetActionListener;
    private CellHyperlink m_hyperlink;
    /**
     * Null when neither textSize nor textStyle resolves; otherwise it holds only font size and
     * bold or italic, with colours taken from each item's own style.
     */
    private final CellStyleManager.Style m_customLabelStyle;
    /**
     * Created anew by each setData call and later rescaled in place by setZoomScale.
     */
    private CellStyleSpan m_labelSpan;

    public ShortcutListWidgetRowView(Context context)
    {
        // The shorter constructors fall back to the non-mobile row style attribute.
        this(context, null, R.attr.shortcutListWidgetRowStyle);
    }

    public ShortcutListWidgetRowView(Context context, AttributeSet attrs)
    {
        this(context, attrs, R.attr.shortcutListWidgetRowStyle);
    }

    public ShortcutListWidgetRowView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        this(context, attrs, defStyleAttr, null);
    }

    public ShortcutListWidgetRowView(
            Context context, AttributeSet attrs, int defStyleAttr, CellStyleManager.Style.Builder styleBuilder)
    {
        super(context, attrs, defStyleAttr);

        // TypedArray indexes 0 and 1 below follow the order of this array.
        int[] attrsArray = { android.R.attr.textSize, android.R.attr.textStyle };
        TypedArray a = context.obtainStyledAttributes(attrs, attrsArray, defStyleAttr, 0);
        try
        {
            boolean hasTextSize = a.hasValue(0);
            boolean hasTextStyle = a.hasValue(1);
            if (hasTextSize || hasTextStyle)
            {
                // When only textStyle is set, the size falls back to the default font size
                // converted from sp to pixels and rounded.
                int textSize = a.getDimensionPixelSize(0, Math.round(FormatDefinitionsBuilder.getDefaultFontSize() *
                        getResources().getDisplayMetrics().scaledDensity));
                // Typeface.BOLD is 1 and ITALIC is 2, so a textStyle of bold|italic gives 3 and
                // sets both flags.
                int style = a.getInt(1, 0);
                boolean isBold = (style & Typeface.BOLD) != 0;
                boolean isItalic = (style & Typeface.ITALIC) != 0;
                if (styleBuilder == null)
                {
                    styleBuilder = new CellStyleManager.Style.Builder();
                }
                else
                {
                    // Reuse the builder passed in by the caller.
                    styleBuilder.reset();
                }
                styleBuilder.setTextStyle(isBold, isItalic, false, false, true);
                // Converts pixels back to scaled units, for example 24 px at a scaledDensity of 2
                // becomes a font size of 12.
                styleBuilder.setFontSize(textSize / getResources().getDisplayMetrics().scaledDensity);
                m_customLabelStyle = styleBuilder.build();
            }
            else
            {
                m_customLabelStyle = null;
            }
        }
        finally
        {
            // Recycling in finally releases the TypedArray even if reading a dimension throws.
            a.recycle();
        }
    }

    void setData(ShortcutWidget.DataItem item, DisplayData displayData)
    {
        // The label is drawn in the default link colour.
        int color = getLinkTextColors().getDefaultColor();
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // Picks the style the span will use, which is either the item's own style or the mobile
        // override.
        final CellStyleManager.Style labelStyle = applyLabelStyle(item.getLabel().style, displayData);
        m_labelSpan = new CellStyleSpan(getContext(), labelStyle, color, displayData.getDeviceToServerFontSizeRatio());
        Drawable icon = displayData.getIcon(item);
        CellImageSpan iconSpan = new CellImageSpan(m_labelSpan, icon);
        if (ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_RTL)
        {
            // A marker always occupies index 0, which keeps the icon span at index 1 for either
            // layout direction.
            ssb.append("\u200F"); // RTL marker
        }
        else
        {
            ssb.append("\u200E"); // LTR marker
        }
        // Four non-breaking spaces; the icon span takes over the first, and the other three space
        // the icon from the label.
        for (int i = 0; i < 4; i++)
        {
            ssb.append("\u00A0"); // space separator
        }
        if (item.isSourceMissing())
        {
            ssb.append(getResources().getString(R.string.missing_widget_item_source));
        }
        else
        {
            ssb.append(item.getLabel().text);
        }
        // The style span covers the marker, the spaces and the label, so the icon span is built on
        // the same span and sized with it.
        ssb.setSpan(m_labelSpan, 0, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // The icon replaces the first separator after the direction marker.
        ssb.setSpan(iconSpan, 1, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // SPANNABLE keeps the spans editable so that setZoomScale can re-set the same text.
        setText(ssb, BufferType.SPANNABLE);
        // Stored for onSingleTap; a null hyperlink makes taps on this row unhandled.
        m_hyperlink = item.getHyperlink();
    }

    void setWidgetActionListener(WidgetActionListener listener)
    {
        m_widgetActionListener = listener;
    }

    @SuppressWarnings("UnusedReturnValue")
    public boolean onSingleTap(float x, float y)
    {
        // Returns true only when the tap was forwarded; the x and y values do not affect the
        // result.
        if (m_hyperlink != null && m_widgetActionListener != null)
        {
            m_widgetActionListener.onHyperlinkClicked(m_hyperlink);
            return true;
        }
        else
        {
            return false;
        }
    }

    void setZoomScale(float scale)
    {
        // Needs setData to have run first, since the label span is created there.
        m_labelSpan.setScale(scale);
        // Force a layout reset.
        setText(getText(), BufferType.SPANNABLE);
    }

    private CellStyleManager.Style applyLabelStyle(CellStyleManager.Style labelStyle, CellDisplayContext displayData)
    {
        // The override applies only in mobile style and only when the constructor built a custom
        // style, and it keeps the item's text and background colours.
        if (displayData.shouldUseMobileStyle() && m_customLabelStyle != null)
        {
            labelStyle = displayData.obtainStyle(m_customLabelStyle, labelStyle.getTextColor(),
                    labelStyle.getBackgroundColor());
        }
        return labelStyle;
    }
}
