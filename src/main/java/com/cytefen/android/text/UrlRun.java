/*
 * A text run drawn with the style's link paint that carries its link's index, which findUrlInLine
 * reports when the run is touched.
 */
package com.cytefen.android.text;

import android.text.TextPaint;

public final class UrlRun extends BaseTextRun {
    public final int m_urlIndex;

    @Override
    public int getUrlIndex() {
        return m_urlIndex;
    }

    /**
     * A run made from part of this one keeps the same link index.
     */
    @Override
    public UrlRun newInstance(CharArrayAccessor text)
    {
        return new UrlRun(text, m_urlIndex);
    }

    public UrlRun(CharArrayAccessor text, int urlIndex)
    {
        super(text);
        m_urlIndex = urlIndex;
    }

    @Override
    public TextPaint getPaint(WrappedTextStyle textStyle)
    {
        return textStyle.linkTextPaint();
    }
}
