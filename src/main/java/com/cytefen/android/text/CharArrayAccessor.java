/*
 * Presents the half-open range [m_start, m_end) of a char array as a CharSequence without copying
 * it, so runs can slice text cheaply. subSequence returns another view over the same array, while
 * the CharSequence constructor copies text into a fresh array. iterator() hands out a
 * CharacterIterator whose indices run from 0 to length(), and picks one that only returns DONE
 * when the range is empty. Equality and hashing use array identity plus range, so equal characters
 * in different arrays do not make two accessors equal.
 */
package com.cytefen.android.text;

import android.text.TextUtils;

import java.text.CharacterIterator;

/**
 * Provides {@link CharSequence} support to an externally-owned shared character array.
 */
public class CharArrayAccessor implements CharSequence {

    /**
     * Shared with every view made by subSequence, so writes to it show through all of them.
     */
    public final char[] m_data;

    public final int m_start;
    public final int m_end;

    /**
     * Requires 0 <= start <= end <= data.length, and start == end gives an empty range. For a
     * 10-char array, start 3 and end 7 give length 4.
     */
    public CharArrayAccessor(char[] data, int start, int end) {
        if ((start < 0) || (start > data.length)) {
            throw new IllegalArgumentException("start is out of range");
        }

        if ((end < start) || (end > data.length)) {
            throw new IllegalArgumentException("end is out of range");
        }

        m_data = data;
        m_start = start;
        m_end = end;
    }

    public CharArrayAccessor(CharSequence text) {
        int len = text.length();
        m_data = new char[len];
        m_start = 0;
        m_end = m_data.length;
        // Copies the whole sequence, so this accessor owns its array and later changes to text
        // don't reach it.
        TextUtils.getChars(text, 0, len, m_data, 0);
    }

    public char[] array() {
        return m_data;
    }

    public int arrayStart() {
        return m_start;
    }

    public int arrayEnd() {
        return m_end;
    }

    @Override
    public int length() {
        return m_end - m_start;
    }

    @Override
    public char charAt(int index) {
        return m_data[m_start + index];
    }

    @Override
    public CharArrayAccessor subSequence(int start, int end) {
        // Offsets are relative to this view: on the range [3, 7), subSequence(1, 3) yields [4, 6)
        // of the same array.
        return new CharArrayAccessor(m_data, m_start + start, m_start + end);
    }

    public CharacterIterator iterator() {
        // Empty ranges get EmptyIterator, because Iterator.first() and last() index m_data at
        // m_start and m_end - 1, which lie outside an empty range.
        return m_end == m_start ? new EmptyIterator() : new Iterator();
    }

    public final class Iterator implements CharacterIterator {

        /**
         * Absolute position in m_data; m_end means past the last character.
         */
        public int m_pos = m_start;

        @Override
        public char first() {
            m_pos = m_start;
            return m_data[m_pos];
        }

        @Override
        public char last() {
            m_pos = m_end - 1;
            return m_data[m_pos];
        }

        @Override
        public char current() {
            return m_pos < m_end ? m_data[m_pos] : DONE;
        }

        @Override
        public char next() {
            // Stepping off the last character parks the position at m_end and returns DONE. For
            // "ab", first() gives 'a', next() 'b', next() DONE, and then previous() gives 'b'
            // again.
            if (m_pos >= m_end - 1) {
                m_pos = m_end;
                return DONE;
            }
            return m_data[++m_pos];
        }

        @Override
        public char previous() {
            // At the first character, previous() leaves the position where it is.
            if (m_pos == m_start) {
                return DONE;
            }
            return m_data[--m_pos];
        }

        @Override
        public char setIndex(int position) {
            // The position is relative and may equal the length, which selects the end so that
            // current() returns DONE.
            if ((position < 0) || (position > m_end - m_start)) {
                throw new IllegalArgumentException("index is out of range");
            }
            m_pos = m_start + position;
            return current();
        }

        @Override
        public int getBeginIndex() {
            return 0;
        }

        @Override
        public int getEndIndex() {
            return m_end - m_start;
        }

        @Override
        public int getIndex() {
            return m_pos - m_start;
        }

        @Override
        public Object clone() {
            try {
                return super.clone();
            } catch (CloneNotSupportedException ex) {
                throw new RuntimeException(ex); // shouldn't happen
            }
        }

        public final CharArrayAccessor owner() {
            return CharArrayAccessor.this;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (obj == null || (obj.getClass() != getClass())) {
                return false;
            }

            Iterator other = (Iterator) obj;
            // Two iterators match only when they belong to the same accessor instance and sit at
            // the same position.
            return (m_pos == other.m_pos) && (owner() == other.owner());
        }

        @Override
        public int hashCode() {
            return owner().hashCode() * 31 + m_pos;
        }
    }

    public final class EmptyIterator implements CharacterIterator {

        @Override
        public char first() {
            return DONE;
        }

        @Override
        public char last() {
            return DONE;
        }

        @Override
        public char current() {
            return DONE;
        }

        @Override
        public char next() {
            return DONE;
        }

        @Override
        public char previous() {
            return DONE;
        }

        @Override
        public char setIndex(int position) {
            // An empty range has only index 0.
            if (position != 0) {
                throw new IllegalArgumentException("index is out of range");
            }
            return DONE;
        }

        @Override
        public int getBeginIndex() {
            return 0;
        }

        @Override
        public int getEndIndex() {
            return 0;
        }

        @Override
        public int getIndex() {
            return 0;
        }

        @Override
        public Object clone() {
            try {
                return super.clone();
            } catch (CloneNotSupportedException ex) {
                throw new RuntimeException(ex); // shouldn't happen
            }
        }

        public final CharArrayAccessor owner() {
            return CharArrayAccessor.this;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (obj == null || (obj.getClass() != getClass())) {
                return false;
            }

            EmptyIterator other = (EmptyIterator) obj;
            return owner() == other.owner();
        }

        @Override
        public int hashCode() {
            return owner().hashCode();
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || (obj.getClass() != getClass())) {
            return false;
        }

        CharArrayAccessor other = (CharArrayAccessor) obj;
        // Compares the arrays by identity, not by contents.
        return (m_start == other.m_start) && (m_end == other.m_end) && (m_data == other.m_data);
    }

    @Override
    public int hashCode() {
        // Identity hash of the array, consistent with equals comparing the array by reference.
        int result = m_data.hashCode();
        result = 31 * result + m_start;
        result = 31 * result + m_end;
        return result;
    }

    @Override
    public String toString() {
        // Copies the range into a new String on each call.
        return m_end - m_start == 0 ? "" : new String(m_data, m_start, m_end - m_start);
    }
}
