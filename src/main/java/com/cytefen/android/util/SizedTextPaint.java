package com.cytefen.android.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;

import com.cytefen.android.text.TextWrapper;
import com.cytefen.android.text.WrappedText;

import gnu.trove.function.TFloatFunction;
import gnu.trove.map.TObjectFloatMap;
import gnu.trove.map.hash.TObjectFloatHashMap;

/**
 * A {@link TextPaint} that caches its text size, font metrics and measured widths,
 * and adds helpers for fitting text into bounds.
 *
 */
public final class SizedTextPaint extends TextPaint implements Recyclable
{
    /**
     * Binary searches stop once the size range is at most this wide.
     */
    public final double FONT_SIZE_PRECISION = 0.1;

    public float m_requestedTextSize;
    public boolean m_requestedTextSizeCached;

    public float m_retrievedTextSize;
    public boolean m_retrievedTextSizeCached;

    public final Paint.FontMetrics m_fontMetrics = new Paint.FontMetrics();
    public boolean m_fontMetricsCached;

    public static final TFloatFunction s_clearMemoizedWidthsFunction = aFloat -> -1f;
    /**
     * -1 is the map's no-entry value, so a missing key and a cleared entry both read as "not
     * measured".
     */
    public final TObjectFloatMap<String> m_memoizedWidth = new TObjectFloatHashMap<>(2, 0.5f, -1f);

    public SizedTextPaint(int flags)
    {
        super(flags);
    }

    @Override
    public void setTextSize(float size)
    {
        // Skips the platform call when the same size is requested again.
        if ( m_requestedTextSizeCached && m_requestedTextSize == size )
        {
            return;
        }

        super.setTextSize(size);

        m_requestedTextSizeCached = true;
        m_requestedTextSize = size;

        // Any real size change invalidates the derived caches and the adjustFontToFit guard.
        m_retrievedTextSizeCached = false;
        m_fontMetricsCached = false;
        m_lastHeightAdjustedTo = -1f;
    }

    @Override
    public float getTextSize()
    {
        if ( !m_retrievedTextSizeCached )
        {
            m_retrievedTextSize = super.getTextSize();
            m_retrievedTextSizeCached = true;
        }

        return m_retrievedTextSize;
    }

    @Override
    public Paint.FontMetrics getFontMetrics()
    {
        if ( !m_fontMetricsCached )
        {
            getFontMetrics(m_fontMetrics);
            m_fontMetricsCached = true;
        }

        return m_fontMetrics;
    }

    @Override
    public void reset()
    {
        super.reset();

        m_retrievedTextSizeCached = false;
        m_requestedTextSizeCached = false;
        m_fontMetricsCached = false;

        // Keys are kept and values set to -1, which getMemoizedWidth treats as unmeasured.
        m_memoizedWidth.transformValues(s_clearMemoizedWidthsFunction);
        m_lastHeightAdjustedTo = -1f;
    }

    @Override
    public void recycle()
    {
    }

    @Override
    public int breakText(String text, boolean measureForwards, float maxWidth, float[] measuredWidth)
    {
        // The platform result is used as is when all or none of the text fits. Otherwise widths
        // are recomputed per character.
        int retVal = super.breakText(text, measureForwards, maxWidth, measuredWidth);

        // if the text was completely used or no characters are used
        // then skip the longer workaround below, as its pointless
        if ( retVal == text.length() || retVal == 0 )
        {
            return retVal;
        }

        // measure each character individually
        int length = text.length();
        float[] textWidth = new float[length];
        // The returned count bounds both loops below.
        int fullTextWidth = getTextWidths(text,textWidth);

        float measuredTotal = 0f;
        int characterIndex = 0;
        int i = 0;

        // latin languages, chinese, etc...
        // measure front to back
        if ( measureForwards )
        {
            // measure the text from start to end and find the index where the maximum width is hit
            for ( ; characterIndex < fullTextWidth; ++characterIndex )
            {
                float charWidth = textWidth[characterIndex];

                float textAfterMeasure = measuredTotal + charWidth;
                // stop once the width would be exceeded
                if ( textAfterMeasure > maxWidth )
                {
                    break;
                }

                // change index so that this point is broken off
                i = characterIndex+1;
                measuredTotal = textAfterMeasure;
            }

            // latin languages, chinese, etc...
        }
        // arabic, semitic, etc...
        else
        {
            // measure as many characters that can fit inside the column bounds (from right to left)
            while ( i < fullTextWidth )
            {
                // Measures from the end of the string backwards. Zero-width characters are grouped
                // with the next character that has width, so they are kept or cut together. The
                // result counts characters from the end.
                float charWidth = textWidth[length - i - 1];
                int arabicIndex = i;

                // skip over zero-width characters
                for ( ; charWidth == 0f && arabicIndex < fullTextWidth - 1; ++arabicIndex )
                {
                    charWidth = textWidth[length - arabicIndex - 2];
                }

                float textAfterMeasure = measuredTotal + charWidth;
                // stop once the width would be exceeded
                if ( textAfterMeasure > maxWidth )
                {
                    break;
                }

                i = arabicIndex+1;
                measuredTotal = textAfterMeasure;
            }
        }

        // measured width is set if it is requested
        if ( measuredWidth != null && measuredWidth.length > 0 )
        {
            // Only the first slot is written; null or empty arrays are allowed.
            measuredWidth[0] = measuredTotal;
        }

        return i;
    }

