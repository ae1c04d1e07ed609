/*
 * Lays out a list of runs into lines of a fixed available width, and edits that list in place as
 * it goes: it splits runs, inserts Break entries between lines and, when collapsing to one line,
 * removes trailing runs. A cursor (m_currentIdx with its cached m_currentRun) walks the list. Each
 * wrap() or collapseToOneLine() call either accepts the current run and moves on, or splits or
 * breaks so the next call resumes on the new line. m_lineWidth and m_lineCount track the line
 * being filled and feed spaceLeftOnLine() and isStartOfLine(). The context also serves as the
 * style that runs measure themselves with.
 */
package com.cytefen.android.text;

import com.cytefen.android.util.SizedTextPaint;

import java.text.BreakIterator;
import java.text.CharacterIterator;
import java.util.List;

/**
 * State that accumulates while laying out {@code WrappableRun} runs inside a {@code WrappedText}.
 *
 */
public final class LineBreakContext implements WrappedTextStyle
{
    public final float m_availableWidth;
    public final SizedTextPaint m_textPaint;
    public final SizedTextPaint m_linkTextPaint;
    public final SizedTextPaint m_avatarTextPaint;
    public final float m_avatarCircleDiameter;
    public final BreakIterator m_lineBreakIterator;
    public final BreakIterator m_characterBreakIterator;
    /**
     * The caller's list is changed by breakRun, insertBreak and clearTail, so it must be mutable,
     * and indices shift during layout.
     */
    public final List<Run> m_runs;

    public boolean m_ellipsizeEnabled;
    /**
     * Index of the run being laid out; eof() is true once it equals the list size, and
     * m_currentRun is then null.
     */
    public int m_currentIdx;
    public DrawableRun m_currentRun;
    public int m_lineCount;
    /**
     * Width already used on the current line; insertBreak resets it to zero, which is what
     * isStartOfLine() tests.
     */
    public float m_lineWidth;

    public LineBreakContext( List<Run> runs,
                             float availableWidth,
                             SizedTextPaint textPaint,
                             SizedTextPaint linkTextPaint,
                             SizedTextPaint avatarTextPaint,
                             boolean avatarHasImage,
                             BreakIterator lineBreakIterator,
                             BreakIterator characterBreakIterator )
    {
        this( runs, availableWidth, textPaint, linkTextPaint, avatarTextPaint, avatarHasImage, true, lineBreakIterator, characterBreakIterator );
    }

    public LineBreakContext( List<Run> runs,
                             float availableWidth,
                             SizedTextPaint textPaint,
                             SizedTextPaint linkTextPaint,
                             SizedTextPaint avatarTextPaint,
                             boolean avatarHasImage,
                             boolean useEllipsize,
                             BreakIterator lineBreakIterator,
                             BreakIterator characterBreakIterator )
    {
        m_runs = runs;
        m_availableWidth = availableWidth;
        m_textPaint = textPaint;
        m_linkTextPaint = linkTextPaint;
        m_avatarTextPaint = avatarTextPaint;
        // Zero when there is no avatar paint.
        m_avatarCircleDiameter = ( avatarTextPaint != null ) ? WrappedTextStyle.calculateAvatarCircleDiameter( avatarTextPaint, avatarHasImage ) : 0F;
        m_ellipsizeEnabled = useEllipsize;
        m_lineBreakIterator = lineBreakIterator;
        m_characterBreakIterator = characterBreakIterator;
        // Starts at one, so even an empty run list reports one line.
        m_lineCount = 1;

        if ( !eof() )
        {
            // The run at the cursor must be a DrawableRun or this cast throws.
            m_currentRun = (DrawableRun) m_runs.get( m_currentIdx );
        }
    }

    @Override
    public SizedTextPaint plainTextPaint()
    {
        return m_textPaint;
    }

    @Override
    public SizedTextPaint linkTextPaint()
    {
        return m_linkTextPaint;
    }

