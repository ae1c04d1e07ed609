package com.cytefen.android.testing.drawlistener;

import com.cytefen.android.text.TextWrapper;
import com.cytefen.smsheet.DisplayValue;

/**
 * Listens to the drawing of dashboard widgets.
 */
public interface DashboardDrawListener extends TextWrapper.DrawLinesListener
{
    /**
     * Specifies screen of widget in the dashboard that is being drawn.
     */
    enum DashboardScreen
    {
        /**
         * Passed to onDrawStart when the widget's main screen is drawn.
         */
        MAIN,
        /**
         * Passed to onDrawStart when the widget's details screen is drawn. Add new screens at the
         * end so that existing constant names and ordinals stay as they are for any listener
         * comparing them.
         */
        DETAILS,
    }

    /**
     * Called before drawing of the widget begins.
     *
     * @param screenType The part of the widget that is being drawn.
     */
    void onDrawStart(DashboardScreen screenType);

    /**
     * Called before drawing a symbol within the widget.
     *
     * @param symbol symbol that is being drawn.
     */
    void onDrawSymbol(DisplayValue.Message symbol);

    /**
     * Called before drawing an image within the widget.
     *
     * @param left x of the left coordinate of the image.
     * @param top y of the top coordinate of the image.
     * @param right x of the right coordinate of the image.
     * @param bottom y of the bottom coordinate of the image.
     * @param resId Resource id of the image that is being drawn.
     */
    void onDrawImage(float left, float top, float right, float bottom, int resId);

    /**
     * Called before drawing a cell within the widget.
     *
     * @param row Row id of the cell that is being drawn.
     * @param column Column id of the cell that is being drawn.
     */
    void onDrawCell(int row, int column);

    /**
     * Called before drawing each separate widget in the dashboard.
     *
     * @param id Id of the widget that is being drawn.
     * @param viewXPos x position of the widget being drawn.
     * @param viewYPos y position of the widget being drawn.
     */
    void onDrawWidget(int id, int viewXPos, int viewYPos);

    /**
     * Called after a cell is filled to record the color set for it.
     *
     * @param color color int of the cell that was filled.
     */
    void onCellFilledWithColor(int color);
}
