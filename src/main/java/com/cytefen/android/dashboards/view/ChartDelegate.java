/*
 * Lets chart views pass legend and zoom work to a host: the host supplies a Legend, places a
 * legend at a Location with an enabled flag, and receives zoom scales for a ChartWidget.
 */
package com.cytefen.android.dashboards.view;

import com.github.mikephil.charting.components.Legend;
import com.cytefen.android.apiclientprovider.dto.dashboard.Location;
import com.cytefen.android.model.widgets.ChartWidget;

public abstract interface ChartDelegate
{
  public abstract Legend getLegend();
  
  public abstract void onZoomScale(float scale, ChartWidget chartWidget);
  
  public abstract void setLegendLocation(Legend legend, Location location, boolean enabled);
}
