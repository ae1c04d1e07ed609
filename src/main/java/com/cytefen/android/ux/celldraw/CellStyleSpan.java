/*
 * Applies a cell Style to a span of text. Typeface and base size are resolved once through
 * FontUtil when the span is created. Each measure or draw pass writes them into the TextPaint,
 * together with the text color and decorations; the size is multiplied by the current scale.
 * Drawing also sets the link color and a background fill.
 */
package com.cytefen.android.ux.celldraw;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import com.cytefen.android.util.FontUtil;

public final class CellStyleSpan extends MetricAffectingSpan
{
    private final int m_linkColor;
    private final CellStyleManager.Style m_style;
    private final Typeface m_typeface;
    private final float m_textSize;
    /**
     * Multiplies m_textSize in updateMeasureState; it starts at 1, and a new value takes effect on
     * the next measure or draw pass.
     */
    private float m_scale;

    public CellStyleSpan(Context context, CellStyleManager.Style style, int linkColor, float textSizeScale)
    {
        Resources res = context.getResources();
        m_style = style;
        m_typeface = FontUtil.getTypeface(res, style.getServerTypeface(), style.getFontStyle());
        m_textSize = FontUtil.mapServerFontSize(res, style.getServerFontSize(), textSizeScale);
        m_linkColor = linkColor;
        m_scale = 1.0f;
    }

    public void setScale(float scale)
    {
        m_scale = scale;
    }

    public CellStyleManager.Style getStyle()
    {
        return m_style;
    }

    @Override
    public void updateDrawState(TextPaint tp)
    {
        // Draw state reuses the measure state, so the drawn typeface, color and size match what
        // was measured.
        updateMeasureState(tp);
        tp.linkColor = m_linkColor;
        // Opaque white, the Style default background, maps to 0 so no fill is drawn behind the
        // text; any other ARGB value is used as is.
        tp.bgColor = m_style.getBackgroundColor() != 0xffffffff ? m_style.getBackgroundColor() : 0;
    }

    @Override
    public void updateMeasureState(TextPaint textPaint)
    {
        FontUtil.setPaintTypeface(
            textPaint,
            m_typeface,
            m_style.getTextColor(),
            m_style.getFontStyle(),
            m_style.isUnderlineText(),
            m_style.isStrikethroughText());

        // Example: a mapped size of 14 with scale 1.5 sets a text size of 21.
        textPaint.setTextSize(m_textSize * m_scale);
    }
}
