package com.cytefen.android.dashboards.view;

import com.cytefen.android.cellview.DisplayData;
import com.cytefen.android.dashboards.WidgetActionListener;
import com.cytefen.android.model.widgets.Widget;

/**
 * Interface to be implemented by all widget views to have consistent behaviour in the Grid/Canvas
 * @param <T> - Widget type that the view displays
 */
public interface WidgetView<T extends Widget>
{
    /**
     * Displays the supplied widget
     * @param widget - the widget to display
     * @param displayData - data for the sheet for which the widget is displayed
     * @param forceNoBorder - true to show the widget without a border
     * @param neverExpand - true if the widget should never be expanded
     * @param defaultBackgroundColor - the default background color for the widget.  Generally, this value is used if the widget has not set its own background.
     */
    void setWidget(T widget, DisplayData displayData, boolean forceNoBorder, boolean neverExpand, int defaultBackgroundColor);

    /**
     * Called when the widget is edited or recycled and therefore no longer needed by the grid for display in its former
     * visible incarnation
     */
    default void onRecycled() { }

    /**
     * Called when we have been previously marked as recycled or inactive, that original consumer of us has been
     * destroyed and this view is being finally released.
     */
    default void onDestroy() { }


    /**
     * @return true if the widget can be expanded
     */
    boolean canExpand();

    /**
     * @return can handle a widget that doesn't know the height it will occupy
     */
    boolean canHandleUnspecifiedHeight();

    /**
     * Called when the widget is zoomed in or out in the Canvas
     * @param zoomScale - the zoom scale either less than 1 (zoomed out) or larger than 1 (zoomed in).  1 = normal.
     */
    void setZoomScale(float zoomScale);

    /**
     * Notifies the widget view whether its content is shown shrunk.
     */
    void markShrunk(boolean fitsFullscreenView);

    /**
     * Callback received when the widget is clicked.
     * @return true to indicate the click was "handled" (and not routed to other consumers), false otherwise.
     */
    boolean onWidgetClicked();

    /**
     * @return returns a vertical offset within the view that should be at the top of the screen in "fullscreen"
     * mode. If there is no mode that should be preserved, 0 can be returned.
     */
    default int getFullscreenContentTop()
    {
        // The default of 0 keeps the top of the view at the top of the screen.
        return 0;
    }

    /**
     * Sets the listener through which the host provides functionality when an event fired by a widget
     * should result in an action.
     */
    void setWidgetActionListener(WidgetActionListener widgetActionListener);

    /**
     * @return true, if view should handle a special "content resize" mode that should
     * happen during the "show as fullscreen" mode, versus the default behavior, which makes content fit the space
     * with the content view.
     */
    default boolean shouldWidgetDecideFullscreenFit()
    {
        // The default of false lets the host fit the content into the available space.
        return false;
    }

    /**
     * @return true if the parent must not intercept this view's motion events
     */
    default boolean deniedMotionEventInterception()
    {
        // The default of false leaves the parent free to intercept motion events.
        return false;
    }

    /**
     * Typed as T, so callers get the concrete widget type without casting.
     */
    T getWidget();
}
