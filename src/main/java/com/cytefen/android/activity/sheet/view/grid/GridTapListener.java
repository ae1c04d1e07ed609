/*
 * Turns raw touch coordinates from a TiledDrawView into calls on a GridTapHandler. Each gesture
 * first lets the handler consume it outright, except onDown, which has no such check. Otherwise
 * the gesture runs a hit test and passes an anonymous HitHandler. That handler overrides only the
 * hit kinds the gesture cares about, so, for example, row header hits are forwarded on single tap
 * and long press but not on a confirmed tap or a double tap. The handler field can be swapped at
 * any time, and the callbacks read it when they run.
 */
package com.cytefen.android.activity.sheet.view.grid;

import com.cytefen.android.activity.sheet.viewmodel.grid.ColumnHeaderCell;
import com.cytefen.android.activity.sheet.viewmodel.grid.MainGridCell;
import com.cytefen.android.activity.sheet.viewmodel.grid.RowIndexCell;
import com.cytefen.android.metrics.Action;
import com.cytefen.android.metrics.MetricsEvents;
import com.cytefen.android.model.CellHyperlink;
import com.cytefen.android.widgets.TiledDrawView;

public final class GridTapListener implements TiledDrawView.TapListener
{
    /**
     * Shared by every gesture and fixed for the listener's lifetime.
     */
    public final HitTest.HitTester m_hitTester;

    /**
     * Not final so setTapHandler can replace it; the anonymous hit handlers read this field
     * through the outer instance, so a swap also affects hits reported afterwards.
     */
    public GridTapHandler m_tapHandler;

    public GridTapListener(HitTest.HitTester hitTester, GridTapHandler gestureHandler)
    {
        m_hitTester = hitTester;
        m_tapHandler = gestureHandler;
    }

    public void setTapHandler(GridTapHandler tapHandler)
    {
        m_tapHandler = tapHandler;
    }

    @Override
    public boolean onSingleTap(int x, int y)
    {
        // Lets the handler swallow the tap, for example to dismiss a tooltip, so that the same
        // touch does not also act on grid content; true reports the tap as handled.
        if (m_tapHandler.onSingleTapRecognized())
        {
            return true;
        }
        m_hitTester.hitTest(x, y, new HitTest.HitHandler()
        {
            @Override
            public void onHit(RowIndexCell cell, int row)
            {
                // Row header taps are split by whether the row is an action row, so each kind
                // reaches its own handler method.
                if (cell.isActionRow())
                {
                    m_tapHandler.onSingleTapActionRowHeader(row);
                }
                else
                {
                    m_tapHandler.onSingleTapGridRowHeader(row);
                }
            }

            @Override
            public void onHit(MainGridCell cellViewModel, CellHyperlink hyperlink, boolean boolValue, boolean boolBehavior, int row, int column)
            {
                m_tapHandler.onSingleTap(cellViewModel, hyperlink, boolValue, boolBehavior, row, column);
            }

            @Override
            public void onHitOutsideContent()
            {
                m_tapHandler.onTouchOutsideContent();
            }
        });
        // Returns true whether or not the hit test found anything.
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(int x, int y)
    {
        // Uses the same consume check as onSingleTap. Column header taps are forwarded only from
        // this confirmed callback, never from onSingleTap.
        if (m_tapHandler.onSingleTapRecognized())
        {
            return true;
        }

        m_hitTester.hitTest(x, y, new HitTest.HitHandler()
        {
            @Override
            public void onHit(ColumnHeaderCell cell, int column, int hiddenColumnIndex, boolean insideResizeGrabber)
            {
                    m_tapHandler.onSingleTapColumnHeader(column, hiddenColumnIndex);
            }

            @Override
            public void onHit(MainGridCell cellViewModel, CellHyperlink hyperlink, boolean insideExpandCollapseCaret, boolean boolBehavior, int row, int column)
            {
                m_tapHandler.onSingleTapConfirmed(cellViewModel, hyperlink, insideExpandCollapseCaret, boolBehavior, row, column);
            }
        });
        return true;
    }

    @Override
    public boolean onDoubleTap(int x, int y)
    {
        if (m_tapHandler.onDoubleTapRecognized())
        {
            return true;
        }
        m_hitTester.hitTest(x, y, new HitTest.HitHandler()
        {
            @Override
            public void onHit(MainGridCell cellViewModel, CellHyperlink hyperlink, boolean boolValue, boolean boolBehavior, int row, int column)
            {
                m_tapHandler.onDoubleTap(row, column, boolBehavior, boolValue);
            }

            // The hidden column index and the resize grabber flag are dropped; only the header
            // cell and its column reach the handler.
            @Override
            public void onHit(ColumnHeaderCell cell, int column, int hiddenColumnIndex, boolean insideResizeGrabber)
            {
                m_tapHandler.onDoubleTap(cell, column);
            }

            @Override
            public void onHitOutsideContent()
            {
                m_tapHandler.onTouchOutsideContent();
            }
        });
        return true;
    }

    @Override
    public void onLongTap(int x, int y)
    {
        // The long press callback returns nothing, so a consumed long press simply stops here.
        if (m_tapHandler.onLongPressRecognized())
        {
            return;
        }
        m_hitTester.hitTest(x, y, new HitTest.HitHandler()
        {
            @Override
            public void onHit(RowIndexCell cell, int row)
            {
                m_tapHandler.onLongPress(cell, row);
            }

            @Override
            public void onHit(MainGridCell cellViewModel, CellHyperlink hyperlink, boolean boolValue, boolean boolBehavior, int row, int column)
            {
                m_tapHandler.onLongPress(cellViewModel, hyperlink, boolValue, row, column);
            }

            @Override
            public void onHit(ColumnHeaderCell cell, int column, int hiddenColumnIndex, boolean insideResizeGrabber)
            {
                // Reported for every column header long press that reaches the hit test, before
                // the handler runs.
                MetricsEvents.makeUIAction(Action.COLUMN_HEADER_LONG_PRESSED).report();
                m_tapHandler.onLongPress(cell, column);
            }

            @Override
            public void onHitOutsideContent()
            {
                m_tapHandler.onTouchOutsideContent();
            }
        });
    }

    @Override
    public void onDown(float x, float y)
    {
        // The float coordinates are truncated toward zero by the cast, so a touch at 12.9 hits
        // test at 12. Only column header hits are forwarded, along with whether the touch landed
        // on the resize grabber.
        m_hitTester.hitTest((int) x, (int) y, new HitTest.HitHandler()
        {
            @Override
            public void onHit(ColumnHeaderCell cell, int column, int hiddenColumnIndex, boolean insideResizeGrabber)
            {
                m_tapHandler.onDown(cell, column, insideResizeGrabber);
            }
        });
    }
}
