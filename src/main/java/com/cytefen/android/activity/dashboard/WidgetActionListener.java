package com.cytefen.android.activity.dashboard;

import android.view.View;

import com.cytefen.android.model.widgets.Widget;
import com.cytefen.android.widgets.celldisplay.CellHyperlinkListener;

/**
 * Interface for managing widget delegate calls
 */
public interface WidgetActionListener
    extends
        CellHyperlinkListener
{
    int getContentHeight();

    /**
    * Callback call when the button that requests an expansion was clicked
    */
    void onExpandView(View view,
            Widget widget);

    /**
     * Called with the id of a Cytefen link that could not be resolved.
     */
    void onFailToResolveCytefenLink(String cytefenId);

    void onHideFullscreen();

    void onShowFullscreen();

    /**
     * Called upon hyperlink click.
     */
    void onUrlClicked(String urlText);

    /**
     * viewHeight is passed alongside the view and widget.
     */
    void onZoomToView(View view,
            Widget widget,
            int viewHeight);

}
