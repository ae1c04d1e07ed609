package com.cytefen.android.util;

import java.util.Iterator;

/**
 * iterates the delimiter-separated parts of a CharSequence as subSequences of it
 */
public final class DelimitedStringIterable implements Iterable<CharSequence>
{
  private final CharSequence m_all;
  private final char m_delimiter;

  public DelimitedStringIterable(CharSequence all, char delimiter)
  {
    m_all = all;
    m_delimiter = delimiter;
  }

  @Override
  public Iterator<CharSequence> iterator()
  {
    // Each call starts a fresh iterator, so the same sequence can be walked again. Parts are
    // subSequences of m_all.
    return new DelimitedStringIterator(m_all, m_delimiter);
  }

  public CharSequence getAll()
  {
    return m_all;
  }
}
