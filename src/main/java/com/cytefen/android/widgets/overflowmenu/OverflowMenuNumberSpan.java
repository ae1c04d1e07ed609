/*
 * Replacement span that draws the text it covers in bold and a fixed color, with extra space on
 * each side. getSize applies the bold style to the paint before measuring, so the reported width
 * matches the bold glyphs that draw later renders. draw starts the text after the left padding.
 * Both methods cast the paint to TextPaint, so other Paint types fail with ClassCastException.
 */
package com.cytefen.android.widgets.overflowmenu;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.ReplacementSpan;
import android.text.style.StyleSpan;

import androidx.annotation.NonNull;

public final class OverflowMenuNumberSpan extends ReplacementSpan {

    private final int m_fontColor;
    private final int m_paddingLeft;
    private final int m_paddingRight;
    private final StyleSpan m_styleSpan;

    public OverflowMenuNumberSpan(int fontColor, int paddingLeft, int paddingRight) {
        m_fontColor = fontColor;
        m_paddingLeft = paddingLeft;
        m_paddingRight = paddingRight;
        m_styleSpan = new StyleSpan(Typeface.BOLD);
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        m_styleSpan.updateMeasureState((TextPaint)paint);
        // The measured width is truncated to int before padding is added; e.g. 17.6 px of text
        // with paddings 4 and 6 reports 27.
        return (int) paint.measureText(text, start, end) + m_paddingLeft + m_paddingRight;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        applyStyle((TextPaint)paint);
        applyColor(paint);
        canvas.drawText(text, start, end, x + m_paddingLeft, y, paint);
    }

    private void applyColor(@NonNull Paint paint) {
        paint.setColor(m_fontColor);
    }

    private void applyStyle(TextPaint paint) {
        m_styleSpan.updateDrawState(paint);
    }
}
