package com.cytefen.android.model;

import com.cytefen.android.util.CollectionsUtil;
import com.cytefen.android.util.Copyable;
import com.cytefen.android.util.Predicate;

import gnu.trove.iterator.TLongObjectIterator;
import gnu.trove.map.TLongObjectMap;
import gnu.trove.map.hash.TLongObjectHashMap;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Abstract interface for performing in-memory updates on a set of objects.
 * For a new set of changes one can add data and at the end compute the correct set of updates,
 * additions and deletions (if replace mode).
 *
 * Note: this class is not thread safe!
 */
public abstract class ListUpdate<T, TContext, BeanType extends Copyable> {

    /**
     * The reference size is captured here; apply() compares the unchanged count against it.
     */
    protected ListUpdate(Type type, TLongObjectMap<T> reference) {
        m_type = type;
        m_reference = reference;
        m_filter = null;
        m_adds = new TLongObjectHashMap<>();
        m_updates = new HashMap<>();
        m_unchanged = new HashSet<>();
        m_deleted = new LinkedList<>();
        m_referenceSize = m_reference.size();
    }

    /**
     * Only the reference is looked up, not pending adds. Adding the same key twice therefore
     * creates two objects, and the later one replaces the first in m_adds.
     */
    public final T add(TContext context, BeanType bean) {
        final long key = getKey(bean);
        T obj = m_reference.get(key);
        if (obj == null) {
            obj = makeNew(context, bean);
            m_adds.put(getKey(bean), obj);
        }
        else if (isDifferent(obj, context, bean)) {
            // Copied so that later reuse of the bean by the caller cannot alter the pending
            // update.
            BeanType beanCopy = Copyable.makeCopy(bean);
            m_updates.put(obj, new UpdateEntry<>(context, beanCopy));
        } else if (m_type == Type.Replace) {
            m_unchanged.add(obj);
        }
        return obj;
    }

    /**
     * Applies the updates to the source collection.
     *
     * @return A boolean indicating whether there were any changes to apply.
     */
    public final boolean apply() {
        // In Merge mode m_unchanged stays empty and nothing is deleted, so only adds and updates
        // count as changes there.
        if (m_adds.isEmpty() && m_updates.isEmpty() && (m_type == Type.Merge || m_unchanged.size() == m_referenceSize)) {
            // No changes.
            return false;
        }

        try {
            doApply();
            System.gc();    // Run GC because we might have allocated tons of objects.
            return true;
        }
        catch (Throwable t) {
            // Any failure drops the reference contents and rethrows the original throwable.
            doAbort();
            throw t;
        }
    }

    /**
     * Clears all the collected updates and put the collection back to the state immediately after
     * initialization.
     */
    public void clear() {
        m_updates.clear();
        m_adds.clear();
        m_unchanged.clear();
        m_deleted.clear();
    }

    protected abstract long getKey(BeanType bean);

    protected abstract T makeNew(TContext context, BeanType bean);

    protected abstract void updateExisting(T obj, TContext context, BeanType bean);

    protected abstract boolean isDifferent(T obj, TContext context, BeanType bean);

    public enum Type { Replace, Merge }

    /**
     * Pending adds shadow reference entries with the same key.
     */
    public T get(long key) {
        T addRecord = m_adds.get(key);
        if (addRecord != null) {
            return addRecord;
        }
        return m_reference.get(key);
    }

    public Collection<T> getAdded() {
        return m_adds.valueCollection();
    }

    public Collection<T> getUpdated() {
        return m_updates.keySet();
    }

    public Collection<T> getDeleted() {
        return m_deleted;
    }

    protected void doApply() {
        for (Map.Entry<T, UpdateEntry<TContext, BeanType>> entry : m_updates.entrySet()) {
            updateExisting(entry.getKey(), entry.getValue().context, entry.getValue().update);
        }

        // Deletion and then reinsert into the source.
        if (m_type == Type.Replace) {
            // Runs after the updates and before the adds are inserted, so new objects are never
            // candidates for deletion.
            final TLongObjectIterator<T> it = m_reference.iterator();
            // The loop counts down from the starting size, and removals go through the iterator so
            // the walk stays valid.
            for (int cnt = m_reference.size(); cnt-- > 0; ) {
                it.advance();
                T item = it.value();
                // With no filter every reference item is in scope. It is deleted unless it was
                // updated or seen unchanged.
                if ((m_filter == null || m_filter.check(item)) && !m_updates.containsKey(item) && !m_unchanged.contains(item)) {
                    m_deleted.add(item);
                    it.remove();
                }
            }
            m_unchanged.clear();
        }

        // putAll overwrites any reference entry with the same key.
        m_reference.putAll(m_adds);
    }

    protected void doAbort() {
        // Drop the possibly partially updated reference contents.
        if (m_filter == null) {
            m_reference.clear();
        } else {
            CollectionsUtil.clear(m_reference.valueCollection(), m_filter);
        }
    }

    protected static final class UpdateEntry<TContext, BeanType extends Copyable> {

        UpdateEntry(TContext context, BeanType update) {
            this.context = context;
            this.update = update;
        }

        public final TContext context;
        public final BeanType update;
    }

    private final Type m_type;

    private final TLongObjectMap<T> m_reference;

    private final Predicate<T> m_filter;

    private final int m_referenceSize;

    private final TLongObjectMap<T> m_adds;

    private final Map<T, UpdateEntry<TContext, BeanType>> m_updates;

    private final Set<T> m_unchanged;

    private final List<T> m_deleted;
}
