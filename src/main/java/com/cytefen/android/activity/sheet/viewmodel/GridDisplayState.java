package com.cytefen.android.activity.sheet.viewmodel;

import android.graphics.Point;
import android.os.Bundle;

/**
 * This class tracks the Grid display state for each sheet described by the {@link #getKeyPrefix()}.
 * and stores it to a {@link Bundle} when called upon.
 */
public final class GridDisplayState extends ScrollState
{

    public int m_scrollToRowIndex;

    public long m_scrollToRowId;

    public int m_scrollToRowOffsetY;

    public int m_scrollToRowOffsetX;

    public final Point m_scrollPointCache = new Point();

    public boolean isEmpty()
    {
        // Offsets are ignored. Only the row target and the scroll position decide emptiness.
        return m_scrollToRowIndex == 0 && m_scrollToRowId == 0 && m_scrollX == 0 && m_scrollY == 0;
    }

    /**
     * @see com.cytefen.android.activity.sheet.viewmodel.ScrollState#clear()
     */
    @Override
    public void clear()
    {
        super.clear();
        m_scrollToRowIndex = 0;
        m_scrollToRowId = 0;
        m_scrollToRowOffsetY = 0;
        m_scrollToRowOffsetX = 0;
    }

    public void restoreScrollPosition(Bundle savedInstanceState)
    {
        restore(savedInstanceState);
        // Missing keys read as 0, which means no row target and no offset.
        m_scrollToRowIndex = savedInstanceState.getInt("scrollToRowIndex", 0);
        m_scrollToRowId = savedInstanceState.getLong("scrollToRowId", 0);
        m_scrollToRowOffsetX = savedInstanceState.getInt("scrollToRowOffsetX", 0);
        m_scrollToRowOffsetY = savedInstanceState.getInt("scrollToRowOffsetY", 0);
    }

    public void saveScrollPosition(Bundle outState)
    {
        save(outState);
        outState.putInt("scrollToRowIndex", m_scrollToRowIndex);
        outState.putLong("scrollToRowId", m_scrollToRowId);
        outState.putInt("scrollToRowOffsetX", m_scrollToRowOffsetX);
        outState.putInt("scrollToRowOffsetY", m_scrollToRowOffsetY);
    }

    /**
     * Remembers the given top row as the row to scroll to, and resets the scroll position and offsets.
     */
    public void saveTopRow(GridViewModelData gridViewModelData, int topRowViewModelIndex)
    {
        m_scrollToRowIndex = 0;
        m_scrollToRowId = 0;
        m_scrollX = 0;
        m_scrollY = 0;

        // Only rows 1 through getAllRowsCount() - 1 are kept. Otherwise every field stays 0 and
        // restoring scrolls to 0,0.
        if (topRowViewModelIndex > 0 && topRowViewModelIndex < gridViewModelData.getAllRowsCount())
        {
            m_scrollToRowIndex = topRowViewModelIndex;
            m_scrollToRowId = 0;
            RowViewModel row = gridViewModelData.getRow(m_scrollToRowIndex);
            if (row instanceof GridRow)
            {
                // If the row is not a GridRow, its id stays 0, which later makes
                // shouldScrollToActionRow() true.
                m_scrollToRowId = ((GridRow) row).getId();
            }
        }

        m_scrollToRowOffsetY = 0;
        m_scrollToRowOffsetX = 0;
    }

    public void saveDisplayStateForRow(GridViewModelData gridViewModelData, int focusIndex, int visibleScrollX, int visibleScrollY)
    {
        m_scrollToRowIndex = 0;
        m_scrollToRowId = 0;
        m_scrollX = visibleScrollX;
        m_scrollY = visibleScrollY;

        // A focus index out of range leaves index and id at 0, so restoring uses scrollX/scrollY
        // and the old offsets go unused.
        if (focusIndex > 0 && focusIndex < gridViewModelData.getAllRowsCount())
        {
            m_scrollToRowIndex = focusIndex;
            m_scrollToRowId = 0;
            RowViewModel row = gridViewModelData.getRow(m_scrollToRowIndex);
            if (row instanceof GridRow)
            {
                m_scrollToRowId = ((GridRow) row).getId();
            }
            // Offsets bring the row back to the same screen spot. A row top of 1200 with scrollY
            // 1000 gives offsetY 200, and computeScrollToRowIndex returns 1200 - 200 = 1000.
            // Setting offsetX to -scrollX restores scrollX the same way.
            m_scrollToRowOffsetY = (int) gridViewModelData.getPhysicalPositionFromRow(m_scrollToRowIndex) - visibleScrollY;
            m_scrollToRowOffsetX = -visibleScrollX;
        }

    }