    @Override
    public SizedTextPaint avatarTextPaint()
    {
        return m_avatarTextPaint;
    }

    @Override
    public float avatarCircleDiameter()
    {
        return m_avatarCircleDiameter;
    }

    public boolean eof()
    {
        return m_currentIdx == m_runs.size();
    }

    public int getLineCount()
    {
        return m_lineCount;
    }

    /**
     * Call only while !eof(): at the end m_currentRun is null, and building the error message
     * would throw.
     */
    public void wrap()
    {
        if ( m_currentRun instanceof WrappableRun )
        {
            wrap( ( (WrappableRun) m_currentRun ) );
        }
        else if ( m_currentRun instanceof IndivisibleRun )
        {
            wrap( ( (IndivisibleRun) m_currentRun ) );
        }
        else
        {
            throw new IllegalStateException( "invalid run of type " + m_currentRun.getClass().getName() );
        }
    }

    /**
     * Same precondition and dispatch as wrap().
     */
    public void collapseToOneLine()
    {
        if ( m_currentRun instanceof WrappableRun )
        {
            collapseToOneLine( ( (WrappableRun) m_currentRun ) );
        }
        else if ( m_currentRun instanceof IndivisibleRun )
        {
            collapseToOneLine( ( (IndivisibleRun) m_currentRun ) );
        }
        else
        {
            throw new IllegalStateException( "invalid run of type " + m_currentRun.getClass().getName() );
        }
    }

    /**
     * Fits as many characters as possible into the space left, then chooses where to break: at an
     * embedded newline, else at the last line-break boundary, else at a character boundary when a
     * single word is wider than a whole line.
     */
    public final void wrap( WrappableRun run )
    {
        CharArrayAccessor text = run.getText();
        char[] array = text.array();
        int arrayStart = text.arrayStart();
        int textLength = text.length();
        // The buffer comes from a shared static pool and may be longer than textLength; the
        // finally block returns it whatever getTextWidths does.
        float[] widths = TextMeasure.obtainWidthBuffer( textLength );
        float width = 0F;

        int textIdx;
        int firstLineBreakIdx;
        try
        {
            int runLength = run.getTextWidths( this, widths );

            // Stops at the first '\n' or at the first character whose width would exceed the space
            // left. Example: 100 wide, 40 used, 10 per char, "hello world": six characters sum to
            // 60 and fit, 'w' at index 6 would make 70, so textIdx ends at 6.
            for ( textIdx = 0, firstLineBreakIdx = -1; textIdx < runLength; ++textIdx )
            {
                if ( array[arrayStart + textIdx] == '\n' )
                {
                    firstLineBreakIdx = textIdx;
                    break;
                }

                float newWidth = width + widths[textIdx];
                if ( newWidth > spaceLeftOnLine() )
                {
                    break;
                }

                width = newWidth;
            }
        }
        finally
        {
            TextMeasure.releaseWidthBuffer( widths );
        }

        if ( firstLineBreakIdx >= 0 )
        {
            int idx1 = firstLineBreakIdx;
            // The tail starts after the newline's code point, and truncateLeftWhitespace is false,
            // so leading whitespace on the next line is kept.
            int idx2 = firstLineBreakIdx + Character.charCount( Character.codePointAt( array, arrayStart + firstLineBreakIdx ) );
            breakRun( idx1, idx2, false );
        }
        else if ( textIdx == textLength )
        {
            acceptRun( width );
        }
        else if ( textIdx > 0 )
        {
            CharacterIterator characterIterator = text.iterator();
            m_lineBreakIterator.setText( characterIterator );
            // preceding(textIdx + 1) returns the last boundary at or before the first character
            // that did not fit; in the example it returns 6, so the run splits before "world". A
            // boundary of 0 would leave nothing on this line, so it is handled like no boundary.
            int prevBoundary = m_lineBreakIterator.preceding( textIdx + 1 );

            if ( prevBoundary != BreakIterator.DONE && prevBoundary != 0 )
            {
                breakRun( prevBoundary, prevBoundary, true );
            }
            else if ( !isStartOfLine() )
            {
                // break the line right now and we'll wrap again on the next line
                insertBreak( true );
            }
            else
            {
                // if current word is larger than line then break the word up
                characterIterator.setIndex( 0 );
                // The iterator is rewound before the character-boundary pass, which again searches
                // for the last boundary at or before textIdx.
                m_characterBreakIterator.setText( characterIterator );
                prevBoundary = m_characterBreakIterator.preceding( textIdx + 1 );
                if ( prevBoundary != BreakIterator.DONE && prevBoundary != 0 )
                {
                    breakRun( prevBoundary, prevBoundary, true );
                }
                else
                {
                    // just draw a broken character
                    int chLen = Character.charCount( Character.codePointAt( array, arrayStart ) );
                    // Only the first code point stays on the line; charCount keeps a surrogate
                    // pair together. A run of one code point is accepted at its full measured
                    // width, even though it overflows.
                    if ( textLength > chLen )
                    {
                        breakRun( chLen, chLen, true );
                    }
                    else
                    {
                        acceptRun( run.measure( this ) );
                    }
                }
            }
        }
        else if ( !isStartOfLine() )
        {
            // break the line right now and we'll wrap again on the next line
            insertBreak( true );
        }
        else
        {
            // Not even the first character fits at the start of a line. It is still kept on this
            // line, so each pass consumes at least one code point.
            int chLen = Character.charCount( Character.codePointAt( array, arrayStart ) );
            if ( textLength > chLen )
            {
                breakRun( chLen, chLen, true );
            }
            else
            {
                acceptRun( run.measure( this ) );
            }
        }
    }

