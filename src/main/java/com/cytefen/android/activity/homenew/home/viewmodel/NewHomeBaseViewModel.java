/*
 * Shared base for home view models: supplies the row comparator and keeps the selected data row
 * and a list of weakly referenced observers. setSelectedItem flips the selected flags, finds both
 * rows in getItems() to get their indices and notifies each live observer. It stores the new
 * selection only after that, so during notification getSelectedItem still returns the previous
 * row.
 */
package com.cytefen.android.activity.homenew.home.viewmodel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public abstract class NewHomeBaseViewModel implements INewHomeNavigationViewModel
{
    /**
     * Orders by grouping number, then letter index, then collation key, then raw name, then id
     * with the larger id first. The id step casts both rows to NewHomeDataItem, so rows that tie
     * on every earlier key must be data rows.
     */
    static final Comparator<NewHomeItem> s_homeListComparator = new Comparator<NewHomeItem>()
    {
        @Override
        public int compare(NewHomeItem lhs, NewHomeItem rhs)
        {
            int lhsIndex = NewHomeAlphabeticalIndexProvider.getNewHomeItemGroupingIndex(lhs);
            int rhsIndex = NewHomeAlphabeticalIndexProvider.getNewHomeItemGroupingIndex(rhs);
            if (lhsIndex != rhsIndex)
            {
                return lhsIndex < rhsIndex ? -1 : 1;
            }

            int lhsAlpha = lhs.getAlphaIndex();
            int rhsAlpha = rhs.getAlphaIndex();
            if (lhsAlpha != rhsAlpha)
            {
                return (lhsAlpha < rhsAlpha ? -1 : 1);
            }
            int result = lhs.getCollationKey().compareTo(rhs.getCollationKey());
            if (result != 0)
            {
                return result;
            }
            result = lhs.getName().compareTo(rhs.getName());
            if (result != 0)
            {
                return result;
            }
            long lhsId = ((NewHomeDataItem)lhs).getHomeDisplayItem().getId();
            long rhsId = ((NewHomeDataItem)rhs).getHomeDisplayItem().getId();
            if (lhsId != rhsId)
                return lhsId < rhsId ? 1 : -1;
            return 0;
        }
    };
    private NewHomeDataItem m_selected;
    private final List<WeakReference<Observer>> m_observers = new ArrayList<WeakReference<Observer>>();

    NewHomeBaseViewModel()
    {
    }

    @Override
    public void addObserver(Observer observer)
    {
        // Held weakly, so an observer no longer reachable elsewhere is skipped during
        // notification; its dead entry stays in the list.
        m_observers.add(new WeakReference<>(observer));
    }

    @Override
    public void removeObserver(Observer observer)
    {
        int idx = -1;
        for (int i = 0; i < m_observers.size(); ++i)
        {
            if (m_observers.get(i).get() == observer)
            {
                idx = i;
                break;
            }
        }
        if (idx >= 0)
        {
            m_observers.remove(idx);
        }
    }

    @Override
    public void setSelectedItem(NewHomeDataItem item)
    {
        if (item != null)
        {
            item.setIsSelected(true);
        }
        if (m_selected != null && m_selected != item)
        {
            m_selected.setIsSelected(false);
        }
        int oldIndex = (m_selected != null) ? getItems().indexOf(m_selected) : -1;
        int newIndex = (item != null) ? getItems().indexOf(item) : -1;

        // This throws only after the selected flags above have already been changed.
        if (item != null && newIndex == -1)
        {
            throw new IllegalStateException("no such item");
        }

        for (WeakReference<Observer> wo : m_observers)
        {
            Observer o = wo.get();
            if (o != null)
            {
                o.onSelectedItemChanged(m_selected, oldIndex, item, newIndex);
            }
        }
        m_selected = item;
    }

    @Override
    public NewHomeDataItem getSelectedItem()
    {
        return m_selected;
    }
}
