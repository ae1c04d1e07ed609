/*
 * Declares the callbacks that dashboard widgets raise to their host: expanding or zooming to a
 * widget's view, entering and leaving fullscreen, clicked URLs and links that fail to resolve. It
 * also inherits the cell hyperlink callbacks and asks the host for a content height.
 */
package com.cytefen.android.dashboards;

import android.view.View;

import com.cytefen.android.cellview.CellHyperlinkListener;
import com.cytefen.android.model.widgets.Widget;

public abstract interface WidgetActionListener
  extends CellHyperlinkListener
{
  public abstract int getContentHeight();
  
  public abstract void onExpandView(View view, Widget widget);
  
  public abstract void onFailToResolveCytefenLink(String link);
  
  public abstract void onHideFullscreen();
  
  public abstract void onShowFullscreen();
  
  public abstract void onUrlClicked(String url);
  
  public abstract void onZoomToView(View view, Widget widget, int position);
}