    /**
     * If the run does not fit and something is already on the line, a break is inserted without
     * moving the cursor, so the next wrap() retries the same run on the fresh line. Only at line
     * start is the run truncated to the space left.
     */
    public final void wrap( IndivisibleRun run )
    {
        float width = run.measure( this );

        if ( width <= spaceLeftOnLine() )
        {
            acceptRun( width );
        }
        else if ( !isStartOfLine() )
        {
            insertBreak( false );
        }
        else
        {
            // if width bigger than the line then truncate
            acceptRunTruncated( spaceLeftOnLine() );
        }
    }

    /**
     * Keeps the current run on the single line and then drops every later run through clearTail,
     * so this always ends layout. Without ellipsizing, the run is given exactly the space left.
     * With it, a run that is not last must leave room for an ellipsis, measured with the plain
     * paint or else the link paint. Example: 100 left, run 90, ellipsis 12: 102 does not fit, so
     * the run is truncated to 88.
     */
    public final void collapseToOneLine( WrappableRun run )
    {
        if ( !m_ellipsizeEnabled )
        {
            acceptRun( spaceLeftOnLine() );
        }
        else
        {
            float width = run.measure( this );

            if ( width < spaceLeftOnLine() )
            {
                if ( !isLastRun() )
                {
                    SizedTextPaint paint = ( m_textPaint != null ) ? m_textPaint : m_linkTextPaint;
                    float ellipsisWidth = paint.getMemoizedWidth( "\u2026" );
                    float adjustedWidth = width + ellipsisWidth;

                    if ( adjustedWidth < spaceLeftOnLine() )
                    {
                        acceptRun( width );
                    }
                    else
                    {
                        adjustedWidth = spaceLeftOnLine() - ellipsisWidth;
                        acceptRunTruncated( adjustedWidth );
                    }
                }
                else
                {
                    acceptRun( width );
                }
            }
            else
            {
                acceptRunTruncated( spaceLeftOnLine() );
            }
        }

        clearTail();
    }

