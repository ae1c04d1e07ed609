/*
 * Holds the editable list of sort criteria for a sheet's columns, leaving out row-index columns.
 * One criterion at a time is edited through a working copy in m_current. A reset call starts the
 * copy, either fresh on the first column or copied from an existing entry. The setters change its
 * column and direction, and saveCriteriaTo or removeCurrent commits it and clears it. The
 * working-copy setters and getters throw IllegalStateException when no reset has happened since
 * the last commit, and the list starts with one ascending criterion on the first column.
 */
package com.cytefen.android.activity.sheet.viewmodel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cytefen.android.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SortViewModel
{
    public final List<ColumnViewModel> m_columns;

    /**
     * Committed criteria in priority order; an entry's equality depends only on its column id,
     * which saveCriteriaTo uses to find duplicates.
     */
    public final ArrayList<SortCriterion> m_sortCriteria;
    /**
     * Index into m_columns of the column picked for m_current; -1 until a reset call sets it.
     */
    public int m_lastColumnIndex = -1;

    @Nullable public SortCriterion m_current;
    /**
     * Position in m_sortCriteria being edited, or null when m_current is a new criterion that
     * saveCriteriaTo will place at the index it is given.
     */
    @Nullable public Integer m_lastEditIndex;

    public SortViewModel(List<ColumnViewModel> columns)
    {
        int columnCount = columns.size();
        m_columns = new ArrayList<>(columnCount);

        // Row-index columns are dropped, so column indexes used by the other methods refer to this
        // filtered list, not to the caller's list.
        for (int i = 0; i < columnCount; i++)
        {
            ColumnViewModel col = columns.get(i);
            if (!col.isRowIndex())
            {
                m_columns.add(col);
            }
        }

        m_sortCriteria = new ArrayList<>(m_columns.size());
        // Needs at least one non-row-index column, otherwise get(0) throws
        // IndexOutOfBoundsException.
        m_sortCriteria.add(new SortCriterion(m_columns.get(0), true));
    }

    @NonNull
    public List<SortCriterion> getCriteria()
    {
        return Collections.unmodifiableList(m_sortCriteria);
    }

    public SortCriterion getCriteriaAt(int index)
    {
        return m_sortCriteria.get(index);
    }

    public int getCriteriaCount()
    {
        return m_sortCriteria.size();
    }

    @NonNull
    public String getColumnNameAt(int index)
    {
        return StringUtil.makeNonNull(m_columns.get(index).getTitle());
    }

    public int getColumnCount()
    {
        return m_columns.size();
    }

    /**
     * Starts a new ascending criterion on the first column; the null m_lastEditIndex marks that it
     * is not yet in the list.
     */
    public void resetCurrentCriteria()
    {
        m_lastEditIndex = null;
        m_lastColumnIndex = 0;
        m_current = new SortCriterion(m_columns.get(0), true);
    }

    public void resetCurrentCriteria(int index)
    {
        m_lastEditIndex = index;
        SortCriterion item = m_sortCriteria.get(index);
        m_lastColumnIndex = m_columns.indexOf(item.getColumn());
        // A copy, so edits to m_current leave the stored entry unchanged until saveCriteriaTo
        // replaces it.
        m_current = new SortCriterion(item.getColumn(), item.isAscending());
    }

    public void setSelectedSortOrder(boolean ascending)
    {
        if (m_current != null)
        {
            m_current.setAscending(ascending);
        }
        else
        {
            throw new IllegalStateException("Sort Criteria has not been reset");
        }
    }

    public boolean isSelectedSortOrderAscending()
    {
        if (m_current != null)
        {
            return m_current.isAscending();
        }
        else
        {
            throw new IllegalStateException("Sort Criteria has not been reset");
        }
    }

    /**
     * Points m_current at the column at this index of m_columns and returns the index selected
     * before, so both the old and the new selection are known.
     */
    public int setSelectedColumn(int selectedColumnIndex)
    {
        if (m_current != null)
        {
            int lastColumnIndex = m_lastColumnIndex;
            m_lastColumnIndex = selectedColumnIndex;
            m_current.setColumn(m_columns.get(selectedColumnIndex));

            return lastColumnIndex;
        }
        else
        {
            throw new IllegalStateException("Sort Criteria has not been reset");
        }
    }

    /**
     * Matches by column id rather than by object identity, and is false whenever no working copy
     * exists.
     */
    public boolean isColumnSelected(int index)
    {
        return m_current != null && m_current.m_column.getColumnId() == m_columns.get(index).getColumnId();
    }

    public void saveCriteriaTo(int index)
    {
        if (m_current == null)
        {
            throw new IllegalStateException("Sort Criteria has not been reset");
        }

        // criteriaCount is the size before the write, so the loop below looks only at entries that
        // already existed, and an appended entry is never compared with itself.
        int criteriaCount = m_sortCriteria.size();
        if(index >= criteriaCount)
        {
            m_sortCriteria.add(m_current);
        }
        else
        {
            m_sortCriteria.set(index, m_current);
        }

        // Removes the first other entry on the same column, so choosing a column again replaces
        // its older criterion; for example, [A asc, B desc] with A desc saved to index 1 sets
        // index 1, finds A asc at i = 0 and leaves [A desc].
        for (int i = 0; i < criteriaCount; i++)
        {
            if (i != index && m_current.equals(m_sortCriteria.get(i)))
            {
                m_sortCriteria.remove(i);
                break;
            }
        }
        m_current = null;
        m_lastEditIndex = null;
    }

    /**
     * Swaps the two entries rather than moving one, so [A, B, C] with from 0 and to 2 gives [C, B,
     * A]; only for adjacent positions is this the same as a move.
     */
    public void reorder(int fromPosition, int toPosition)
    {
        Collections.swap(m_sortCriteria, fromPosition, toPosition);
    }

    public void remove(int index)
    {
        m_sortCriteria.remove(index);
    }

    /**
     * Does nothing unless the working copy came from resetCurrentCriteria(int), since a new
     * criterion has no stored entry to remove.
     */
    public void removeCurrent()
    {
        if(m_lastEditIndex != null)
        {
            m_sortCriteria.remove(m_lastEditIndex.intValue());
            m_lastEditIndex = null;
            m_current = null;
        }
    }

    /**
     * True only with two or more criteria, so the last remaining criterion can be kept in place.
     */
    public boolean canRemoveCriteria()
    {
        return m_sortCriteria.size() > 1;
    }

    /**
     * A column and a direction; equals compares only column ids, so two criteria on one column
     * with opposite directions are equal.
     */
    public static final class SortCriterion
    {
        public boolean m_ascending;
        public ColumnViewModel m_column;

        public SortCriterion(ColumnViewModel column, boolean ascending)
        {
            m_ascending = ascending;
            m_column = column;
        }

        public boolean isAscending()
        {
            return m_ascending;
        }

        public ColumnViewModel getColumn()
        {
            return m_column;
        }

        @NonNull
        public String getColumnName()
        {
            return StringUtil.makeNonNull(m_column.getTitle());
        }

        @Override
        public boolean equals(Object obj)
        {
            if (!(obj instanceof SortCriterion))
            {
                return false;
            }

            SortCriterion other = (SortCriterion) obj;
            return other.m_column.getColumnId() == this.m_column.getColumnId();
        }

        @Override
        public int hashCode()
        {
            return m_column.hashCode();
        }

        public final void setAscending(boolean isAscending)
        {
            m_ascending = isAscending;
        }

        public final void setColumn(ColumnViewModel column)
        {
            m_column = column;
        }
    }
}
