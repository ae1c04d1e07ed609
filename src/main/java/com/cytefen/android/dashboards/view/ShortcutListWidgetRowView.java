/*
 * Renders one shortcut item as a single line of styled text: a directional mark, an icon over the
 * first of four non-breaking spaces, then the label text or a "missing source" string, all covered
 * by one CellStyleSpan. The constructor turns any textSize or textStyle set in the row's theme
 * style into a custom label style, which applyLabelStyle swaps in only in mobile display mode.
 * setData builds the span that setZoomScale later rescales, so setData must run first. The parent
 * view forwards taps through onSingleTap, which passes the item's hyperlink to the listener given
 * to setWidgetActionListener.
 */
package com.cytefen.android.dashboards.view;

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

import com.cytefen.android.cellview.CellDisplayContext;
import com.cytefen.android.cellview.DisplayData;
import com.cytefen.android.dashboards.R;
import com.cytefen.android.dashboards.WidgetActionListener;
import com.cytefen.android.model.CellHyperlink;
import com.cytefen.android.model.widgets.ShortcutWidget;
import com.cytefen.android.ux.celldraw.CellImageSpan;
import com.cytefen.android.ux.celldraw.CellStyleManager;
import com.cytefen.android.ux.celldraw.CellStyleSpan;
import com.cytefen.smsheet.FormatDefinitionsBuilder;

@SuppressLint("AppCompatCustomView")
public class ShortcutListWidgetRowView extends TextView
{
    public ShortcutListWidgetRowView(Context context) {
        // With no explicit style, shortcutListWidgetRowStyle is used as the default style
        // attribute.
        this(context, null, R.attr.shortcutListWidgetRowStyle);
    }

    public ShortcutListWidgetRowView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.shortcutListWidgetRowStyle);
    }

    public ShortcutListWidgetRowView(Context context, AttributeSet attrs, final int defStyle) {
        this(context, attrs, defStyle, null);
    }

    /**
     * A caller may pass tempStyleBuilder to reuse one builder; it is reset before use, so earlier
     * settings never carry over, and a new builder is made when it is null.
     */
    public ShortcutListWidgetRowView(Context context,
                                     AttributeSet attrs,
                                     final int defStyle,
                                     final CellStyleManager.Style.Builder tempStyleBuilder) {
        super(context, attrs, defStyle);

        // Fallback size in pixels is the default font size times scaledDensity; for example 10 ×
        // 2.0 gives 20 px.
        int defaultTextSize = Math.round(FormatDefinitionsBuilder.getDefaultFontSize() * getResources().getDisplayMetrics().scaledDensity);
        int defaultTextStyle = 0;

        TypedArray a = context.obtainStyledAttributes(
                attrs, new int[] {android.R.attr.textSize, android.R.attr.textStyle}, defStyle, 0);

        try {
            // Index 0 is textSize and index 1 is textStyle, following the array order above; a
            // custom style is built only if the style sets at least one of them, otherwise labels
            // keep their own style.
            if (a.hasValue(0) || a.hasValue(1)) {
                int textSize = a.getDimensionPixelSize(0, defaultTextSize);
                int textStyle = a.getInt(1, defaultTextStyle);
                CellStyleManager.Style.Builder builder = tempStyleBuilder;
                if (builder == null) {
                    builder = new CellStyleManager.Style.Builder();
                } else {
                    builder.reset();
                }

                // textStyle is a bit set: BOLD (1) and ITALIC (2) are tested separately, so
                // BOLD_ITALIC (3) turns on both.
                builder.setTextStyle(
                        (textStyle & Typeface.BOLD) != 0,
                        (textStyle & Typeface.ITALIC) != 0,
                        false,
                        false,
                        true);
                // Pixels go back to scaled units so the style holds a font size, e.g. 30 px / 2.0
                // = 15.
                builder.setFontSize(textSize / getResources().getDisplayMetrics().scaledDensity);
                m_customLabelStyle = builder.build();
            } else {
                m_customLabelStyle = null;
            }
        } finally {
            // The TypedArray is recycled in finally so it is released even if a lookup throws.
            a.recycle();
        }
    }

    public void setData(ShortcutWidget.DataItem dataItem, DisplayData fmt) {
        // The default link colour is the fallback text colour handed to the label span.
        int defaultTextColor = getLinkTextColors().getDefaultColor();
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        // The span is kept in a field because setZoomScale rescales this same object.
        m_labelSpan = new CellStyleSpan(getContext(),
                applyLabelStyle(dataItem.getLabel().style, fmt),
                defaultTextColor, fmt.getDeviceToServerFontSizeRatio());
        Drawable drawable = fmt.getIcon(dataItem);
        CellImageSpan cellImageSpan = new CellImageSpan(m_labelSpan, drawable);

        // Start with a directional mark matching the view's layout direction.
        boolean shouldShowRTL = ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_RTL;
        if (shouldShowRTL) {
            ssb.append("\u200f");
        } else {
            ssb.append("\u200e");
        }

        // The icon span covers the first of these spaces
        for (int i = 0; i < 4; ++i) {
            // Note: this is a non-breaking space!
            ssb.append("\u00a0");
        }

        if (dataItem.isSourceMissing()) {
            ssb.append(getResources().getString(R.string.missing_widget_item_source));
        } else {
            ssb.append(dataItem.getLabel().text);
        }

        // The label span covers the whole text, including the mark and spaces, so the icon area is
        // scaled with the label.
        ssb.setSpan(m_labelSpan, 0, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // Index 0 holds the directional mark, so the icon covers index 1, the first non-breaking
        // space.
        ssb.setSpan(cellImageSpan, 1, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        setText(ssb, TextView.BufferType.SPANNABLE);

        // A null hyperlink makes onSingleTap decline the tap.
        m_hyperlink = dataItem.getHyperlink();
    }

    public void setWidgetActionListener(WidgetActionListener widgetActionListener) {
        m_widgetActionListener = widgetActionListener;
    }

    public void setZoomScale(float zoomScale) {
        m_labelSpan.setScale(zoomScale);
        // Needed to force a re-measure after scaling.
        setText(getText(), TextView.BufferType.SPANNABLE);
    }

    /**
     * The coordinates are not used; the tap is consumed only when both a hyperlink and a listener
     * exist, otherwise the parent handles it.
     */
    public boolean onSingleTap(float x, float y) {
        if (m_hyperlink != null && m_widgetActionListener != null) {
            m_widgetActionListener.onHyperlinkClicked(m_hyperlink);
            return true;
        }
        return false;
    }

    /**
     * Returns the item's own style unless mobile style is on and a custom style exists; then it
     * builds the custom style but keeps the item's text and background colours.
     */
    public final CellStyleManager.Style applyLabelStyle(final CellStyleManager.Style style, final CellDisplayContext displayContext)
    {
        CellStyleManager.Style newStyle = style;

        if (displayContext.shouldUseMobileStyle()) {
            CellStyleManager.Style customStyle = m_customLabelStyle;
            if (customStyle != null) {
                newStyle = displayContext.obtainStyle(customStyle, newStyle.getTextColor(), newStyle.getBackgroundColor());
            }
        }

        return newStyle;
    }

    public CellHyperlink m_hyperlink;
    public WidgetActionListener m_widgetActionListener;
    public CellStyleSpan m_labelSpan;
    /**
     * Null when the theme style sets neither textSize nor textStyle.
     */
    public final CellStyleManager.Style m_customLabelStyle;
}