    /**
     * Unlike the wrappable version, a run that fits is accepted and later runs are kept, so layout
     * can continue. Only a truncated run, or any run when ellipsizing is off, clears the tail.
     */
    public final void collapseToOneLine( IndivisibleRun run )
    {
        if ( !m_ellipsizeEnabled )
        {
            acceptRun( spaceLeftOnLine() );
            clearTail();
        }
        else
        {
            float width = run.measure( this );

            if ( width < spaceLeftOnLine() )
            {
                acceptRun( width );
            }
            else
            {
                acceptRunTruncated( spaceLeftOnLine() );
                clearTail();
            }
        }
    }

    /**
     * Records the width, adds it to the line and advances the cursor, to the next run or to null
     * at the end.
     */
    public final void acceptRun( float width )
    {
        m_currentRun.setWidth( width );
        m_lineWidth += width;
        ++m_currentIdx;
        setCurrentRun();
    }

    /**
     * The line grows by widthLeft, whatever width truncate leaves the run at.
     */
    public final void acceptRunTruncated( float widthLeft )
    {
        m_currentRun.truncate( widthLeft, this );
        m_lineWidth += widthLeft;
        ++m_currentIdx;
        setCurrentRun();
    }

    /**
     * The tail is inserted right after the current run and becomes the cursor; insertBreak then
     * puts a Break in front of it, so the list reads head, Break, tail. In this class idx1 and
     * idx2 differ only in the newline case.
     */
    public final void breakRun( int idx1, int idx2, boolean truncateLeftWhitespace )
    {
        WrappableRun nextRun = ( (WrappableRun) m_currentRun ).breakInTwo( idx1, idx2 );
        m_currentRun = nextRun;

        ++m_currentIdx;
        m_runs.add( m_currentIdx, nextRun );

        insertBreak( truncateLeftWhitespace );
    }

    /**
     * The Break goes in front of the current run and the index steps past it, so m_currentRun
     * still matches m_currentIdx afterwards.
     */
    public final void insertBreak( boolean truncateLeftWhitespace )
    {
        truncateRightWhitespaceBackwards();

        m_runs.add( m_currentIdx, new Break() );
        ++m_lineCount;
        m_lineWidth = 0;
        ++m_currentIdx;

        if ( truncateLeftWhitespace )
        {
            truncateLeftWhitespaceForward();
        }
    }

    /**
     * Pops from the back until the list ends at the cursor, then nulls m_currentRun so eof() is
     * true.
     */
    public final void clearTail()
    {
        while ( m_currentIdx < m_runs.size() )
        {
            m_runs.remove( m_runs.size() - 1 );
        }

        m_currentRun = null;
    }

    public final float spaceLeftOnLine()
    {
        return m_availableWidth - m_lineWidth;
    }

    /**
     * Exact zero test: a run accepted with zero width still leaves the line counted as empty.
     */
    public final boolean isStartOfLine()
    {
        return ( m_lineWidth == 0F );
    }

    public final boolean isLastRun()
    {
        return ( m_currentIdx == m_runs.size() - 1 );
    }

    public final void setCurrentRun()
    {
        if ( !eof() )
        {
            m_currentRun = (DrawableRun) m_runs.get( m_currentIdx );
        }
        else
        {
            m_currentRun = null;
        }
    }

    /**
     * Walks back from the run before the cursor. It stops at the first non-wrappable run, or at
     * the first run whose trim call returns true; a false result lets trimming continue into
     * earlier runs.
     */
    public final void truncateRightWhitespaceBackwards()
    {
        for ( int idx = m_currentIdx; idx != 0; --idx )
        {
            Run run = m_runs.get( idx - 1 );
            if ( !( run instanceof WrappableRun ) || ( (WrappableRun) run ).truncateRightWhitespaceBackwards( this ) )
            {
                break;
            }
        }
    }

    /**
     * Same stopping rule, walking forward from the cursor.
     */
    public final void truncateLeftWhitespaceForward()
    {
        for ( int idx = m_currentIdx; idx < m_runs.size(); ++idx )
        {
            Run run = m_runs.get( idx );
            if ( !( run instanceof WrappableRun ) || ( (WrappableRun) run ).truncateLeftWhitespaceForward( this ) )
            {
                break;
            }
        }
    }
}
