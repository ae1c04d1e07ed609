/*
 * Measures per-character widths with an Android Paint, using two static single-slot float-array
 * pools as scratch space. getTextWidths takes the direct Paint path unless a character falls in
 * the listed ranges. In that case it splits the span with java.text.Bidi and measures each
 * directional run on its own.
 */
package com.cytefen.android.text;

import android.graphics.Paint;

import java.text.Bidi;

/**
 * Utility class with measure helper methods.
 *
 */
public final class TextMeasure
{
    public final static FloatBuffer s_cachedStringWidths; // used when creating widths
    public final static FloatBuffer s_cachedStringTempWidths; //used when creating widths

    static
    {
        // Each pool caches one 1024-float array; larger requests always get a fresh array.
        s_cachedStringWidths = new FloatBuffer( 1024 );
        s_cachedStringTempWidths = new FloatBuffer( 1024 );
    }

    public static float[] obtainWidthBuffer( int lengthNeeded )
    {
        return s_cachedStringWidths.obtain( lengthNeeded );
    }

    public static void releaseWidthBuffer( float[] widthBuffer )
    {
        s_cachedStringWidths.release( widthBuffer );
    }

    public static int getTextWidths( Paint paint, char[] text, int index, int count, float[] widths )
    {
        int length;

        if ( doesNotNeedBidi( text, index, count ) )
        {
            length = paint.getTextWidths( text, index, count, widths );
        }
        else
        {
            // Run starts and limits are logical offsets from index, so each run's widths are
            // copied to the same positions in widths.
            Bidi bidi = new Bidi( text, index, null, 0, count, Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT );
            // Sized to widths.length so any single run fits.
            float[] tempWidths = s_cachedStringTempWidths.obtain( widths.length );
            try
            {
                length = 0;
                int runCount = bidi.getRunCount();
                for ( int runIdx = 0; runIdx < runCount; ++runIdx )
                {
                    int start = bidi.getRunStart( runIdx );
                    // The returned length ends up as the limit of the last run.
                    length = bidi.getRunLimit( runIdx );
                    int runWidth = length - start;
                    paint.getTextWidths( text, index + start, runWidth, tempWidths );
                    System.arraycopy( tempWidths, 0, widths, start, runWidth );
                }
            }
            finally
            {
                s_cachedStringTempWidths.release( tempWidths );
            }
        }

        return length;
    }

    public static boolean doesNotNeedBidi( char[] text, int start, int count )
    {
        for ( int idx = start, last = start + count; idx < last; ++idx )
        {
            if ( couldAffectRtl( text[idx] ) )
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Checks single UTF-16 units against fixed ranges; any hit sends the whole span through the
     * Bidi path.
     */
    public static boolean couldAffectRtl( char ch )
    {
        return ( 0x0590 <= ch && ch <= 0x08ff )
               || ( 0x200E == ch || 0x200F == ch )
               || ( 0x202A <= ch && ch <= 0x202E )
               || ( 0x2066 <= ch && ch <= 0x2069 )
               || ( 0xD800 <= ch && ch <= 0xDFFF )
               || ( 0xFB1D <= ch && ch <= 0xFDFF )
               || ( 0xFE70 <= ch && ch <= 0xFEFE );
    }

    public static final class FloatBuffer
    {
        public final int m_size;
        public float[] m_array;

        public FloatBuffer( int size )
        {
            m_size = size;
            m_array = new float[size];
        }

        /**
         * Hands out the cached array once. Until it is released, or when more than m_size is
         * needed, a new array is allocated. Example: obtain(10) twice gives a 1024 array and then
         * a fresh float[10], so callers must rely on the requested length, not the array length.
         */
        public synchronized float[] obtain( int lengthNeeded )
        {
            float[] buffer;
            if ( m_array == null || lengthNeeded > m_size )
            {
                buffer = new float[lengthNeeded];
            }
            else
            {
                buffer = m_array;
                m_array = null;
            }
            return buffer;
        }

        /**
         * Takes an array back only when the slot is empty and the length equals m_size; anything
         * else is simply dropped.
         */
        public synchronized void release( float[] buffer )
        {
            if ( m_array == null && buffer.length == m_size )
            {
                m_array = buffer;
            }
        }
    }
}
