package com.cytefen.android.activity.sheet.view.calendar;

import android.graphics.Rect;

import com.cytefen.android.activity.sheet.viewmodel.calendar.CalendarEvent;
import com.cytefen.android.activity.sheet.viewmodel.calendar.CalendarLayout;
import com.cytefen.android.activity.sheet.viewmodel.calendar.CalendarRow;
import com.cytefen.android.activity.sheet.viewmodel.calendar.Tile;

import java.util.ArrayList;
import java.util.List;

/**
 * A collection of tiles in the view that are intended to back a pool of tile views.
 */
public final class VisibleTiles
{
    /**
     * All of the tiles for the current view. This must be sorted in the order of compareTiles.
     * The enumeration order of the calendar layout ie. top to bottom, by row, then left to right should also end up with the tiles in order.
     */
    public final List<Tile> m_tiles = new ArrayList<Tile>(256);

    /**
     * The list of tiles for the previous view.
     */
    public final ArrayList<Tile> m_oldTiles = new ArrayList<Tile>(256);

    /**
     * The list of new tiles compared to the previous view.
     */
    public final List<Tile> m_addedTiles = new ArrayList<Tile>(256);

    /**
     * The list of tiles that have gone away from the previous view.
     */
    public final List<Tile> m_removedTiles = new ArrayList<Tile>(256);

    /**
     * The calendar event layout, used to get out calendar rows, and tiles
     */
    public CalendarLayout m_layout;

    /**
     * Gets all of the tiles in the current view
     * @return All tiles in the current view
     */
    public List<Tile> getAll()
    {
        return m_tiles;
    }

    public List<Tile> getAddedTiles()
    {
        return m_addedTiles;
    }

    public List<Tile> getRemovedTiles()
    {
        return m_removedTiles;
    }

    /**
     * Updates the underlying data
     * @param layout the calendar row data
     */
    public void setData(CalendarLayout layout)
    {
        clearTiles();
        m_layout = layout;
    }

    /**
     * Recalculates the visible tiles, and calculates what was added and removed from the previous calculation.
     * @param viewport The viewport defining what rows are visible in the grid.
     * @param rowHeightInViewport The row height of an event row in the viewport.
     * @return True if the visible tile list changed.
     */
    public boolean recalculateVisibleTiles(Rect viewport, float rowHeightInViewport)
    {
        // cache off previous view to calculate the added and removed nodes.
        m_oldTiles.ensureCapacity(m_tiles.size());

        for (int i = 0; i < m_tiles.size(); i++)
        {
            m_oldTiles.add(m_tiles.get(i));
        }

        // clear out all the tiles
        clearTiles();

        // now identify visible tiles in all rows
        resolveVisibleTiles(viewport, rowHeightInViewport);

        // calculate the added and removed
        resolveChanges();

        // clear the old tiles
        m_oldTiles.clear();

        // One or more tiles were only changed if there were some added tiles or removed tiles
        boolean changes = !m_addedTiles.isEmpty() || !m_removedTiles.isEmpty();

        return changes;
    }

    /**
     * Finds the added and removed tiles by comparing the currently visible set of tiles with the previous set of tiles.
     */
    public final void resolveChanges()
    {
        int newSize = m_tiles.size();
        int oldSize = m_oldTiles.size();
        int newIndex = 0;
        int oldIndex = 0;

        // loop through the entire list or old and new to see what was removed and added.
        while (newIndex < newSize || oldIndex < oldSize)
        {
            if (newIndex >= newSize)
            {
                // new reached the end of it's list, so add the rest of the old tiles as removed tiles
                m_removedTiles.add(m_oldTiles.get(oldIndex++));
                continue;
            }

            if (oldIndex >= oldSize)
            {
                // old reached the end of it's list, so add the rest of the new tiles as added tiles
                m_addedTiles.add(m_tiles.get(newIndex++));
                continue;
            }

            Tile newCalendarTile = m_tiles.get(newIndex);
            Tile oldCalendarTile = m_oldTiles.get(oldIndex);

            int comparison = compareTiles(newCalendarTile, oldCalendarTile);

            if (comparison == 0)
            {
                // tile lefts and tops are the same, so it was not removed and not added
                newIndex++;
                oldIndex++;
            }
            else if (comparison < 0)
            {
                // new tile left or top is less than the old, so this new tile was added.
                m_addedTiles.add(newCalendarTile);
                newIndex++;
            }
            else
            {
                // old tile left or top is less than the new, so this old tile was removed.
                m_removedTiles.add(oldCalendarTile);
                oldIndex++;
            }
        }
    }

    /**
     * Removes all of the currently visible tiles
     */
    public final void clearTiles()
    {
        m_tiles.clear();
        m_addedTiles.clear();
        m_removedTiles.clear();
    }

    /**
     * Resolve the new visible list of tiles for the current view.
     * @param viewport The current viewport rect in model space.
     * @param rowHeightInViewport The row height of an event row in the viewport.
     */
    public final void resolveVisibleTiles(Rect viewport, float rowHeightInViewport)
    {
        int rowCount = m_layout != null ? m_layout.getRowCount() : 0;
        int startIndex = Math.max(0, (int)(viewport.top / rowHeightInViewport));
        int endIndex = Math.min(rowCount, (int)(viewport.bottom / rowHeightInViewport) + 1);

        // loop through all of the rows, then events, then tiles and see if any are in the viewport
        for (int i = startIndex; i < endIndex; i++)
        {
            CalendarRow row = m_layout.getRow(i);
            int calendarEvents = row.size();

            for (int j = 0; j < calendarEvents; j++)
            {
                CalendarEvent calendarEvent = row.get(j);
                int tiles = calendarEvent.getTileCount();

                for (int k = 0; k < tiles; k++)
                {
                    Tile tile = calendarEvent.getTile(k);

                    // If the tile is on screen (add all of it, even if it extends beyond the screen)
                    if (tile.getRight() >= viewport.left && tile.getLeft() <= viewport.right)
                    {
                        m_tiles.add(tile);
                    }
                }
            }
        }
    }

    /**
     * Compares two tiles for the order to resolve changes in visible tiles
     * @param lhs one tile
     * @param rhs another
     * @return 0 if identical, less than  0 if lhs is less than rhs, positive if lhs is greater than rhs
     */
    public static int compareTiles(Tile lhs, Tile rhs)
    {
        if (lhs == rhs)
        {
            return 0;
        }
        // The reason for tile comparison is to be able to sort visible tiles by their top and left boundaries
        int diff = lhs.getTop() - rhs.getTop();
        // in the case of a tie compare by left
        return diff == 0 ? lhs.getLeft() - rhs.getLeft() : diff;
    }
}
