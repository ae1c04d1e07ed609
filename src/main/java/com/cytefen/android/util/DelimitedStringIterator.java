package com.cytefen.android.util;

import java.util.Iterator;

/**
 * iterates the delimiter-separated parts of a CharSequence as subSequences of it;
 * iteration stops at the first empty part
 */
public final class DelimitedStringIterator implements Iterator<CharSequence>
{
  private final CharSequence m_all;
  private final char m_delimiter;
  private int m_start;
  private int m_end;

  public DelimitedStringIterator(CharSequence all, char delimiter)
  {
    m_all = all;
    m_delimiter = delimiter;
    m_start = 0;
    findEnd();
  }

  @Override
  public boolean hasNext()
  {
    // An empty part ends iteration. Empty input yields nothing, "a,,b" yields only "a", and "a,"
    // yields only "a".
    return m_start != m_end;
  }

  @Override
  public CharSequence next()
  {
    // take the next value as a subSequence of the string we are parsing
    final CharSequence retval = m_all.subSequence(m_start, m_end);

    // Skip past the delimiter. After the last part, start passes the end, findEnd leaves end equal
    // to start, and hasNext becomes false.
    m_start = m_end + 1;
    findEnd();

    return retval;
  }

  @Override
  public void remove()
  {
    throw new UnsupportedOperationException("immutable collection");
  }

  private void findEnd()
  {
    // advance to the next delimiter or the end of the string
    for (m_end = m_start; m_end < m_all.length() && m_all.charAt(m_end) != m_delimiter; ++m_end)
    {
    }
  }
}
