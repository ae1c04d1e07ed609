/*
 * Iterable view that yields only base elements passing the filter; each iterator() call starts a
 * new FilteredIterator over a new base iterator.
 */
package com.cytefen.android.util;

import java.util.Iterator;

public class FilteredIterable<T> implements Iterable<T> {
    public final Iterable<T> m_base;
    public final Predicate<T> m_filter;

    public FilteredIterable(Iterable<T> base, Predicate<T> filter) {
        m_base = base;
        m_filter = filter;
    }

    @Override
    public Iterator<T> iterator() {
        return new FilteredIterator<T>(m_base.iterator(), m_filter);
    }
}
