package com.cytefen.android.celldisplay;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import com.cytefen.android.celldisplay.CellStyleManager.Style;
import com.cytefen.android.util.FontUtil;

/**
 * CellStyleSpan is a concrete MetricAffectingSpan to apply Cytefen Cell styles to an Android Spanned object.
 */
public final class CellStyleSpan extends MetricAffectingSpan
{
    /**
     * Returns a CellStyleSpan that is configured with the specified Style.  The scale set with setScale is applied
     * when the measure/draw state is updated.
     */
    public CellStyleSpan(Context context, Style style, int linkColor, float fontScale)
    {
        Resources resources = context.getResources();

        m_style = style;

        m_typeface = FontUtil.getTypeface(resources, m_style.getServerTypeface(), m_style.getFontStyle());
        m_textSize = FontUtil.mapServerFontSize(resources, m_style.getServerFontSize(), fontScale);

        m_linkColor = linkColor;

        // A scale of 1 leaves the mapped size unchanged until setScale is called.
        m_scale = 1;
    }

    /**
     * Sets the factor the text size is multiplied by.
     */
    public void setScale(float scale)
    {
        // Takes effect only at the next measure or draw update.
        m_scale = scale;
    }

    public Style getStyle()
    {
        return m_style;
    }

    @Override
    public void updateDrawState(TextPaint textPaint)
    {
        // Measure state is applied first so drawn text uses the same typeface and size it was
        // measured with; the link and background colours change no metrics, so they come after.
        updateMeasureState(textPaint);

        textPaint.linkColor = m_linkColor;
        textPaint.bgColor = m_style.getBackgroundColor();
    }

    @Override
    public void updateMeasureState(TextPaint textPaint)
    {
        FontUtil.setPaintTypeface(textPaint, m_typeface, m_style.getTextColor(), m_style.getFontStyle(), m_style.isUnderlineText(), m_style.isStrikethroughText());

        // Example: a mapped size of 14 with a scale of 1.5 sets 21.
        textPaint.setTextSize(m_textSize * m_scale);
    }

    private final Style m_style;
    private final Typeface m_typeface;
    private final float m_textSize;
    private final int m_linkColor;

    private float m_scale;
}