    public void drawTextInRect(Canvas c, CharSequence s, float left, float top, float right, float bottom)
    {
        final Paint.Align textAlign = getTextAlign();

        switch ( textAlign )
        {
            case CENTER:
                // Paint positions x relative to its alignment, so x becomes the midpoint or right
                // edge.
                left = (left + right) / 2f;
                break;
            case RIGHT:
                left = right;
                break;
            default :
                // do nothing
        }

        // Baseline is (top + bottom - ascent - descent) / 2, and ascent is negative. For example,
        // top 0, bottom 20, ascent -10 and descent 2 give baseline 14. The glyphs then span 4..16,
        // centred on 10.
        Paint.FontMetrics fm = getFontMetrics();

        // vertically align at center of the text bounds
        c.drawText(s, 0, s.length(), left, (top + bottom - fm.ascent - fm.descent) / 2f, this);
    }

    public float shrinkFontToFit(int linesToFit, float spaceBetweenLines, float heightToFit)
    {
        // scale the font size to fix inside the text size
        float minTextSize = 0f;
        // Binary search between 0 and the current size. If the current size already fits, the
        // first pass makes min equal max and returns it unchanged. If nothing fits, it returns 0.
        // Starting from 20, about 8 halvings reach the 0.1 precision.
        float maxTextSize = getTextSize();
        float size = maxTextSize;
        float heightOfText;

        do
        {
            // Metrics are refetched each pass because setTextSize invalidates the cached ones.
            FontMetrics fMetrics = getFontMetrics();
            float lineHeight = fMetrics.bottom - fMetrics.top;
            float spaceSize = spaceBetweenLines * (linesToFit -1);

            heightOfText = (lineHeight * linesToFit) + spaceSize;

            if ( heightOfText <= heightToFit )
            {
                minTextSize = size;
            }
            else
            {
                maxTextSize = size;
            }

            if ( maxTextSize - minTextSize <= FONT_SIZE_PRECISION )
            {
                size = minTextSize;
                break;
            }

            size = (maxTextSize + minTextSize) / 2f;
            setTextSize(size);
        }
        while ( true );

        setTextSize(size);

        return size;
    }

    public float shrinkFontToFit(String singleLineText, float widthToFit, float heightToFit)
    {
        // scale the font size to fix inside the text size
        float minTextSize = 0f;
        float maxTextSize = getTextSize();
        float size = maxTextSize;
        float heightOfText;
        float textWidth;

        do
        {
            // calculate the height of the font
            FontMetrics fMetrics = getFontMetrics();
            heightOfText = fMetrics.bottom - fMetrics.top;

            // check if text fits in the rectangle
            textWidth = measureText(singleLineText);

            // if it does, it can be larger, so set the new minimum to the previous size
            if (heightOfText <= heightToFit && textWidth <= widthToFit)
            {
                minTextSize = size;
            }
            else
            {
                maxTextSize = size;
            }

            if ( maxTextSize - minTextSize <= FONT_SIZE_PRECISION )
            {
                size = minTextSize;
                break;
            }

            size = (maxTextSize + minTextSize) / 2f;
            setTextSize(size);
        }
        while ( true );

        setTextSize(size);

        return size;
    }

    public WrappedText shrinkFontToFit(CharSequence text, TextWrapper wrapper, int linesToFit, float horizontalSpace,
            float wrapWidth, float heightToFit, float minTextSize)
    {
        // scale the font size to fix inside the text size, but never smaller than the minimum text size
        float sizeFloor = Math.min(getTextSize(), minTextSize);
        // The floor is the smaller of the current size and minTextSize, so the search never grows
        // the text. If no size fits, the floor is used.
        float size = getTextSize();
        float minSize = sizeFloor;
        float maxSize = getTextSize();
        float heightOfText;

        while ( true )
        {
            // calculate the height of the font
            FontMetrics fMetrics = getFontMetrics();
            float heightOfFont = fMetrics.bottom - fMetrics.top;

            // split the text by '\n' breaks and character breaks to fit the number of lines
            // this may be an expensive operation to run
            WrappedText wrappedText = wrapper.wrapText(text, Integer.MAX_VALUE, wrapWidth, this);

            // read the line count result
            final int lineTotal = TextWrapper.getLineCount(wrappedText);

            // check if this wrapped text fits in the bounds provided
            heightOfText = (heightOfFont * lineTotal) + (horizontalSpace * (lineTotal -1));

            if ( heightOfText <= heightToFit && lineTotal <= linesToFit )
            {
                minSize = size;
            }
            // does not fit, so this size is an upper bound
            else
            {
                maxSize = size;
            }

            if ( maxSize - minSize <= FONT_SIZE_PRECISION )
            {
                setTextSize(minSize);
                return wrapper.wrapText(text, Integer.MAX_VALUE, wrapWidth, this);
            }

            size = (maxSize + minSize) / 2f;
            setTextSize(size);
        }
    }

