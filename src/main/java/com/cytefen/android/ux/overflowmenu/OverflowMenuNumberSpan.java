/*
 * Replaces a text range with the same characters drawn bold, in a fixed color and with extra space
 * on each side. getSize and draw both apply the bold style to the paint the layout passes in, so
 * the reported width matches the drawn width plus the two paddings.
 */
package com.cytefen.android.ux.overflowmenu;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.ReplacementSpan;
import android.text.style.StyleSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Allows for special manipulation over {@link CharSequence}s, like making the numbers
 * bold while rest of the characters have regular font-weight.
 */
public final class OverflowMenuNumberSpan extends ReplacementSpan {
    public final int m_fontColor;
    public final StyleSpan m_styleSpan;
    public final int m_paddingLeft;
    public final int m_paddingRight;

    public OverflowMenuNumberSpan(int color, int paddingLeft, int paddingRight) {
        m_fontColor = color;
        m_paddingLeft = paddingLeft;
        m_paddingRight = paddingRight;
        m_styleSpan = new StyleSpan(Typeface.BOLD);
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, @Nullable Paint.FontMetricsInt fm) {
        // Bold is applied to the paint before measuring, so the width is that of the bold glyphs.
        // Example: bold text 20 px wide with paddings 4 and 6 reports 30.
        m_styleSpan.updateMeasureState((TextPaint) paint);
        return (int) paint.measureText(text, start, end) + m_paddingLeft + m_paddingRight;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
            @NonNull Paint paint) {
        applyStyle((TextPaint) paint);
        applyColor(paint);
        // Text starts after the left padding on baseline y; the right padding is the space left
        // over inside the width from getSize.
        canvas.drawText(text, start, end, x + m_paddingLeft, y, paint);
    }

    public final void applyColor(Paint paint) {
        paint.setColor(m_fontColor);
    }

    public final void applyStyle(@NonNull TextPaint paint) {
        m_styleSpan.updateDrawState(paint);
    }
}