    /**
     * Retrieve the scroll position that the sheet should appear with on screen (as measured in physical pixels).
     *
     * @return the new position of the sheet grid. <b>WARNING:</b> This method returns the internal reference to {@link #m_scrollPointCache}. You should <b>NEVER</b> keep this reference longer the call it.
     */
    public Point getCurrentGridScrollPosition(GridViewModelData gridViewModelData, int scrollMaxX, int scrollMaxY)
    {
        // Precedence is the action row, then the saved row (or the next visible row), then the raw
        // scroll coordinates.
        clearScrollPositionCache();
        int rowIndexToScrollTo = 0;
        boolean scrollToBottom = false;
        if (shouldScrollToActionRow())
        {
            rowIndexToScrollTo = getActionRowViewModelIndex(gridViewModelData);
        }
        else
        {
            GridRow scrollToRow = getScrollToRow(gridViewModelData);
            if (scrollToRow != null)
            {
                // If the row is not visible due to a parent collapsing, then find a new row to scroll to. Take
                // the next row below the current row. If there is not another row below, then simply scroll to
                // the bottom of the data set.
                if (!scrollToRow.isChildOfCollapsedParent())
                {
                    rowIndexToScrollTo = scrollToRow.getViewModelIndex();
                }
                else
                {
                    // A collapsed child is replaced by the first visible row at or after it. A
                    // result of 0 means there is none, so the view goes to the bottom.
                    rowIndexToScrollTo = findNextVisibleRowIndex(gridViewModelData, scrollToRow.getViewModelIndex());
                    if (rowIndexToScrollTo == 0)
                    {
                        // Row by child is not visible and there is not another row further on in the sheet, so just scroll to the bottom.
                        scrollToBottom = true;
                    }
                }
            }
        }

        if (rowIndexToScrollTo != 0)
        {
            computeScrollToRowIndex(gridViewModelData, rowIndexToScrollTo, scrollMaxX, scrollMaxY, m_scrollPointCache);
        }
        else if (scrollToBottom)
        {
            computeScrollToBottom(gridViewModelData, scrollMaxX, scrollMaxY, m_scrollPointCache);
        }
        else
        {
            computeScrollToOriginalCoordinates(scrollMaxX, scrollMaxY, m_scrollPointCache);
        }
        return m_scrollPointCache;
    }

    public void setRowPosition(GridViewModel.RowPosition rowPosition)
    {
        // The row index is left as it is. getScrollToRow checks it against the new id and falls
        // back to an id lookup.
        m_scrollToRowId = rowPosition.getRowId();
        Point offset = rowPosition.getOffset();
        m_scrollToRowOffsetX = offset.x;
        m_scrollToRowOffsetY = offset.y;
    }

    /**
     * Used as part of the scroll coordinate restoration process. In the case wherein a row that we were asked to scroll to is a child of a parent that has been collapsed - which means we are unable to
     * scroll to that child as its row is being consumed by the parent -- this method finds the next row which is visible within the grid.
     *
     * @param gridViewModelData    The data set from which to look for rows.
     * @param rowViewModelIndex Search down the list starting with this row.
     * @return The model view index of the next row to scroll to or 0 if there are no visible rows from this row on.
     */
    public final int findNextVisibleRowIndex(GridViewModelData gridViewModelData, int rowViewModelIndex)
    {
        // Grid rows occupy view-model indexes 1 to getGridRowCount(), and each one is cast to
        // GridRow.
        int gridRowCount = gridViewModelData.getGridRowCount();
        // Search for the next visible row towards the bottom, starting with the given row.
        for (int i = rowViewModelIndex; i <= gridRowCount; ++i)
        {
            GridRow gridRow = (GridRow) gridViewModelData.getRow(i);
            if (!gridRow.isChildOfCollapsedParent())
            {
                return gridRow.getViewModelIndex();
            }
        }
        return 0;
    }

