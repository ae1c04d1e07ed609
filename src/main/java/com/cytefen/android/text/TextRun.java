package com.cytefen.android.text;

import android.text.TextPaint;

/**
 * Style run that contains a substring of characters to be presented using the {@code plainTextPaint}
 * of the enclosing {@code WrappedText} object.
 * <p/>
 * This class is generally used for plain text, where every character has the same style.
 *
 */
public final class TextRun extends BaseTextRun
{
    public TextRun( CharArrayAccessor text )
    {
        super( text );
    }

    /**
     * Pieces made from this run stay TextRuns and keep using the plain paint.
     */
    @Override
    public TextRun newInstance( CharArrayAccessor text )
    {
        return new TextRun( text );
    }

    @Override
    public TextPaint getPaint( WrappedTextStyle state )
    {
        return state.plainTextPaint();
    }

    @Override
    public int getUrlIndex()
    {
        // Plain text carries no link, so there is no URL index.
        return -1;
    }
}
