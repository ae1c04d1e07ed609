package com.cytefen.android.activity.dashboard.view;

import androidx.annotation.Nullable;

import com.cytefen.android.activity.dashboard.WidgetActionListener;
import com.cytefen.android.model.widgets.Widget;

/**
 * Implemented by views that render one widget type T. WidgetDetailView casts its child to this
 * type.
 */
interface WidgetView<T extends Widget> {

    boolean canExpand();

    boolean canHandleUnspecifiedHeight();

    default boolean shouldWidgetDecideFullscreenFit() {
        // By default, the fullscreen view is assumed to fit itself entirely into the area set by
        // its parent. Returning true lets the view decide for itself whether to fit or not.
        return false;
    }

    /**
     * Allow a view to reject motion event interception, in order to sidestep a delegation
     * response to touch events.
     */
    default boolean deniedMotionEventInterception() {
        // WidgetDetailView checks this first. Returning true means it never intercepts, leaving
        // every touch to the child.
        return false;
    }

    /**
     * Called when view is recycled and can be reused for displaying another widget.
     */
    default void onRecycled() {

    }

    /**
     * Returns the Top to full widget content in fullscreen view that's scaled to container's width
     *
     * This method should only be called after when view has already been laid out with its measured
     * fullscreen size.
     */
    default int getFullscreenContentTop() {
        // The default of 0 means content starts at the very top.
        return 0;
    }

    default void onDestroy() {
    }

    /**
     * returns the widget currently bound to this widget view
     * @return the widget, or null if none
     */
    @Nullable
    T getWidget();

    /**
     * Sets the {@link Widget} for this WidgetView, reusing this view where possible.
     * @param widget
     * @param displayData
     * @param revertToPortraitIfLoadingHtmlWidget true iff it's okay to revert to portrait mode if
     *                                            HTML widget is loaded (and is not the same widget)
     * @param applyChangesImmediately
     */
    void setWidget(T widget, DisplayData displayData, boolean revertToPortraitIfLoadingHtmlWidget, boolean applyChangesImmediately);

    /**
     * Set the view into or out of a shrunk state.
     * @param shrink true iff the view should be shrunk
     */
    void markShrunk(boolean shrink);

    /**
     * WidgetDetailView resets this to 1.0 each time a new widget is set.
     */
    void setZoomScale(float zoomScale);

    /**
     * Handles a click on the widget.
     *
     * @return Returns true if the click was handled.
     */
    boolean onWidgetClicked();

    /**
     * Sets the listener for widget actions.
     *
     * @param actionListener The WidgetActionListener to be applied.
     */
    void setWidgetActionListener(WidgetActionListener actionListener);
}