    public final void clearScrollPositionCache()
    {
        m_scrollPointCache.set(0, 0);
    }

    public final boolean shouldScrollToActionRow()
    {
        /*
         * One of 3 outcomes is possible at this point: 1. We're explicitly told to scroll to a row index. This method returns true, we scroll to the action row. 2. We're told to scroll to a specific row (by ID). This
         * method returns false, so we search for that row in the model. 3. No row to scroll to was given. This method returns false. No row is found during the search.
         */
        return m_scrollToRowIndex > 0 && m_scrollToRowId == 0;
    }

    public final int getActionRowViewModelIndex(GridViewModelData gridViewModelData)
    {
        // The action row follows the last grid row: with 40 grid rows it is row 41.
        return gridViewModelData.getGridRowCount() + 1;
    }

    public final void computeScrollToRowIndex(GridViewModelData gridViewModelData, int rowIndexToScrollTo, int scrollMaxX, int scrollMaxY, Point out)
    {
        // Clamped to 0..scrollMaxY. For example, a row top of 500.2 rounds up to 501, and minus
        // offset 100 gives 401.
        int scrollPosY = Math.max(0, (int) Math.ceil(gridViewModelData.getPhysicalPositionFromRow(rowIndexToScrollTo)) - m_scrollToRowOffsetY);
        scrollPosY = Math.min(scrollPosY, scrollMaxY);

        // X ignores the row and restores only the offset: offsetX -300 gives scrollX 300.
        int scrollPosX = Math.max(0, 0 - m_scrollToRowOffsetX);
        scrollPosX = Math.min(scrollPosX, scrollMaxX);

        out.set(scrollPosX, scrollPosY);
    }

    public final void computeScrollToBottom(GridViewModelData gridViewModelData, int scrollMaxX, int scrollMaxY, Point out)
    {
        // Same as for a row, but measured from the grid's full Y extent.
        int scrollPosY = Math.max(0, gridViewModelData.getYExtent() - m_scrollToRowOffsetY);
        scrollPosY = Math.min(scrollPosY, scrollMaxY);

        int scrollPosX = Math.max(0, 0 - m_scrollToRowOffsetX);
        scrollPosX = Math.min(scrollPosX, scrollMaxX);

        out.set(scrollPosX, scrollPosY);
    }

    public final void computeScrollToOriginalCoordinates(int scrollMaxX, int scrollMaxY, Point out)
    {
        // Only the upper bound is applied here.
        int scrollPosY = Math.min(m_scrollY, scrollMaxY);
        int scrollPosX = Math.min(m_scrollX, scrollMaxX);
        out.set(scrollPosX, scrollPosY);
    }

    public final GridRow getScrollToRow(GridViewModelData gridViewModelData)
    {
        int gridRowCount = gridViewModelData.getGridRowCount();

        if (m_scrollToRowIndex != 0 || m_scrollToRowId != 0)
        {
            // The index is used only if the row there still carries the saved id.
            if (m_scrollToRowIndex > 0 && m_scrollToRowIndex <= gridRowCount)
            {
                GridRow row = (GridRow) gridViewModelData.getRow(m_scrollToRowIndex);
                if (row.getId() == m_scrollToRowId)
                {
                    return row;
                }
            }

            // The current row could be at the edge of the view port, we do this second check because the index
            // can change and we need to find the right row.
            if (m_scrollToRowId > 0)
            {
                return gridViewModelData.getGridRowById(m_scrollToRowId);
            }
        }
        return null;
    }

    @Override
    public String getKeyPrefix()
    {
        return "GridDisplayState";
    }
}
