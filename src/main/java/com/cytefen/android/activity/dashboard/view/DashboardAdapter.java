/*
 * Feeds dashboard widgets to a RecyclerView: each widget's WidgetType ordinal serves as its view
 * type, onCreateViewHolder maps that back to a view through WidgetViewFactory, and
 * onBindViewHolder binds the widget with the shared display data. A null list counts as empty.
 */
package com.cytefen.android.activity.dashboard.view;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cytefen.android.model.widgets.Widget;

import java.util.List;

class DashboardAdapter extends RecyclerView.Adapter<DashboardViewHolder>
{
    private List<Widget> m_widgets;
    private final DisplayData m_displayData;

    DashboardAdapter(List<Widget> widgets, DisplayData displayData)
    {
        m_widgets = widgets;
        m_displayData = displayData;
    }

    @Override
    public DashboardViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // The view type is an ordinal from getItemViewType, so values() maps it back to the same
        // WidgetType.
        WidgetViewFactory.WidgetType widgetType = WidgetViewFactory.WidgetType.values()[viewType];
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new DashboardViewHolder(WidgetViewFactory.createView(parent, widgetType, inflater, m_displayData.shouldUseMobileStyle()));
    }

    @Override
    public void onBindViewHolder(DashboardViewHolder holder, int position)
    {
        if (m_widgets != null && m_widgets.size() > position)
        {
            holder.setWidget(m_widgets.get(position), m_displayData);
        }
    }

    @Override
    public int getItemViewType(int position)
    {
        // Positions past the end fall back to type 0 instead of reading the list.
        return position >= getItemCount() ? 0 : WidgetViewFactory.getWidgetViewType(m_widgets.get(position)).ordinal();
    }

    @Override
    public int getItemCount()
    {
        return m_widgets == null ? 0 : m_widgets.size();
    }

    public Widget getItem(int position)
    {
        if (m_widgets != null && position < m_widgets.size())
        {
            return m_widgets.get(position);
        }
        return null;
    }

    public void setItems(List<Widget> items)
    {
        // The same list instance returns early without a refresh, so changes made inside that list
        // are not announced here.
        if (m_widgets == items)
        {
            return;
        }
        m_widgets = items;

        notifyDataSetChanged();
    }

    DisplayData getDisplayData()
    {
        return m_displayData;
    }
}
