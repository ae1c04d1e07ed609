/*
 * Presents a fixed set of sheet filters as list rows. Position 0 is a null "off" entry, and
 * positions 1 to n are the filters sorted by name, ignoring case. The constructor copies and sorts
 * the filters once and records the position of the active filter. getItem, getItemId and getView
 * then subtract one to index into the sorted array. The data never changes after construction, so
 * data-set observers are ignored.
 */
package com.cytefen.android.activity.sheet.viewmodel;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.cytefen.android.R;
import com.cytefen.android.activity.sheet.view.FilterListItemView;
import com.cytefen.android.framework.sheetengine.filter.SheetFilter;

import java.util.Arrays;
import java.util.Comparator;

/**
 * ListAdapter used to display a list of {@link SheetFilter}s, prepended by the "off" pseudo-filter, for a particular {@link SheetViewModel.SheetData}.
 */
public final class FilterListAdapter implements ListAdapter
{

    public FilterListAdapter(Activity activity, SheetViewModel.SheetData sheetData, FilterListItemView.OnInfoClickListener listener)
    {
        m_activity = activity;

        // The array is sized from the filter collection and then filled by values(). Sorting it
        // here fixes each filter's position for the adapter's lifetime.
        m_filters = new SheetFilter[sheetData.getAvailableFilters().size()];
        sheetData.getAvailableFilters().values(m_filters);
        Arrays.sort(m_filters, s_byNameComparator);

        // An active id of 0 leaves the index at 0, the "off" row, and so does an id that matches
        // no filter. If the match sits at sorted index 2, the active position is 3 because of the
        // leading row.
        long activeFilterId = sheetData.getActiveFilterId();
        int activeIdx = 0;
        if (activeFilterId != 0)
        {
            for (int i = 0; i < m_filters.length; i++)
            {
                if (m_filters[i].getId() == activeFilterId)
                {
                    activeIdx = i + 1;
                    break;
                }
            }
        }

        m_activeIdx = activeIdx;

        m_infoClickListener = listener;
    }

    @Override
    public boolean areAllItemsEnabled()
    {
        return true;
    }

    @Override
    public boolean isEnabled(int position)
    {
        return true;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver dataSetObserver)
    {
        // immutable data set; no-op
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver dataSetObserver)
    {
        // no-op
    }

    @Override
    public int getCount()
    {
        // Adding the "off" row means the count is never below 1, which is why isEmpty always
        // returns false.
        return m_filters.length + 1;
    }

    @Override
    public Object getItem(int position)
    {
        return position > 0 ? m_filters[position - 1] : null;
    }

    @Override
    public long getItemId(int position)
    {
        // The "off" row reports id 0, the same value the constructor treats as "no active filter".
        return position > 0 ? m_filters[position - 1].getId() : 0L;
    }

    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    @Override
    public int getViewTypeCount()
    {
        return 1;
    }

    @Override
    public int getItemViewType(int position)
    {
        return 0;
    }

    @Override
    public boolean isEmpty()
    {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A single view type guarantees that any recycled view was inflated here, so the cast
        // holds and it already carries the info listener.
        FilterListItemView listItem = (FilterListItemView) convertView;
        if (listItem == null)
        {
            listItem = (FilterListItemView)
                m_activity.getLayoutInflater()
                    .inflate(R.layout.view_filter_list_item, parent, false);
            listItem.setOnInfoClickListener(m_infoClickListener);
        }

        listItem.setFilter(position == 0 ? null : m_filters[position - 1]);

        return listItem;
    }

    public int getActiveIndex()
    {
        return m_activeIdx;
    }

    public void setActiveIndex(int idx)
    {
        // The index uses adapter positions, so 0 selects the "off" row.
        m_activeIdx = idx;
    }

    public final Activity m_activity;
    public int m_activeIdx; // non-final so it can be changed via setActiveIndex
    public final FilterListItemView.OnInfoClickListener m_infoClickListener;

    public final SheetFilter[] m_filters;
    public static final Comparator<SheetFilter> s_byNameComparator = new Comparator<SheetFilter>()
    {
        @Override
        public int compare(SheetFilter lhs, SheetFilter rhs)
        {
            String lhsName = lhs.getName();
            String rhsName = rhs.getName();
            // Null names are compared as empty strings, so unnamed filters sort ahead of named
            // ones.
            return (lhsName == null ? "" : lhsName).compareToIgnoreCase(rhsName == null ? "" : rhsName);
        }
    };
}
