package com.cytefen.android.testing.drawlistener;

import android.graphics.RectF;

import com.cytefen.android.activity.sheet.statemachine.GridStateMachine;
import com.cytefen.android.activity.sheet.view.grid.CytefenGridView;
import com.cytefen.android.activity.sheet.viewmodel.grid.CellViewModel;
import com.cytefen.android.text.TextWrapper;
import com.cytefen.smsheet.DisplayValue;

/**
 * Interface used to listen to events during the grid view draw.
 */
public interface GridSheetDrawListener extends TextWrapper.DrawLinesListener
{
    /**
     * Called for each cell draw.
     *
     * @param type             Type of cell drawn.
     * @param rect             Rectangle of cell drawn.
     * @param row              Row that is being drawn.
     * @param column           Column that is being drawn.
     * @param isWrapped        Is the text wrapped.
     * @param stateMachine     State machine for the sheet.
     * @param heightScale      Height scale.
     * @param cellViewModel    Cell model that is being drawn.
     */
    void onDrawCell(CytefenGridView.Type type,
                    RectF rect,
                    int row,
                    int column,
                    boolean isWrapped,
                    GridStateMachine stateMachine,
                    float heightScale,
                    CellViewModel cellViewModel);

    /**
     * Called for each symbol that is being drawn.
     *
     * @param symbol Symbol that is being drawn.
     */
    void onDrawSymbolOnGrid(DisplayValue.Message symbol);

    /**
     * Called for each image that is being drawn.
     *
     * @param left Left coordinate of image that is being drawn
     * @param top Top coordinate of image that is being drawn.
     * @param right Right coordinate of image that is being drawn.
     * @param bottom Bottom coordinate of image that is being drawn.
     * @param resId Resource id that is being drawn.
     */
    void onDrawImageOnGrid(float left, float top, float right, float bottom, int resId);

    /**
     * Called for line where hidden cells are grouped together.
     *
     * @param top Vertical coordinate of line that is drawn above hidden cells.
     */
    void onDrawHiddenLine(float top);

    /**
     * Called when an expand/collapse caret is drawn in view.
     *
     * @param x x coordinate of cell drawn
     * @param y y coordinate of cell drawn
     * @param width Width of cell drawn
     * @param height Height of cell drawn
     */
    void onDrawExpandCollapseCaret(float x, float y, float width, float height);

    /**
     * Called when a cell has been filled with a color
     *
     * @param color Color int value of the filled cell.
     */
    void onCellFilledWithColor(int color);
}
