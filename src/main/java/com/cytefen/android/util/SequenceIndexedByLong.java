/*
 * Keeps items in insertion order while allowing lookup and removal by a long key that the given
 * Indexer derives from each item. Each item is held in an Entry that is both the map value and a
 * node of the intrusive linked list, so a map hit yields the list node directly and removing or
 * replacing needs no list search. The map and list stay in step, with one list node for each key
 * in the map.
 */
package com.cytefen.android.util;

import gnu.trove.map.TLongObjectMap;
import gnu.trove.map.hash.TLongObjectHashMap;

import java.util.Iterator;

/**
 * A collection that keeps both reference to each element (keyed by long), and order of additions (enumerable via simple iterator).
 * If elements are added repeatedly, the value for the given key is replaced and moved to the end of the sequence.
 */
final public class SequenceIndexedByLong<T> implements Iterable<T>
{
    /**
     * The map goes from key to entry, and its size is the size of the collection.
     */
    final private TLongObjectMap<Entry<T>>  m_map;
    final private ExternalLinkedList<Entry<T>> m_list;
    /**
     * The indexer is called once per add, and get and remove must use the key it returned then.
     */
    final private Indexer<T>                m_indexer;

    private static final class Entry<T> extends ExternalLinkedList.Node
    {
        final T value;

        Entry(final T value)
        {
            this.value = value;
        }
    }

    public interface Indexer<T>
    {
        long getIndex(final T item);
    }

    /**
     * The iterator walks list nodes from either end. next reads the current value before moving
     * on, so hasNext reports whether a value remains.
     */
    private final class ValueIterator implements Iterator<T>
    {
        private final boolean m_forward;
        private Entry<T> m_current;

        ValueIterator(final boolean forward)
        {
            m_forward = forward;
            ExternalLinkedList<Entry<T>> list = SequenceIndexedByLong.this.m_list;
            m_current = forward ? list.getFirst() : list.getLast();
        }

        @Override
        public boolean hasNext()
        {
            return m_current != null;
        }

        @Override
        public T next()
        {
            final T value = m_current.value;
            m_current = m_forward ? SequenceIndexedByLong.this.m_list.nextOf(m_current) : SequenceIndexedByLong.this.m_list.prevOf(m_current);
            return value;
        }

        @Override
        public void remove()
        {
            throw new UnsupportedOperationException("remove");
        }
    }

    public SequenceIndexedByLong(final Indexer<T> indexer)
    {
        m_indexer = indexer;
        m_map = new TLongObjectHashMap<>();
        m_list = new ExternalLinkedList<>();
    }

    /**
     * The copy shares the other sequence's indexer and re-adds its items in their order, so it
     * ends up with the same keys and order.
     */
    public SequenceIndexedByLong(final SequenceIndexedByLong<T> other)
    {
        this(other.m_indexer);
        addAll(other);
    }

    public int size()
    {
        return m_map.size();
    }

    public boolean isEmpty()
    {
        return m_map.isEmpty();
    }

    public T get(final long index)
    {
        Entry<T> entry = m_map.get(index);
        return entry != null ? entry.value : null;
    }

    /**
     * @return first by order in sequence.
     */
    public T getFirst()
    {
        Entry<T> entry = m_list.getFirst();
        return entry != null ? entry.value : null;
    }

    /**
     * @return last by order in sequence.
     */
    public T getLast()
    {
        Entry<T> entry = m_list.getLast();
        return entry != null ? entry.value : null;
    }

    /**
     * Iterate in original order of addition.
     */
    @Override
    public Iterator<T> iterator()
    {
        return new ValueIterator(true);
    }

    /**
     * Iterate in reverse order of addition starting from the end.
     */
    public Iterator<T> reverseIterator()
    {
        return new ValueIterator(false);
    }

    public void add(final T item)
    {
        final Entry<T> entry = new Entry<>(item);
        // put returns the entry that held this key before. Erasing that entry from the list before
        // pushing the new one keeps one node per key. Example: adding items keyed 5, 7, 5 leaves
        // the order 7, 5.
        final Entry<T> existing = m_map.put(m_indexer.getIndex(item), entry);
        if (existing != null)
        {
            m_list.erase(existing);
        }
        m_list.pushBack(entry);
    }

    /**
     * Because this goes through add, keys already present here are replaced and moved to the end.
     * Example: this holds keys 1, 2 and other holds 2, 3, so the order becomes 1, 2, 3, with key 2
     * now holding other's item.
     */
    public void addAll(final SequenceIndexedByLong<T> other)
    {
        for (Entry<T> node = other.m_list.getFirst(); node != null; node = other.m_list.nextOf(node))
        {
            final T clone = new Entry<>(node.value).value;
            add(clone);
        }
    }

    /**
     * An absent key returns false and leaves the list untouched.
     */
    public boolean remove(final long id)
    {
        final Entry<T> entry = m_map.remove(id);
        if (entry != null)
        {
            m_list.erase(entry);
            return true;
        }
        else
        {
            return false;
        }
    }
}
