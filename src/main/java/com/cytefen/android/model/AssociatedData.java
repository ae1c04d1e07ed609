/*
 * Keeps items keyed by id, plus two secondary indexes of item sets. Items whose row id is nonzero
 * are filed under that row id, and items with row id zero are filed under their sheet id instead.
 * Every change to the id map is paired with the matching post-remove or post-add procedure, so the
 * secondary indexes follow it. A replaced item is unindexed before its replacement is indexed.
 * Items whose row id and sheet id are both zero stay only in the id map, since addItem skips key
 * zero.
 */
package com.cytefen.android.model;

import gnu.trove.iterator.TLongObjectIterator;
import gnu.trove.map.TLongObjectMap;
import gnu.trove.map.hash.TLongObjectHashMap;
import gnu.trove.procedure.TLongProcedure;
import gnu.trove.procedure.TObjectProcedure;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class AssociatedData<T extends AssociatedData.Item>
{
    public interface Item
    {
        long getId();

        long getRowId();

        long getSheetId();
    }

    /**
     * Files an item in exactly one secondary index, chosen by its row id. For example, row id 0
     * with sheet id 7 goes into the set for sheet 7, while row id 12 goes into the set for row 12
     * whatever its sheet id. It returns true so it can be passed to Trove forEach calls without
     * stopping them.
     */
    public final TObjectProcedure<T> m_postAddProcedure =
        new TObjectProcedure<T>()
        {
            @Override
            public boolean execute(T item)
            {
                long rowId = item.getRowId();
                if (rowId == 0)
                {
                    addItem(m_itemsBySheetId, item.getSheetId(), item);
                }
                else
                {
                    addItem(m_itemsByRowId, rowId, item);
                }

                return true;
            }
        };

    /**
     * Mirrors the add procedure, so it must see the same row and sheet ids the item had when it
     * was added; otherwise the item stays in its old set.
     */
    public final TObjectProcedure<T> m_postRemoveProcedure =
        new TObjectProcedure<T>()
        {
            @Override
            public boolean execute(T item)
            {
                long rowId = item.getRowId();
                if (rowId == 0)
                {
                    removeItem(m_itemsBySheetId, item.getSheetId(), item);
                }
                else
                {
                    removeItem(m_itemsByRowId, rowId, item);
                }

                return true;
            }
        };

    public final TLongObjectMap<T> m_itemsById =
        new TLongObjectHashMap<>();

    public final TLongObjectMap<Set<T>> m_itemsByRowId =
        new TLongObjectHashMap<>();

    public final TLongObjectMap<Set<T>> m_itemsBySheetId =
        new TLongObjectHashMap<>();

    // Methods

    public void add(T item)
    {
        // put returns the item that held this id before, and that item is unindexed so the row and
        // sheet sets never keep a replaced item.
        T previous = m_itemsById.put(item.getId(), item);
        if (previous != null)
        {
            m_postRemoveProcedure.execute(previous);
        }

        m_postAddProcedure.execute(item);
    }

    public void addAll(TLongObjectMap<? extends T> items)
    {
        items.forEachKey(new TLongProcedure()
        {
            @Override
            public boolean execute(long id)
            {
                // Unindexes every item about to be overwritten before putAll, while the old values
                // can still be read from the id map.
                T previous = m_itemsById.get(id);
                if (previous != null)
                {
                    m_postRemoveProcedure.execute(previous);
                }
                return true;
            }
        });

        m_itemsById.putAll(items);

        items.forEachValue(m_postAddProcedure);
    }

    public void remove(long id)
    {
        T item = m_itemsById.remove(id);
        if (item != null)
        {
            m_postRemoveProcedure.execute(item);
        }
    }

    public void removeIf(TObjectProcedure<? super T> procedure)
    {
        /* Iterates the underlying map directly, so no copy of the items is allocated during the call. */

        int size = m_itemsById.size();

        // The loop is bounded by the entry count taken before it starts, with one advance per
        // entry, and removal goes through the iterator itself.
        for (TLongObjectIterator<T> iterator = m_itemsById.iterator(); size-- > 0; )
        {
            iterator.advance();

            T item = iterator.value();
            if (procedure.execute(item))
            {
                iterator.remove();

                m_postRemoveProcedure.execute(item);
            }
        }
    }

    public Collection<T> getAll()
    {
        return Collections.unmodifiableCollection(m_itemsById.valueCollection());
    }

    /**
     * Only items with a nonzero row id are reachable here. It returns false as soon as the
     * procedure does, and true for an unknown row or a full pass.
     */
    public boolean forEachInRow(long rowId, TObjectProcedure<? super T> procedure)
    {
        Set<T> rowData = m_itemsByRowId.get(rowId);
        if (rowData == null)
        {
            return true;
        }

        for (T item : rowData)
        {
            if (!procedure.execute(item))
            {
                return false;
            }
        }

        return true;
    }

    public T get(long id)
    {
        return m_itemsById.get(id);
    }

    public boolean containsId(long id)
    {
        return m_itemsById.containsKey(id);
    }

    public boolean containsIf(TObjectProcedure<? super T> procedure)
    {
        /* Iterates the underlying map directly, so no copy of the items is allocated during the call. */

        int size = m_itemsById.size();

        for (TLongObjectIterator<T> iterator = m_itemsById.iterator(); size-- > 0; )
        {
            iterator.advance();

            if (procedure.execute(iterator.value()))
            {
                return true;
            }
        }

        return false;
    }

    public int getCountForRow(long rowId)
    {
        Set<T> list = m_itemsByRowId.get(rowId);
        return list == null ? 0 : list.size();
    }

    public int size()
    {
        return m_itemsById.size();
    }

    /**
     * Tries the sheet index first and falls back to the row index with the same key, so a holder
     * id present in both resolves to the sheet set. It returns null when neither index has the id,
     * and otherwise returns the stored set itself, not a copy.
     */
    public Set<T> getItemsForHolder(long holderId)
    {
        Set<T> results = m_itemsBySheetId.get(holderId);
        if (results == null)
        {
            results = m_itemsByRowId.get(holderId);
        }

        return results;
    }

    // Helpers

    public final void addItem(TLongObjectMap<Set<T>> map, long id, T item)
    {
        if (id == 0)
        {
            return;
        }

        Set<T> set = map.get(id);
        if (set == null)
        {
            set = new HashSet<>();
            map.put(id, set);
        }
        set.add(item);
    }

    public final void removeItem(TLongObjectMap<Set<T>> map, long id, T item)
    {
        if (id == 0)
        {
            return;
        }

        Set<T> set = map.get(id);
        if (set == null)
        {
            return;
        }

        set.remove(item);
    }
}
