/*
 * Draws a plain text value as an indivisible token with a rounded pill behind it. All spacing is a
 * fixed fraction of the paint's text height, so measure, getAscent, getDescent and draw agree
 * through the shared padding helpers. truncate only records the limit and sets the flag. draw then
 * picks between the measured and the laid-out width for the pill, and always draws the text
 * unclipped at full length.
 */
package com.cytefen.android.text;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * A run that draws a text value inside a token pill.
 */
public final class FreeListRun implements IndivisibleRun {

    public static final RectF s_tokenRect = new RectF();

    /**
     * Owns a private copy of the constructor's string.
     */
    public final CharArrayAccessor m_text;

    // Variables below here are mutable; should be initialized in constructor or in measure
    public float m_width; // the run's calculated width
    public float m_unscaledWidth;

    public boolean m_textWasTruncated;

    public FreeListRun(String text) {
        m_text = new CharArrayAccessor(text);
    }

    @Override
    public float getWidth() {
        return m_width;
    }

    @Override
    public void setWidth(float width) {
        m_width = width;
    }

    @Override
    public void truncate(float maxWidth, WrappedTextStyle style) {
        m_width = maxWidth;
        m_textWasTruncated = true;
    }

    @Override
    public float measure(WrappedTextStyle style) {
        Paint plainTextPaint = style.plainTextPaint();
        Paint.FontMetrics metrics = plainTextPaint.getFontMetrics();
        float textWidth = plainTextPaint.measureText(m_text.array(), m_text.arrayStart(), m_text.length());
        // The width is 1.1 text heights plus the text. With ascent -24 and descent 6 the height is
        // 30, so paddings of 12 and 12 plus a space of 9 give 133 for 100 px of text.
        m_unscaledWidth = getLeftPadding(metrics) + getRightPadding(metrics) + textWidth + getHorizontalSpace(metrics);

        return m_unscaledWidth;
    }

    @Override
    public float getAscent(WrappedTextStyle style) {
        Paint paint = style.plainTextPaint();
        Paint.FontMetrics metrics = paint.getFontMetrics();

        // Raises the top by 0.2 of the height; in the example, -24 - 6 = -30.
        return metrics.ascent - getTopPadding(metrics);
    }

    @Override
    public float getDescent(WrappedTextStyle style) {
        Paint paint = style.plainTextPaint();
        Paint.FontMetrics metrics = paint.getFontMetrics();

        // Adds the bottom padding and the vertical space below it; in the example, 6 + 5.4 + 9 =
        // 20.4.
        return metrics.descent + getBottomPadding(metrics) + getVerticalSpace(metrics);
    }

    public final float getLeftPadding(Paint.FontMetrics metrics) {
        return (float) (getTextHeight(metrics) * 0.4);
    }

    public final float getRightPadding(Paint.FontMetrics metrics) {
        return (float) (getTextHeight(metrics) * 0.4);
    }

    public final float getTopPadding(Paint.FontMetrics metrics) {
        return (float) (getTextHeight(metrics) * 0.2);
    }

    public final float getBottomPadding(Paint.FontMetrics metrics) {
        return (float) (getTextHeight(metrics) * 0.18);
    }

    public final float getVerticalSpace(Paint.FontMetrics metrics) {
        return (float) (getTextHeight(metrics) * 0.3);
    }

    public final float getTextHeight(Paint.FontMetrics metrics) {
        return metrics.descent - metrics.ascent;
    }

    public final float getHorizontalSpace(Paint.FontMetrics metrics) {
        return getVerticalSpace(metrics);
    }

    @Override
    public void draw(Canvas canvas, float x, float y, float scale, int paddingX, WrappedTextStyle style) {
        Paint textPaint = style.plainTextPaint();
        Paint tokenPaint = style.tokenPaint();
        Paint.FontMetrics metrics = textPaint.getFontMetrics();

        // Figure out location of token rect. (We don't always need it, but when we do we want
        // its values precomputed since they'll be used in several places.)
        s_tokenRect.left = x;
        float textLeft = x + getLeftPadding(metrics);
        boolean shouldTruncatePillForOversizedText = style.shouldTruncatePillForOversizedText();

        if (tokenPaint != null) {
            s_tokenRect.top = y + metrics.ascent - getTopPadding(metrics);
            s_tokenRect.bottom = y + metrics.descent + getBottomPadding(metrics);

            // Uses the measured unscaled width only when the style allows truncating pills and
            // truncate was called on this run; otherwise it uses the width set by layout.
            float maxWidth = (shouldTruncatePillForOversizedText ? (m_textWasTruncated ?
                    m_unscaledWidth : m_width) : m_width);
            // Only the pill width is scaled; the text keeps its paint size.
            float width = maxWidth * scale;

            if (style.shouldKeepRightMargin()) {
                // Removes the trailing space that measure included, keeping a right margin.
                width -= getHorizontalSpace(metrics);
            }

            s_tokenRect.right = s_tokenRect.left + width;

            // Corners are rounded at an eighth of the pill height: with the example metrics the
            // pill is 41.4 px tall, giving a radius of 5.175.
            double pillRadius = s_tokenRect.height() / 8f;
            canvas.drawRoundRect(s_tokenRect, (float) pillRadius, (float) pillRadius, tokenPaint);
        }

        // Drawn whether or not a pill was drawn, and not clipped to it.
        canvas.drawText(m_text.array(), m_text.arrayStart(), m_text.length(), textLeft, y, textPaint);
    }

    @Override
    public int getUrlIndex() {
        return -1;
    }

    @Override
    public boolean containsImage(String imageId) {
        return false;
    }
}
