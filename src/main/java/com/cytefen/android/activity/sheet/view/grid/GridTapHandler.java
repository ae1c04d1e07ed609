package com.cytefen.android.activity.sheet.view.grid;

import com.cytefen.android.activity.sheet.viewmodel.grid.ColumnHeaderCell;
import com.cytefen.android.activity.sheet.viewmodel.grid.MainGridCell;
import com.cytefen.android.activity.sheet.viewmodel.grid.RowIndexCell;
import com.cytefen.android.model.CellHyperlink;

public interface GridTapHandler
{
    // used to consume taps before they are processed:
    // that is..  we could have things like tooltips up that we should dismiss..  as a user interaction
    // we don't want to also cause taps on the actual content
    boolean onDoubleTapRecognized();

    /**
     * Like onDoubleTapRecognized, returning true consumes the gesture and skips hit testing.
     */
    boolean onLongPressRecognized();

    boolean onSingleTapRecognized();

    // what to do when a tap is outside our content ..
    void onTouchOutsideContent();

    // expected handler methods
    void onSingleTapActionRowHeader(int row);

    void onSingleTapGridRowHeader(int row);

    void onSingleTap(MainGridCell cellViewModel, CellHyperlink hyperlink, boolean boolValue, boolean boolBehavior, int row, int column);

    /**
     * The default does nothing, so handlers that only need the immediate single tap can ignore
     * this.
     */
    default void onSingleTapConfirmed(MainGridCell cellViewModel, CellHyperlink hyperlink, boolean insideExpandCollapseCaret, boolean boolBehavior, int row, int column) {}

    /**
     * GridTapListener delivers column header taps only after the single tap is confirmed, never
     * from the immediate single tap.
     */
    void onSingleTapColumnHeader(int column, int hiddenColumnIndex);

    void onDoubleTap(ColumnHeaderCell header, int index);

    void onDoubleTap(int row, int column, boolean boolValue, boolean boolBehavior);

    void onDown(ColumnHeaderCell header, int index, boolean onResizeGrabber);

    void onLongPress(ColumnHeaderCell header, int column);

    // long press on a row header
    void onLongPress(RowIndexCell rowIndexCell, int row);

    void onLongPress(MainGridCell cell, CellHyperlink hyperlink, boolean boolValue, int row, int column);
}