    public WrappedText shrinkFontToFitOneLineOrWrapText(CharSequence text, TextWrapper wrapper, int linesToFit,
            float horizontalSpace, float minTextSize, float wrapWidth, float heightToFit, float sizeRequestedAtMinimum)
    {
        // search between the minimum text size and the current text size
        float size = getTextSize();
        float minSize = minTextSize;
        float maxSize = size;
        // Stays 0 unless some probed size fits on one line within the height.
        float sizeFound = 0f;

        do
        {
            // calculate the height of the font
            FontMetrics fMetrics = getFontMetrics();
            float heightOfFont = fMetrics.bottom - fMetrics.top;

            // the text fits when it is within the height and wraps to a single line
            if ( heightOfFont <= heightToFit
                    && TextWrapper.getLineCount(wrapper.wrapText(text, Integer.MAX_VALUE, wrapWidth, this)) == 1 )
            {
                minSize = size;
                sizeFound = minSize;
            }
            else
            {
                maxSize = size;
            }

            // If no single-line size exists, it falls back to a multi-line search starting at
            // minTextSize. That search has sizeRequestedAtMinimum as its floor.
            if ( maxSize - minSize <= FONT_SIZE_PRECISION )
            {
                // a single line size was found
                if ( sizeFound > 0 )
                {
                    setTextSize(sizeFound);
                    return wrapper.wrapText(text, Integer.MAX_VALUE, wrapWidth, this);
                }
                else
                {
                    // set the text to the minimum size
                    setTextSize(minTextSize);

                    // wrap the text over multiple lines instead
                    return shrinkFontToFit(text, wrapper, linesToFit, horizontalSpace, wrapWidth, heightToFit, sizeRequestedAtMinimum);
                }
            }

            size = (maxSize + minSize) / 2f;
            setTextSize(size);

        } while ( true );
    }

    public float m_lastHeightAdjustedTo = -1f;

    /**
     * Adjust the size of the font to fit in the specified height.
     *
     * @param textHeight          the height to fit text into (estimation)
     * @return the new size of the text
     */
    public float adjustFontToFit(float textHeight)
    {
        // prevent reapplying the same height repeatedly
        if ( ((int)(m_lastHeightAdjustedTo * 10f)) == ((int)(textHeight * 10f)) )
        {
            // Heights are compared in tenths, so 12.34 and 12.39 count as the same and the current
            // size is kept.
            return getTextSize();
        }

        // Starts at the target height and shrinks 20% per pass until the line height is below the
        // target. For example, 10, 8, 6.4 and so on.
        float size = textHeight;
        do
        {
            setTextSize(size);
            if ( size == 0 )
            {
                break;
            }

            final Paint.FontMetrics fontMetrics = getFontMetrics();

            if ((fontMetrics.bottom - fontMetrics.top) < textHeight)
            {
                break;
            }

            size = size * 0.8f;
        }
        while (true);

        m_lastHeightAdjustedTo = textHeight;
        return size;
    }

    public float getMemoizedWidth(String str)
    {
        // Width is measured at the current text settings. Entries are not invalidated by
        // setTextSize.
        float result = m_memoizedWidth.get(str);
        if ( result == -1f )
        {
            result = measureText(str);
            m_memoizedWidth.put(str, result);
        }

        return result;
    }

    public void ellipsizeName(CharSequence name, float columnTextSize, float minimumColumnTextSize, MeasuredText textOut)
    {
        // Widths are compared in tenths of a unit.
        final int minColSize = (int) (minimumColumnTextSize * 10);

        //ensure minimum width
        if ( (int) (columnTextSize * 10) > minColSize )
        {
            // The ellipsized text is reused while textOut already holds it at the minimum width.
            if ( minColSize != (int) (textOut.width * 10) || textOut.text == null )
            {
                textOut.text = TextUtils.ellipsize(name, this, minimumColumnTextSize, TextUtils.TruncateAt.END);
                textOut.width = minimumColumnTextSize;
            }
        }
        else
        {
            textOut.text = name;
            textOut.width = columnTextSize;
        }
    }

    public static final class MeasuredText
    {
        public CharSequence text;
        public float width;
    }
}
