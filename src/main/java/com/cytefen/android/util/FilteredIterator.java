/*
 * Iterator that walks a base iterator and returns only the items the predicate accepts, looking
 * ahead by one item. hasNext and next both call findNext, which advances the base only when no
 * match is pending, so repeated hasNext calls consume nothing extra.
 */
package com.cytefen.android.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class FilteredIterator<T> implements Iterator<T> {
    public final Iterator<T> m_base;
    public final Predicate<T> m_filter;

    public T m_current;
    // 0 = not looked ahead yet, 1 = m_current holds the next match, 2 = exhausted
    public int m_state;
    // True while the base iterator's last returned item is the one handed out by next()
    private boolean m_removable;

    public FilteredIterator(Iterator<T> base, Predicate<T> filter) {
        m_base = base;
        m_filter = filter;
    }

    @Override
    public boolean hasNext() {
        findNext();
        return m_state == 1;
    }

    @Override
    public T next() {
        findNext();
        if (m_state == 2)
            throw new NoSuchElementException();

        m_state = 0;
        m_removable = true;
        return m_current;
    }

    @Override
    public void remove() {
        // remove goes to the base, so it is refused once hasNext has moved the base past the
        // returned item, where the base would remove a different one.
        if (!m_removable)
            throw new IllegalStateException();
        m_base.remove();
    }
    public final void findNext() {
        if (m_state != 0)
            return;

        while (m_base.hasNext()) {
            T item = m_base.next();
            m_removable = false;
            if (m_filter.check(item)) {
                m_current = item;
                m_state = 1;
                return;
            }
        }

        m_state = 2;
    }
}
