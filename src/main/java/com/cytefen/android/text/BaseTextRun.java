/*
 * Base for runs whose text is drawn with a single paint, which the subclass's getPaint picks for
 * each style. Drawing, measuring, ellipsizing and whitespace trimming all go through that paint
 * and the CharArrayAccessor in m_text. Splitting, trimming and truncating replace m_text with a
 * new accessor over the same or a copied array. Each of these then either re-measures m_width or
 * sets it to -1, so that the next right trim measures it.
 */
package com.cytefen.android.text;

import android.graphics.Canvas;
import android.text.TextPaint;
import android.text.TextUtils;

/**
 * Base class for text runs drawn with a single paint.
 */
public abstract class BaseTextRun implements WrappableRun {
    public float m_width; // the run's calculated width, or -1 when it needs to be measured again
    /**
     * Never edited in place, only replaced; views made by subSequence keep sharing the same
     * backing array.
     */
    public CharArrayAccessor m_text;

    public BaseTextRun(CharArrayAccessor text) {
        m_text = text;
    }

    @Override
    public final float getWidth() {
        return m_width;
    }

    @Override
    public final void setWidth(float width) {
        m_width = width;
    }

    @Override
    public final void draw(Canvas canvas, float x, float y, float scale, int paddingX, WrappedTextStyle style) {
        TextPaint paint = getPaint(style);
        // scale and paddingX are not used; the text is drawn at its natural size from the
        // accessor's slice of the array.
        canvas.drawText(m_text.array(), m_text.arrayStart(), m_text.length(), x, y, paint);
    }

    @Override
    public final CharArrayAccessor getText() {
        return m_text;
    }

    @Override
    public final WrappableRun breakInTwo(int leftEndIndex, int rightBeginIndex) {
        // Indices are relative to the run's text. For "hello world" with leftEndIndex 5 and
        // rightBeginIndex 6, this run keeps "hello", the new run gets "world" and the space
        // between them is dropped.
        CharArrayAccessor leftRunText = m_text.subSequence(0, leftEndIndex);
        CharArrayAccessor rightRunText = m_text.subSequence(rightBeginIndex, m_text.length());
        m_text = leftRunText;
        m_width = -1; // Invalidate calculated width and therefore truncated width
        // The right part goes to a new run built by newInstance, while this run keeps the left
        // part.
        return newInstance(rightRunText);
    }

    @Override
    public final void truncate(float maxWidth, WrappedTextStyle style) {
        TextPaint paint = getPaint(style);
        // Ellipsizes at the end to fit maxWidth with this run's paint; a result that is not
        // already an accessor is copied into a fresh array.
        CharSequence truncated = TextUtils.ellipsize(m_text, paint, maxWidth, TextUtils.TruncateAt.END);
        m_text = truncated instanceof CharArrayAccessor ? (CharArrayAccessor) truncated :
                new CharArrayAccessor(truncated);
        m_width = maxWidth;
    }

    @Override
    public final boolean truncateRightWhitespaceBackwards(WrappedTextStyle style) {
        char[] array = m_text.array();
        int arrayStart = m_text.arrayStart();
        int arrayEnd = m_text.arrayEnd();

        // Truncate trailing whitespace backwards
        int index = arrayEnd, codePoint;
        // Walks by code point, so surrogate pairs are skipped whole; isSpaceChar matches only
        // Unicode space separators, so a tab stops the walk. For "ab  " with start 0 and end 4,
        // index goes 4, 3, 2 and stops at 'b'.
        while ((index > arrayStart) && Character.isSpaceChar(codePoint = Character.codePointBefore(array, index))) {
            index -= Character.charCount(codePoint);
        }

        boolean truncatedWhitespace = index != arrayEnd;
        if (truncatedWhitespace) {
            // Create a new text array without the rightmost whitespace and measure the new text
            m_text = m_text.subSequence(0, index - arrayStart);
            m_width = getPaint(style).measureText(m_text.array(), m_text.arrayStart(), m_text.length());
        } else if (m_width == -1) {
            // We could not truncate right whitespace, but the width still needs to be measured
            m_width = getPaint(style).measureText(array, arrayStart, arrayEnd - arrayStart);
        }

        // True while non-space text remains; an all-space run is trimmed to empty and returns
        // false, as does the left trim below.
        return index != arrayStart;
    }

    @Override
    public final boolean truncateLeftWhitespaceForward(WrappedTextStyle style) {
        char[] array = m_text.array();
        int arrayStart = m_text.arrayStart();
        int arrayEnd = m_text.arrayEnd();

        // Truncate leading whitespace forwards
        int index = arrayStart, codePoint;
        while ((index < arrayEnd) && Character.isSpaceChar(codePoint = Character.codePointAt(array, index))) {
            index += Character.charCount(codePoint);
        }

        boolean truncatedWhitespace = index != arrayStart;
        if (truncatedWhitespace) {
            // Create a new text array without the leftmost whitespace
            m_text = m_text.subSequence(index - arrayStart, arrayEnd - arrayStart);
            m_width = -1; // Invalidate calculated width and therefore truncated width
        }

        return index != arrayEnd;
    }

    @Override
    public final float measure(WrappedTextStyle style) {
        TextPaint paint = getPaint(style);
        return paint.measureText(m_text.array(), m_text.arrayStart(), m_text.length());
    }

    @Override
    public final int getTextWidths(WrappedTextStyle style, float widths[]) {
        TextPaint paint = getPaint(style);
        // The result is whatever TextMeasure returns after filling widths for this run's slice.
        return TextMeasure.getTextWidths(paint, m_text.array(), m_text.arrayStart(), m_text.length(), widths);
    }

    @Override
    public final float getAscent(WrappedTextStyle style) {
        TextPaint paint = getPaint(style);
        return paint.getFontMetrics().ascent;
    }

    @Override
    public final float getDescent(WrappedTextStyle style) {
        TextPaint paint = getPaint(style);
        return paint.getFontMetrics().descent;
    }

    @Override
    public final boolean containsImage(String imageId) {
        return false;
    }

    /**
     * Called fresh by every measuring and drawing method here rather than cached.
     */
    public abstract TextPaint getPaint(WrappedTextStyle style);
}
