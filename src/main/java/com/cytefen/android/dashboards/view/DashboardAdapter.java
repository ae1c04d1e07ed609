/*
 * Feeds a list of widgets to a RecyclerView, treating a null list as empty. getItemViewType stores
 * each widget's WidgetViewFactory type as its ordinal. onCreateViewHolder turns the ordinal back
 * into the type and builds the view in mobile or desktop style according to the shared
 * DisplayData. Binding hands the widget, the DisplayData and the default background color to the
 * holder.
 */
package com.cytefen.android.dashboards.view;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cytefen.android.cellview.DisplayData;
import com.cytefen.android.model.widgets.Widget;

import java.util.List;

public class DashboardAdapter
  extends RecyclerView.Adapter<DashboardViewHolder>
{
  public final DisplayData m_displayData;
  public int m_defaultWidgetBackgroundColor;
  public List<Widget> m_widgets;
  
  public DashboardAdapter(List<Widget> widgets, DisplayData displayData, int defaultWidgetBackgroundColor)
  {
    this.m_widgets = widgets;
    this.m_displayData = displayData;
    this.m_defaultWidgetBackgroundColor = defaultWidgetBackgroundColor;
  }
  
  public int getItemCount()
  {
    if (this.m_widgets == null) {
      return 0;
    }
    return this.m_widgets.size();
  }
  
  public int getItemViewType(int position)
  {
    // A position past the end reports 0, which onCreateViewHolder reads as the first WidgetType.
    // For example, with 3 widgets, position 3 gives type 0.
    if (position >= getItemCount()) {
      return 0;
    }
    return WidgetViewFactory.getWidgetViewType(this.m_widgets.get(position)).ordinal();
  }
  
  public Widget getItem(int position)
  {
    // Returns null for a null list or an out-of-range position instead of throwing.
    if ((this.m_widgets != null) && (position < this.m_widgets.size())) {
      return this.m_widgets.get(position);
    }
    return null;
  }
  
  public DisplayData getDisplayData()
  {
    return this.m_displayData;
  }
  
  public void onBindViewHolder(DashboardViewHolder holder, int position)
  {
    // If the position has no widget, binding is skipped and the holder keeps its previous content.
    if ((this.m_widgets != null) && (this.m_widgets.size() > position)) {
      holder.setWidget(this.m_widgets.get(position), this.m_displayData, this.m_defaultWidgetBackgroundColor);
    }
  }
  
  public DashboardViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    // viewType is the ordinal of the widget type returned by getItemViewType
    return new DashboardViewHolder(WidgetViewFactory.createView(parent, WidgetViewFactory.WidgetType.values()[viewType], LayoutInflater.from(parent.getContext()), this.m_displayData.shouldUseMobileStyle()));
  }
  
  public void setItems(List<Widget> widgets, int defaultWidgetBackgroundColor)
  {
    // Lists are compared by reference. Passing the same list object, even after its contents
    // change, returns early, so neither the items nor the new background color take effect.
    if (this.m_widgets == widgets) {
      return;
    }
    this.m_defaultWidgetBackgroundColor = defaultWidgetBackgroundColor;
    this.m_widgets = widgets;
    // Every row is rebound, because no per-item differences are computed.
    notifyDataSetChanged();
  }
}
